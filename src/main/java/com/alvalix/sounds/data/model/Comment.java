package com.alvalix.sounds.data.model;

/**
 * An approved comment on a sound post; content is HTML.
 */
public class Comment {
    private String author;
    private String content;
    private String date;

    public String getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }
}
