/*
 * Holds the reply envelope that Gson fills in ResponseListener: a result code, a message and an
 * optional refreshed token.
 */
package com.renvolio.classcourse.student.common.request;

public class ResponseInfo {

    private String code;
    private String mess;
    private String token;

    public String getCode() {
        return code;
    }

    public String getMess() {
        return mess;
    }

    public String getToken() {
        return token;
    }
}
