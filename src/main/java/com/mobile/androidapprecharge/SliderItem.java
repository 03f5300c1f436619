/*
 * Holds one slide's image URL, read by SliderAdapter when binding.
 */
package com.mobile.androidapprecharge;

public class SliderItem {
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
