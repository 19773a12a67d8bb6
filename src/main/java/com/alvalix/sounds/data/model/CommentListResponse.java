/*
 * Gson result of getComments; data stays null when the reply has no data key.
 */
package com.alvalix.sounds.data.model;

import java.util.List;

/**
 * {"success":…, "data":[comment…]}
 */
public class CommentListResponse {
    private boolean success;
    private List<Comment> data;

    public boolean isSuccess() {
        return success;
    }

    public List<Comment> getData() {
        return data;
    }
}
