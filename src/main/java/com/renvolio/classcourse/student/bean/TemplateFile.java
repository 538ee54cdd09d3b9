/*
 * Immutable pair of file name and URL with no getters, so the values are only ever read through
 * serialization of its fields.
 */
package com.renvolio.classcourse.student.bean;

/**
 * One uploaded answer file as sent in the fileList field of submitHomework. Gson writes the field
 * names as the keys, e.g. {"name":"a.jpg","url":"https://..."}.
 */
public class TemplateFile {
    private String name;
    private String url;

    public TemplateFile(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
