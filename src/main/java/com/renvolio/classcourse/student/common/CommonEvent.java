/*
 * Carries an int event code and an optional payload object between parts of the app. The
 * single-argument constructor leaves data null, so receivers of codes sent that way get no
 * payload. The codes run from 1001 to 1009 and are all distinct.
 */
package com.renvolio.classcourse.student.common;

public class CommonEvent {
    private Object data;
    private int event;

    public CommonEvent(int event) {
        this.event = event;
    }

    public CommonEvent(Object data, int event) {
        this.data = data;
        this.event = event;
    }

    public Object getData() {
        return data;
    }

    public int getEvent() {
        return event;
    }

    /**
     * 分组选择改动
     */
    public static final int EVENT_GROUP_CHECKED = 1001;
    public static final int EVENT_INPUT_STUDY_POINT = 1002;
    public static final int EVENT_PHONE_CHANGED = 1003;
    public static final int EVENT_CHANGE_AVATAR = 1004;
    public static final int EVENT_NICKNAME_CHANGED = 1005;
    public static final int EVENT_JOIN_CLASS_SUCCESS = 1006;
    public static final int EVENT_BIND_CLOUD_CLASS_COURSE = 1007;
    /**
     * 选音频，通知答案界面选择音频
     */
    public static final int EVENT_SELECT_AUDIO = 1008;
    public static final int EVENT_SUBMIT_ANSWER = 1009;
}
