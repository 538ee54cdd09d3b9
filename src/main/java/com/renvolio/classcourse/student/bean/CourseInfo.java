/*
 * Pairs a course keyId with a name, both fixed at construction; toString returns only the name, so
 * anything rendering it by toString shows the name.
 */
package com.renvolio.classcourse.student.bean;

import java.io.Serializable;

/**
 * desc:课程信息
 */
public class CourseInfo implements Serializable {
    private String name;
    private String keyId;

    public CourseInfo(String keyId, String name) {
        this.keyId = keyId;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getKeyId() {
        return keyId;
    }


    @Override
    public String toString() {
        return name;
    }
}
