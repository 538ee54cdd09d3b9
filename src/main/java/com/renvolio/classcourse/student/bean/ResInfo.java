/*
 * Describes one course resource: group, publish state, check counts, size, url and extension.
 * openFile sends cloud items to WebActivity with the url first; otherwise the url's extension
 * picks VideoPreviewActivity for mp4 and mp3, or the system opener for a file already stored at
 * getDownloadPath. Name, group, url, status and the check flags can be set; the rest have getters
 * only.
 */
package com.renvolio.classcourse.student.bean;

import com.renvolio.classcourse.student.BaseActivity;
import com.renvolio.classcourse.student.activity.VideoPreviewActivity;
import com.renvolio.classcourse.student.activity.WebActivity;
import com.renvolio.classcourse.student.util.AppUtils;
import com.renvolio.classcourse.student.util.FileCache;

import java.io.File;
import java.io.Serializable;

public class ResInfo implements Serializable {
    private String keyId;
    private String courseId;//课程ID
    private String groupId;
    private String pic;
    private String resourceId;
    private String name;//资源名字
    private String learningPoints;//学习要点
    private String classId;
    private String classGroupId;//班级ID
    private String publishTime;
    private String classGroupName;//分组名字
    private String url;
    private long size;
    private String friendlysize;
    private long uploadTime;
    /**
     * Selection flag that changes only through setChecked.
     */
    private boolean isChecked;
    private String status;//状态（0：未发布 1：已发布）
    private int publishType;//发布状态 0：未发布 1：已发布
    private int checkedQty;//检查
    private int uncheckedQty;//未检查
    private String checkStatus;//0：正常 1：迟到
    private String ext;//文件名后缀

    /**
     * Returns true once a screen or opener has been started, false when a generic file is not
     * downloaded yet or anything throws.
     */
    public boolean openFile(BaseActivity activity) {
        try {
         // ext is lower-cased and searched for "cloud", so "Cloud" or "cloudCourse" both qualify.
         // This runs before the url is parsed, so cloud items need no extension in their url.
         if(ext!=null&&ext.toLowerCase().contains("cloud")){
             activity.openActivity(url, WebActivity.class);
             return true;
         }
            // Same extension rule as the download path: text after the last dot, lower-cased; a
            // null url throws and is caught below.
            String fileType = getUrl().substring(getUrl().lastIndexOf(".") + 1).toLowerCase();
            AppUtils.log("fileType:" + fileType);
            switch (fileType) {
                // mp4 and mp3 both pass this ResInfo itself to VideoPreviewActivity.
                case "mp4":
                    activity.openActivity(this, VideoPreviewActivity.class);
                    return true;
                case "mp3":
                    activity.openActivity(this, VideoPreviewActivity.class);
                    return true;
                default:
                    // Other types need a copy already at getDownloadPath; no download starts from
                    // here.
                    if (new File(getDownloadPath()).exists()) {
                        AppUtils.openFile(activity, getDownloadPath());
                        return true;
                    }
                    break;
            }
        } catch (Exception e) {
            // Exceptions are printed and turn into a false result.
            e.printStackTrace();
        }
        return false;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Writes classGroupName, the field that getGroupName and getClassGroupName both return.
     */
    public void setGroupName(String groupName) {
        this.classGroupName = groupName;
    }

    public String getName() {
        return name;
    }

    /**
     * Same value as getLearningPoints.
     */
    public String getStudyPoint() {
        return learningPoints;
    }

    public String getGroupName() {
        return classGroupName;
    }


    /**
     * Formats the numeric size field through FileCache; the separate friendlysize string is
     * returned unchanged by getFriendlysize.
     */
    public String getSize() {
        return FileCache.getInstance().formatFileSize(size);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getPic() {
        return pic;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getLearningPoints() {
        return learningPoints;
    }

    public String getClassId() {
        return classId;
    }

    public String getClassGroupId() {
        return classGroupId;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getClassGroupName() {
        return classGroupName;
    }

    public String getUrl() {
        return url;
    }


    public long getUploadTime() {
        return uploadTime;
    }

    public String getStatus() {
        return status;
    }

    public int getPublishType() {
        return publishType;
    }

    public int getCheckedQty() {
        return checkedQty;
    }

    public int getUncheckedQty() {
        return uncheckedQty;
    }

    public String getFriendlysize() {
        return friendlysize;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public boolean isPublish() {
        // True only for status "1" in any letter case; null or "0" give false. publishType is a
        // separate int and is not consulted.
        return "1".equalsIgnoreCase(status);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDownloadPath() {
        // Builds <download dir>/<keyId>/<url hash><.ext>; for example keyId r7 and a url with hash
        // -42 ending in ".docx" give <dir>/r7/-42.docx. A url without a dot throws here, since
        // substring receives -1.
        return FileCache.getInstance().getDownloadPath() + "/" + getKeyId() + "/" + (getUrl().hashCode() + getUrl().substring(getUrl().lastIndexOf(".")));
    }

    /**
     * Row type 2 marks resource items, against 1 for ResHeaderInfo and 10001 for ResMore.
     */
    public int getItemType() {
        return 2;
    }

    @Override
    public String toString() {
        // Leaves out ext, the field openFile checks first.
        return "ResInfo{" +
                "keyId='" + keyId + '\'' +
                ", courseId='" + courseId + '\'' +
                ", groupId='" + groupId + '\'' +
                ", pic='" + pic + '\'' +
                ", resourceId='" + resourceId + '\'' +
                ", name='" + name + '\'' +
                ", learningPoints='" + learningPoints + '\'' +
                ", classId='" + classId + '\'' +
                ", classGroupId='" + classGroupId + '\'' +
                ", publishTime='" + publishTime + '\'' +
                ", classGroupName='" + classGroupName + '\'' +
                ", url='" + url + '\'' +
                ", size=" + size +
                ", friendlysize=" + friendlysize +
                ", uploadTime=" + uploadTime +
                ", isChecked=" + isChecked +
                ", status='" + status + '\'' +
                ", publishType=" + publishType +
                ", checkedQty=" + checkedQty +
                ", uncheckedQty=" + uncheckedQty +
                ", checkStatus='" + checkStatus + '\'' +
                '}';
    }
}
