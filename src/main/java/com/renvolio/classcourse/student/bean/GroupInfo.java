/*
 * Holds one resource group of a class course: its ids, name, stored resource count and the ResInfo
 * items it contains. classId and classCourseId are the only fields with setters, so they can be
 * filled in after parsing.
 */
package com.renvolio.classcourse.student.bean;

import java.io.Serializable;
import java.util.List;

public class GroupInfo implements Serializable {
    private String keyId;
    private String classId;
    private String courseId;
    private List<ResInfo> resourceList;
    private String name;
    /**
     * Stored value; it is never computed from resourceList, so the two can disagree.
     */
    private int resourceCount;
    private String classCourseId;

    public String getKeyId() {
        return keyId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getCourseId() {
        return courseId;
    }

    /**
     * Returns the field itself, so changes made by a caller alter this group; null if it was never
     * filled.
     */
    public List<ResInfo> getResourceList() {
        return resourceList;
    }

    public String getName() {
        return name;
    }

    public int getResourceCount() {
        return resourceCount;
    }

    public String getClassCourseId() {
        return classCourseId;
    }

    public void setClassCourseId(String classCourseId) {
        this.classCourseId = classCourseId;
    }
}
