/*
 * Holds one report entry of seven string values, filled either all at once through the full
 * constructor or field by field through setters after the empty one.
 */
package com.mobile.androidapprecharge;

public class ReportItem {
    private String id, name, username, mobile, status, joinDate, gender;

    /**
     * Leaves every field null until a setter is called.
     */
    public ReportItem() {
    }

    /**
     * Argument order is id, name, username, mobile, status, joinDate, gender; all are strings, so
     * swapping two still compiles without any error.
     */
    public ReportItem(String id, String name, String username, String mobile, String status, String joinDate, String gender) {
        this.id = id;
        this.name = name;
        this.username = username;
        this.mobile = mobile;
        this.status = status;
        this.joinDate = joinDate;
        this.gender = gender;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getJoinDate() {
        return joinDate;
    }

    public void setJoinDate(String joinDate) {
        this.joinDate = joinDate;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
