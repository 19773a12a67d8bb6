package com.alvalix.sounds.data.model;

/**
 * A sound category; count is the number of sounds in it.
 */
public class Term {
    private long id;
    private String name;
    private String slug;
    private int count;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    public int getCount() {
        return count;
    }
}
