/*
 * Describes an attachment (url, name, type, upload time) and opens it on a given activity
 * according to the url's extension. openFile sends video and audio to VideoPreviewActivity inside
 * a ResInfo and images to an in-app preview. Any other type opens only from the local copy whose
 * location getDownloadPath builds from keyId and the url.
 */
package com.renvolio.classcourse.student.bean;

import com.renvolio.classcourse.student.BaseActivity;
import com.renvolio.classcourse.student.activity.VideoPreviewActivity;
import com.renvolio.classcourse.student.util.AppUtils;
import com.renvolio.classcourse.student.util.FileCache;

import java.io.File;
import java.io.Serializable;

public class EnclosureInfo implements Serializable {
    private String keyId;
    private String name;//资源名字
    private String pic;
    private String type;//备注资源类型
    private String relateId;
    private String url;//附件链接
    private String tabTime;//上传时间

    public String getKeyId() {
        return keyId;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getType() {
        return type;
    }

    public String getRelateId() {
        return relateId;
    }

    public String getUrl() {
        return url;
    }

    public String getTabTime() {
        return tabTime;
    }

    /**
     * Returns true once a viewer has been started, false when a generic file is not yet on disk or
     * anything throws.
     */
    public boolean openFile(BaseActivity activity) {
        try {
            // The extension is the text after the last dot, lower-cased: "x/Doc.MP4" gives "mp4".
            // With no dot, lastIndexOf is -1 and the whole url is used.
            String fileType = getUrl().substring(getUrl().lastIndexOf(".") + 1).toLowerCase();
            AppUtils.log("fileType:" + fileType);
            switch (fileType) {
                // Video and audio get a fresh ResInfo carrying only name and url, and both use the
                // same preview screen.
                case "mp4":
                    ResInfo videoInfo = new ResInfo();
                    videoInfo.setName(name);
                    videoInfo.setUrl(url);
                    activity.openActivity(videoInfo, VideoPreviewActivity.class);
                    return true;
                case "mp3":
                    ResInfo audioInfo = new ResInfo();
                    audioInfo.setName(name);
                    audioInfo.setUrl(url);
                    activity.openActivity(audioInfo, VideoPreviewActivity.class);
                    return true;
                // All four image extensions go to AppUtils.previewImage with the remote url.
                case "png":
                    AppUtils.previewImage(activity, url);
                    return true;
                case "jpg":
                    AppUtils.previewImage(activity, url);
                    return true;
                case "jpeg":
                    AppUtils.previewImage(activity, url);
                    return true;
                case "gif":
                    AppUtils.previewImage(activity, url);
                    return true;
                default:
                    // Other types open only if a file already exists at the download path; nothing
                    // here downloads it, so a missing file falls through to false.
                    if (new File(getDownloadPath()).exists()) {
                        AppUtils.openFile(activity, getDownloadPath());
                        return true;
                    }
                    break;
            }
        } catch (Exception e) {
            // Any exception, such as a NullPointerException from a null url, is printed and the
            // method returns false.
            e.printStackTrace();
        }
        return false;
    }

    public String getDownloadPath() {
        // Builds <download dir>/<keyId>/<url hash><extension with dot>; int plus String
        // concatenates. Example: keyId k1 and a url ending ".pdf" with hash 12345 give
        // <dir>/k1/12345.pdf. A negative hash keeps its minus sign, and a url without a dot
        // throws, because substring receives -1.
        return FileCache.getInstance().getDownloadPath() + "/" + getKeyId() + "/" + (getUrl().hashCode() + getUrl().substring(getUrl().lastIndexOf(".")));
    }

    @Override
    public String toString() {
        return "EnclosureInfo{" +
                "keyId='" + keyId + '\'' +
                ", name='" + name + '\'' +
                ", pic='" + pic + '\'' +
                ", type='" + type + '\'' +
                ", relateId='" + relateId + '\'' +
                ", url='" + url + '\'' +
                ", tabTime='" + tabTime + '\'' +
                '}';
    }
}
