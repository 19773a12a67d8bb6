/*
 * Serialized by Gson as the POST body of createComment; its fields are final and have no getters.
 */
package com.alvalix.sounds.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a new comment: {"post_id":…, "name":…, "email":…, "content":…}
 */
public class CommentCreateRequest {
    /**
     * Sent under the key post_id; the other fields keep their own names as JSON keys.
     */
    @SerializedName("post_id")
    private final long postId;
    private final String name;
    private final String email;
    private final String content;

    public CommentCreateRequest(long postId, String name, String email, String content) {
        this.postId = postId;
        this.name = name;
        this.email = email;
        this.content = content;
    }
}
