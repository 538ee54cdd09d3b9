/*
 * Holds one class-course record: course, school and class ids and names, cover image, learning
 * code, and two string-coded flags. Only type, status and fileUploadPath have setters in this
 * class; every other field is read-only here. isPublic and isClosed turn the codes into booleans,
 * and getClassGrade picks whichever class-name field is filled.
 */
package com.renvolio.classcourse.student.bean;

import java.io.Serializable;

public class ClassCourseInfo implements Serializable {
    private String keyId;
    private String coverImg;
    private String courseId;//课程ID
    private String type;//0:公开课 1：直播课
    private String status;//0:开课:1：关闭
    private String code;//学习码
    private String schoolId;//学校ID
    private String schoolName;//学校名字
    private String courseName;//课程名字
    private String className;
    private String name;//班级名字
    private String classCourseId;
    private String fileUploadPath;//上传附件地址

    public String getCover() {
        return coverImg;
    }

    public String getCourse() {
        return courseName;
    }

    /**
     * className wins when it is non-null, even if empty; name is used only when className is null.
     */
    public String getClassGrade() {
        return className == null ? name : className;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setFileUploadPath(String fileUploadPath) {
        this.fileUploadPath = fileUploadPath;
    }

    public String getFileUploadPath() {
        return fileUploadPath;
    }

    /**
     * The literal is on the left, so a null status gives false instead of throwing; only "1"
     * counts as closed.
     */
    public boolean isClosed() {
        return "1".equalsIgnoreCase(status);
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getClassCourseId() {
        return classCourseId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    /**
     * Only type "0" counts as public; null or any other code, such as "1", gives false.
     */
    public boolean isPublic() {
        return "0".equalsIgnoreCase(type);
    }

    public String getCode() {
        return code;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getCourseName() {
        return courseName;
    }

    @Override
    public String toString() {
        // Leaves out classCourseId and fileUploadPath.
        return "ClassCourseInfo{" +
                "keyId='" + keyId + '\'' +
                ", coverImg='" + coverImg + '\'' +
                ", courseId='" + courseId + '\'' +
                ", type='" + type + '\'' +
                ", status='" + status + '\'' +
                ", code='" + code + '\'' +
                ", schoolId='" + schoolId + '\'' +
                ", schoolName='" + schoolName + '\'' +
                ", courseName='" + courseName + '\'' +
                ", className='" + className + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
