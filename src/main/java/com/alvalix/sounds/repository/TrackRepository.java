/*
 * Builds the Retrofit calls that list, search, open and comment on sounds and their categories,
 * all through one API instance taken from RetrofitClient. The listing methods all go through
 * getSounds and differ only in the arguments they fix: which of the third and fourth is set, and
 * the sort field. The calls are returned unexecuted, so the caller chooses when and on which
 * thread to run them.
 */
package com.alvalix.sounds.repository;

import com.alvalix.sounds.data.model.CommentCreateRequest;
import com.alvalix.sounds.data.model.CommentCreateResponse;
import com.alvalix.sounds.data.model.CommentListResponse;
import com.alvalix.sounds.data.model.TermListResponse;
import com.alvalix.sounds.data.model.TrackDetailResponse;
import com.alvalix.sounds.data.model.TrackListResponse;
import com.alvalix.sounds.data.remote.RetrofitClient;
import com.alvalix.sounds.data.remote.AlvaLixApi;

import retrofit2.Call;

public class TrackRepository {
    /**
     * Read once per repository instance, so every method on the same instance shares this one API
     * object.
     */
    private final AlvaLixApi api = RetrofitClient.getApi();

    public Call<TrackListResponse> latest(int page, int perPage) {
        return api.getSounds(page, perPage, null, null, "date", "DESC");
    }

    public Call<TrackListResponse> latestFresh(int perPage) {
        // Always asks for page 1; the last argument is the current time, so each call sends a
        // different value.
        return api.getFreshSounds(1, perPage, "date", "DESC", System.currentTimeMillis());
    }

    public Call<TrackListResponse> popular(int page, int perPage) {
        return api.getSounds(page, perPage, null, null, "views", "DESC");
    }

    public Call<TrackListResponse> category(String categorySlug, int page, int perPage) {
        return api.getSounds(page, perPage, null, categorySlug, "date", "DESC");
    }

    public Call<TrackListResponse> search(int page, int perPage, String query) {
        return api.getSounds(page, perPage, query, null, "date", "DESC");
    }

    /**
     * Only exact "popular" and "latest" are matched; any other filterType, null included, falls
     * through to a category listing with categorySlug as given, which may itself be null.
     */
    public Call<TrackListResponse> byFilter(int page, int perPage, String filterType, String categorySlug) {
        if ("popular".equals(filterType)) return popular(page, perPage);
        if ("latest".equals(filterType)) return latest(page, perPage);
        return category(categorySlug, page, perPage);
    }

    public Call<TrackDetailResponse> detail(long postId) {
        // As in latestFresh, the current time is passed, so repeated requests for the same id
        // differ in that argument.
        return api.getSound(postId, System.currentTimeMillis());
    }

    public Call<TermListResponse> categories(int page, int perPage, String search) {
        return api.getCategories(page, perPage, search, true, "count", "DESC");
    }

    public Call<CommentListResponse> comments(long postId) {
        return api.getComments(postId, System.currentTimeMillis());
    }

    public Call<CommentCreateResponse> createComment(long postId, String name, String email, String content) {
        return api.createComment(new CommentCreateRequest(postId, name, email, content));
    }
}
