/*
 * Generic page of results: a list of rows of type T plus the pages and total counts, readable
 * only.
 */
package com.renvolio.classcourse.student.bean;

import java.util.List;

public class PageInfo<T> {
    private List<T> rows;
    private int pages;
    private int total;

    public List<T> getRows() {
        return rows;
    }

    public int getPages() {
        return pages;
    }

    public int getTotal() {
        return total;
    }
}
