/*
 * Holds one homework item as the student sees it: its text fields, attached files as EnclosureInfo
 * items, and the student's submission as a nested Answer. Both getFileList methods turn a stored
 * EnclosureInfo list into fresh FileInfo objects, so callers get a display list while the stored
 * list stays as it was. Apart from the isInit flag, which callers change through setInit, no field
 * has a setter here. Answer is an inner class, so each instance is tied to an enclosing
 * WorkDetailInfo.
 */
package com.renvolio.classcourse.student.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WorkDetailInfo implements Serializable {
    private String keyId;
    private String name;
    private String totalScore;
    private String detail;
    private String requirement;
    private String status;
    private String subStatus;
    private String classId;
    private String courseId;
    private String deadline;

    private String teacherId;
    private String tabTime;
    private String publishType;
    private String publishTime;

    /**
     * Attachments of the homework itself. When this is null, getEnclosureInfoList returns null
     * while getFileList returns an empty list.
     */
    private List<EnclosureInfo> fileList;
    /**
     * Stays null unless filled, and getAnswer returns it as it is.
     */
    private Answer submissionsDetailDTO;//答案

    /**
     * Starts false, and only setInit changes it.
     */
    private boolean isInit = false;//是否初始化完毕

    public String getKeyId() {
        return keyId;
    }

    public String getName() {
        return name;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public String getDetail() {
        return detail;
    }

    public String getRequirement() {
        return requirement;
    }

    public String getStatus() {
        return status;
    }

    public String getSubStatus() {
        return subStatus;
    }

    public String getClassId() {
        return classId;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getTabTime() {
        return tabTime;
    }

    public String getPublishType() {
        return publishType;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public List<EnclosureInfo> getEnclosureInfoList() {
        return fileList;
    }

    /**
     * Builds a new list on each call, with one FileInfo per attachment in the same order. Each
     * FileInfo copies url, pic and name and keeps a reference to its source EnclosureInfo, so
     * adding to or removing from the result does not change fileList.
     */
    public List<FileInfo> getFileList() {
        List<FileInfo> list = new ArrayList<>();
        if (fileList != null) {
            for (EnclosureInfo enclosureInfo : fileList) {
                FileInfo fileInfo = new FileInfo();
                fileInfo.setUrl(enclosureInfo.getUrl());
                fileInfo.setPic(enclosureInfo.getPic());
                fileInfo.setEnclosureInfo(enclosureInfo);
                fileInfo.setName(enclosureInfo.getName());
                list.add(fileInfo);
            }
        }
        return list;
    }

    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    public Answer getAnswer() {
        return submissionsDetailDTO;
    }

    /**
     * Non-static, so creating one needs an enclosing WorkDetailInfo, and the instance keeps a
     * reference to it. Serializing an Answer therefore also writes that outer object.
     */
    public class Answer implements Serializable {
        private String stuId;
        private String answer;
        private String homeworkId;
        private String keyId;
        private String tabTime;
        private String score;
        private List<EnclosureInfo> submissionsFileList;
        private String stuName;

        public String getHomeworkId() {
            return homeworkId;
        }

        public String getKeyId() {
            return keyId;
        }

        public String getScore() {
            return score;
        }

        public String getStuId() {
            return stuId;
        }

        public String getAnswer() {
            return answer;
        }

        public String getTabTime() {
            return tabTime;
        }

        public List<EnclosureInfo> getEnclosureInfoList() {
            return submissionsFileList;
        }

        /**
         * Same conversion as the outer getFileList, applied to the submitted files: a fresh list,
         * which is empty when submissionsFileList is null.
         */
        public List<FileInfo> getFileList() {
            List<FileInfo> list = new ArrayList<>();
            if (submissionsFileList != null) {
                for (EnclosureInfo enclosureInfo : submissionsFileList) {
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setUrl(enclosureInfo.getUrl());
                    fileInfo.setEnclosureInfo(enclosureInfo);
                    fileInfo.setPic(enclosureInfo.getPic());
                    fileInfo.setName(enclosureInfo.getName());
                    list.add(fileInfo);
                }
            }

            return list;
        }

        public String getStuName() {
            return stuName;
        }
    }

    /**
     * Answer declares no toString, so the submission appears here in Object's default
     * class-and-hash form.
     */
    @Override
    public String toString() {
        return "WorkDetailInfo{" +
                "keyId='" + keyId + '\'' +
                ", name='" + name + '\'' +
                ", totalScore='" + totalScore + '\'' +
                ", detail='" + detail + '\'' +
                ", requirement='" + requirement + '\'' +
                ", status='" + status + '\'' +
                ", subStatus='" + subStatus + '\'' +
                ", classId='" + classId + '\'' +
                ", courseId='" + courseId + '\'' +
                ", deadline='" + deadline + '\'' +
                ", teacherId='" + teacherId + '\'' +
                ", tabTime='" + tabTime + '\'' +
                ", publishType='" + publishType + '\'' +
                ", publishTime='" + publishTime + '\'' +
                ", fileList=" + fileList +
                ", submissionsDetailDTO=" + submissionsDetailDTO +
                ", isInit=" + isInit +
                '}';
    }
}
