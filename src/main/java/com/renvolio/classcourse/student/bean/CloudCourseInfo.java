/*
 * Read-only holder for a cloud course's id, unique value, picture and name, with getters only.
 */
package com.renvolio.classcourse.student.bean;

public class CloudCourseInfo {
    private String courseId;//课程ID cloudCourseID
    private String uniqueId;//唯一值
    private String pic;
    private String name;

    public String getCourseId() {
        return courseId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getPic() {
        return pic;
    }

    public String getName() {
        return name;
    }
}
