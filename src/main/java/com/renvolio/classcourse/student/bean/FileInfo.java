/*
 * A previewable file that is either local (inherited name, type code and path) or wraps a remote
 * EnclosureInfo. openFile opens it on whichever activity MyApp reports as current. An attached
 * EnclosureInfo takes over entirely; otherwise the type code chooses image preview, the common
 * video screen for audio and video, or the system opener for an existing local file.
 */
package com.renvolio.classcourse.student.bean;

import com.renvolio.classcourse.student.BaseActivity;
import com.renvolio.classcourse.student.MyApp;
import com.renvolio.classcourse.student.activity.VideoPreviewCommonActivity;
import com.renvolio.classcourse.student.util.AppUtils;

import java.io.File;

public class FileInfo extends PlayInfo {
    /**
     * Codes for the inherited type field; openFile treats any other value as a generic document.
     */
    public static final int TYPE_PIC = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;


    private String pic;
    private EnclosureInfo enclosureInfo;
    private String url;//远程下载地址
    private String suffix;//格式

    public FileInfo() {

    }

    /**
     * Sets only the inherited local fields; enclosureInfo stays null, so openFile goes through the
     * type switch.
     */
    public FileInfo(String name, int type, String path) {
        this.name = name;
        this.type = type;
        this.path = path;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public EnclosureInfo getEnclosureInfo() {
        return enclosureInfo;
    }

    public void setEnclosureInfo(EnclosureInfo enclosureInfo) {
        this.enclosureInfo = enclosureInfo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /**
     * Returns false only when the enclosure's own openFile fails or a generic file is missing at
     * path; picture, audio and video report true without checking the path.
     */
    public boolean openFile() {
        boolean flag = true;
        if (getEnclosureInfo() != null) {
            // The current activity must be a BaseActivity for this cast and the casts below; no
            // catch surrounds them.
            flag = getEnclosureInfo().openFile((BaseActivity) MyApp.getInstance().getCurrentActivity());
        } else {
            switch (type) {
                case TYPE_PIC:
                    AppUtils.previewImage(MyApp.getInstance().getCurrentActivity(), path);
                    break;
                case TYPE_AUDIO:
                    ((BaseActivity) MyApp.getInstance().getCurrentActivity()).openActivity(this, VideoPreviewCommonActivity.class);
                    break;
                case TYPE_VIDEO:
                    ((BaseActivity) MyApp.getInstance().getCurrentActivity()).openActivity(this, VideoPreviewCommonActivity.class);
                    break;
                default:
                    // A null path makes new File throw NullPointerException, which is not caught
                    // here.
                    File f = new File(path);
                    if (f.exists()) {
                        AppUtils.log("文件长度：" + f.length());
                        AppUtils.openFile(MyApp.getInstance().getCurrentActivity(), path);
                    } else {
                        flag = false;
                    }
                    break;
            }
        }
        return flag;
    }

    @Override
    public String toString() {
        // Lists only the inherited name, type and path, not url, pic, suffix or enclosure.
        return "FileInfo{" +
                "name='" + name + '\'' +
                ", type=" + type +
                ", path='" + path + '\'' +
                '}';
    }
}
