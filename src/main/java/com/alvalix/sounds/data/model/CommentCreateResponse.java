package com.alvalix.sounds.data.model;

/**
 * {"success":…, "message":…}; only the flag is read.
 */
public class CommentCreateResponse {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
