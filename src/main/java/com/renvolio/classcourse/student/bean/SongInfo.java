/*
 * Holds one audio file's media data filled in through setters. Only name, path and size can be
 * read back here; id, album id, singer and duration have setters only.
 */
package com.renvolio.classcourse.student.bean;

/**
 * A song found on the device by MusicScanner. It is passed in-process only, as the payload of
 * CommonEvent EVENT_SELECT_AUDIO.
 */
public class SongInfo {
    private long id;
    private long albumId;
    private String name;
    private String singer;
    private String path;//本地文件路径
    private int duration;//毫秒
    private long size;//字节

    public void setId(long id) {
        this.id = id;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
