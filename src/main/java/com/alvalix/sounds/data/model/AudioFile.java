/*
 * Holds one audio file, either filled by Gson from API JSON or built with the constructor; the
 * JSON key mime_type maps onto mimeType.
 */
package com.alvalix.sounds.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * One audio file of a track in one quality (e.g. "original", "128").
 */
public class AudioFile {
    private String quality;
    /**
     * No getter reads label here, but Gson still writes it out when the object is serialized.
     */
    private String label;
    private String url;
    @SerializedName("mime_type")
    private String mimeType;

    public AudioFile(String quality, String label, String url, String mimeType) {
        this.quality = quality;
        this.label = label;
        this.url = url;
        this.mimeType = mimeType;
    }

    public String getQuality() {
        return quality;
    }

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }
}
