/*
 * Holds one entry of a homework list as strings: ids, name, publish time, deadline, totalScore and
 * the student's score. Only status has a setter, so it is the one field callers can change after
 * the object is filled.
 */
package com.renvolio.classcourse.student.bean;

import java.io.Serializable;

public class WorkInfo implements Serializable {
    private String keyId;//作业id
    private String status;

    private String publishTime;
    private String deadline;
    private String name;
    private String totalScore;
    /**
     * Kept as a string like totalScore, so any numeric comparison between the two needs parsing by
     * the caller.
     */
    private String score;
    private String subKeyId;


    public String getKeyId() {
        return keyId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public String getScore() {
        return score;
    }

    public String getSubKeyId() {
        return subKeyId;
    }

    @Override
    public String toString() {
        return "WorkInfo{" +
                "keyId='" + keyId + '\'' +
                ", name='" + name + '\'' +
                ", publishTime='" + publishTime + '\'' +
                ", deadline='" + deadline + '\'' +
                ", totalScore='" + totalScore + '\'' +
                ", score='" + score + '\'' +
                ", subKeyId='" + subKeyId + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
