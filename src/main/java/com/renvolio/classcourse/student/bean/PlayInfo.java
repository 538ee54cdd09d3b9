/*
 * Serializable record of a name, a type and a path; the fields are protected so subclasses can
 * assign them directly, and type has no accessor here.
 */
package com.renvolio.classcourse.student.bean;

import java.io.Serializable;

/**
 * What VideoPreviewCommonActivity plays: a name and a local path. FileInfo extends it and sets
 * the fields directly.
 */
public class PlayInfo implements Serializable {
    protected String name;
    protected int type;
    protected String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }
}
