/*
 * Group header row holding a group name; getItemType returns 1 for this row kind.
 */
package com.renvolio.classcourse.student.bean;

public class ResHeaderInfo {
    private String groupName = "分组";

    public ResHeaderInfo(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getItemType() {
        return 1;
    }
}
