/*
 * Holds one UPI app entry as strings; UpiAdapter shows its name and image.
 */
package com.mobile.androidapprecharge;

public class UpiApp {
    /**
     * All five values are plain strings that start null until their setters run.
     */
    private String name, image, id, app, upiId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getUpiId() {
        return upiId;
    }

    public void setUpiId(String upiId) {
        this.upiId = upiId;
    }
}
