/*
 * Builds a list of local MP3 songs from the device's external audio MediaStore, ordered by title
 * key. scanSongs reads every audio row and copies its id, artist, path, duration, size and album
 * id into a SongInfo. It keeps only rows that pass the size and extension checks, splitting names
 * at a dash into singer and title. The list is also left in the static songs field, and the last
 * row read, kept or not, stays in currentSong, so each call replaces what the previous one stored.
 */
package com.renvolio.classcourse.student.music;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.renvolio.classcourse.student.bean.SongInfo;

import java.util.ArrayList;
import java.util.List;

public class MusicScanner {

    /**
     * Replaced with a new list at the start of each scan.
     */
    public static List<SongInfo> songs;
    public static SongInfo currentSong;

    /**
     * Scratch values for each cursor row, shared by all calls and overwritten on every row.
     */
    private static String displayName;
    private static long id;
    private static String artist;
    private static String path;
    private static int duration;
    private static long size;
    private static long albumId;


    private static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

    public static List<SongInfo> scanSongs(Context context) {
        songs = new ArrayList<>();
        // A null projection returns all columns; passing TITLE_KEY as the sort order sorts rows by
        // title key.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.TITLE_KEY);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                currentSong = new SongInfo();
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing,
                // which ends the scan.
                displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));

                // The singer starts as the MediaStore artist and may be overwritten below from the
                // file name.
                currentSong.setSinger(artist);
                currentSong.setPath(path);
                currentSong.setDuration(duration);
                currentSong.setSize(size);
                currentSong.setId(id);
                currentSong.setAlbumId(albumId);
                // only mp3 files larger than 800000 bytes; "artist-title" names are split
                if (size > 800000L) {
                    // Only ".mp3" or ".MP3" match, so a mixed-case ending such as ".Mp3" is
                    // skipped.
                    if ((path.endsWith(".mp3") || path.endsWith(".MP3"))) {
                        if (displayName.contains("-")) {
                            // A limit of 2 splits only at the first dash: "Artist-Song-Live" gives
                            // singer "Artist" and name "Song-Live", and spaces are kept, so "A -
                            // B" gives "A " and " B".
                            String[] parts = displayName.split("-", 2);
                            artist = parts[0];
                            currentSong.setSinger(artist);
                            displayName = parts[1];
                            currentSong.setName(displayName);
                        } else {
                            currentSong.setName(displayName);
                        }
                        songs.add(currentSong);
                    }
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return songs;
    }
}
