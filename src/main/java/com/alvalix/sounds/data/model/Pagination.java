package com.alvalix.sounds.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * The paging block of a list response; only whether a next page exists is read.
 */
public class Pagination {
    @SerializedName("has_next")
    private boolean hasNext;

    public boolean hasNext() {
        return hasNext;
    }
}
