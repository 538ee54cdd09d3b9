/*
 * Holds a user's avatar, nickname, mobile number, token and two ids; keyId and userId have no
 * accessors here and appear only in toString.
 */
package com.renvolio.classcourse.student.bean;

public class UserInfo {
    private String avatar;//头像
    private String nikeName;
    private String mobile;
    private String token;
    private String keyId;
    private String userId;

    public String getAvatar() {
        // Appends "?size=big" on every call; a null avatar yields the text "null?size=big", not
        // null.
        return avatar+"?size=big";
    }


    public String getMobile() {
        return mobile;
    }


    /**
     * Reads nikeName.
     */
    public String getNickname() {
        return nikeName;
    }


    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }



    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Stores into nikeName, the field getNickname reads.
     */
    public void setNickname(String nikeName) {
        this.nikeName = nikeName;
    }

    @Override
    public String toString() {
        // Prints all six fields; the avatar appears without the suffix that getAvatar adds.
        return "UserInfo{" +
                "avatar='" + avatar + '\'' +
                ", nikeName='" + nikeName + '\'' +
                ", mobile='" + mobile + '\'' +
                ", token='" + token + '\'' +
                ", keyId='" + keyId + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}
