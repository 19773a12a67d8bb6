/*
 * Declares the Retrofit calls the app makes: paged sound and category lists, one sound's detail,
 * its comments, and posting a comment. Each method returns an unstarted Call that the caller
 * enqueues or executes, and Gson turns the reply bodies into the response models.
 */
package com.alvalix.sounds.data.remote;

import com.alvalix.sounds.data.model.CommentCreateRequest;
import com.alvalix.sounds.data.model.CommentCreateResponse;
import com.alvalix.sounds.data.model.CommentListResponse;
import com.alvalix.sounds.data.model.TermListResponse;
import com.alvalix.sounds.data.model.TrackDetailResponse;
import com.alvalix.sounds.data.model.TrackListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The sounds API under the WordPress REST root (BASE_URL ends in "wp-json/"). Null query values
 * are left out of the request; "t" only makes each URL unique so no cache answers it.
 */
public interface AlvaLixApi {

    /** category: a slug or a numeric term id; orderby: "date" or "views"; order: "DESC"/"ASC". */
    @GET("alvalix/v1/sounds")
    Call<TrackListResponse> getSounds(@Query("page") int page,
                                      @Query("per_page") int perPage,
                                      @Query("search") String search,
                                      @Query("category") String category,
                                      @Query("orderby") String orderby,
                                      @Query("order") String order);

    /**
     * Same endpoint as getSounds, without search or category filters, plus the t parameter.
     */
    @GET("alvalix/v1/sounds")
    Call<TrackListResponse> getFreshSounds(@Query("page") int page,
                                           @Query("per_page") int perPage,
                                           @Query("orderby") String orderby,
                                           @Query("order") String order,
                                           @Query("t") long time);

    /**
     * postId fills {id} in the path, and the reply wraps a single Track.
     */
    @GET("alvalix/v1/sounds/{id}")
    Call<TrackDetailResponse> getSound(@Path("id") long postId, @Query("t") long time);

    /**
     * hide_empty is always sent, since a primitive boolean cannot be null; it reaches the server
     * as true or false.
     */
    @GET("alvalix/v1/categories")
    Call<TermListResponse> getCategories(@Query("page") int page,
                                         @Query("per_page") int perPage,
                                         @Query("search") String search,
                                         @Query("hide_empty") boolean hideEmpty,
                                         @Query("orderby") String orderby,
                                         @Query("order") String order);

    /**
     * Same path as getSound with /comments appended; the reply wraps a list of comments.
     */
    @GET("alvalix/v1/sounds/{id}/comments")
    Call<CommentListResponse> getComments(@Path("id") long postId, @Query("t") long time);

    /**
     * Gson writes the request object as the JSON body, and success in the reply reports whether
     * the comment was accepted.
     */
    @POST("alvalix/v1/comments")
    Call<CommentCreateResponse> createComment(@Body CommentCreateRequest request);
}
