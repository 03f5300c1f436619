/*
 * Holds one operator or area entry as plain strings behind getters and setters; OperatorAdapter
 * reads its name and logo to draw each row.
 */
package com.mobile.androidapprecharge;

public class AreaModel {
    /**
     * Values are stored exactly as given, with no parsing or checks, and any field never set stays
     * null.
     */
    private String id, name, logo, operatorCode, area, code, level, totalUsers;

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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getOperatorCode() {
        return operatorCode;
    }

    public void setOperatorCode(String operatorCode) {
        this.operatorCode = operatorCode;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCode() {
        return code;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getTotalUsers() {
        return totalUsers;
    }

    public void setTotalUsers(String totalUsers) {
        this.totalUsers = totalUsers;
    }
}
