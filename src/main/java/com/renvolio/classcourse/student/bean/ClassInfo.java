/*
 * Holds a class name that starts at a fixed label; toString returns that name alone.
 */
package com.renvolio.classcourse.student.bean;

public class ClassInfo {
    private String name = "测试班级";

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
