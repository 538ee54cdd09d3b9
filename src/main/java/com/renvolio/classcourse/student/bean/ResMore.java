/*
 * A "show more" row tied to an owner id, holding a position and the label to display, which starts
 * as a fixed text. Every field can be changed after construction.
 */
package com.renvolio.classcourse.student.bean;

import java.io.Serializable;

public class ResMore implements Serializable {
    private int position;
    private String belongId;
    private String showContent = "查看更多";
    /**
     * Row-type code returned by getItemType, distinct from the 1 and 2 of the header and resource
     * rows.
     */
    public static final int RES_MORE = 10001;//更多

    public ResMore(String belongId) {
        this.belongId = belongId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getBelongId() {
        return belongId;
    }

    public void setBelongId(String belongId) {
        this.belongId = belongId;
    }

    public String getShowContent() {
        return showContent;
    }

    public void setShowContent(String showContent) {
        this.showContent = showContent;
    }

    public int getItemType() {
        return RES_MORE;
    }
}
