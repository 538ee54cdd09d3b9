/*
 * Holds the three temporary OSS credential strings, which Gson fills by field name; the class has
 * getters only and no setters.
 */
package com.renvolio.classcourse.student.bean;

/**
 * Temporary OSS credentials returned by getOSSToken, read with Gson.
 */
public class OSSTokenInfo {
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }
}
