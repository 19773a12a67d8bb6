package com.alvalix.sounds.data.model;

/**
 * Cover image URLs of a track in two sizes.
 */
public class Cover {
    private String thumbnail;
    private String large;

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getLarge() {
        return large;
    }

    public void setLarge(String large) {
        this.large = large;
    }
}
