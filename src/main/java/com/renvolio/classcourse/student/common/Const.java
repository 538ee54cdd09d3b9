/*
 * Shared string constants: keys, flag values, scan-link parameter names and fixed page addresses.
 */
package com.renvolio.classcourse.student.common;

public class Const {
    //常量
    public static final String LOOK = "look";
    public static final String ALL = "all";
    public static final String BIND = "bind";
    public static final String USERNAME = "username";
    public static final String USER_INFO = "user_info";
    /**
     * PUBLIC, OPEN and NO all equal "0", and PRIVATE, CLOSE and YES all equal "1". Comparing a
     * value by string equality therefore cannot tell which constant of a group produced it.
     */
    public static final String PUBLIC = "0";//公开
    public static final String PRIVATE = "1";//私有
    public static final String SCAN_PARAM_TYPE = "type";
    public static final String SCAN_PARAM_RESOURCEID = "resourceId";
    public static final String SCAN_PARAM_COURSEID = "courseId";
    public static final String SCAN_PARAM_UNIQUEID = "uniqueId";
    public static final String SCAN_PARAM_EXTRA = "extra";

    /**
     * Ends with '?', so text appended after it forms a query string that AppUtils.getQueryParam
     * can read.
     */
    public static final String SCAN_CODE_PRE = "www.school.example:8081/wx/#/downLoadAppPage?";

    public static final String URL_PRIVITY = "http://course.school.example/resourcemanage/privity3.html";
    public static final String URL_POLICY = "http://course.school.example/resourcemanage/privity4.html";
    public static final String URL_SERVICE = "http://course.school.example/";
    public static final String OPEN = "0";
    public static final String CLOSE = "1";
    public static final String YES = "1";
    public static final String NO = "0";
}
