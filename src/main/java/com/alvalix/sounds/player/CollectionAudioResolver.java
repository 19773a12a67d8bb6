package com.alvalix.sounds.player;

import android.os.Handler;
import android.os.Looper;

import com.alvalix.sounds.AppConstants;
import com.alvalix.sounds.data.model.AudioFile;
import com.alvalix.sounds.data.model.Cover;
import com.alvalix.sounds.data.model.Track;
import com.alvalix.sounds.data.remote.RetrofitClient;
import com.alvalix.sounds.util.AudioUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Finds the audio files on a collection's web page when the API gives no playable children, and
 * turns them into child tracks of that collection in page order.
 */
public final class CollectionAudioResolver {

    public interface Listener {
        void onResolved(List<Track> tracks);
        void onFailure();
    }

    /** src or href values ending in an audio extension, optionally followed by a query. */
    private static final Pattern AUDIO_LINK = Pattern.compile(
            "(?:src|href)\\s*=\\s*[\"']([^\"'<>]+?\\.(?:mp3|m4a|ogg|wav|aac)(?:[?#][^\"'<>]*)?)[\"']",
            Pattern.CASE_INSENSITIVE);

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private CollectionAudioResolver() {
    }

    /**
     * Answers once on the main thread, and never after the returned call was cancelled. Returns
     * null, and reports onFailure, when the collection has no usable page address.
     */
    public static Call resolve(Track collection, Listener listener) {
        HttpUrl pageUrl = HttpUrl.parse(AudioUtils.normalizeRemoteUrl(collection.getPermalink()));
        if (pageUrl == null) {
            MAIN.post(listener::onFailure);
            return null;
        }
        Call call = RetrofitClient.getHttpClient().newCall(new Request.Builder().url(pageUrl).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, listener, Collections.emptyList());
            }

            @Override
            public void onResponse(Call call, Response response) {
                List<Track> tracks = Collections.emptyList();
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        tracks = childTracks(collection, findAudioUrls(body.string(), pageUrl));
                    }
                } catch (IOException ignored) {
                    // A broken body counts as a failed page.
                }
                deliver(call, listener, tracks);
            }
        });
        return call;
    }

    private static void deliver(Call call, Listener listener, List<Track> tracks) {
        // Cancellation happens on the main thread, so checking it here keeps a cancelled request
        // silent.
        MAIN.post(() -> {
            if (call.isCanceled()) return;
            if (tracks.isEmpty()) {
                listener.onFailure();
            } else {
                listener.onResolved(tracks);
            }
        });
    }

    /**
     * Absolute URLs in page order. A file linked several times (e.g. WordPress' audio shortcode
     * gives "a.mp3?_=1" in its source and "a.mp3" in its fallback link) is kept once, at its first
     * place.
     */
    private static List<String> findAudioUrls(String html, HttpUrl pageUrl) {
        Map<String, String> found = new LinkedHashMap<>();
        Matcher matcher = AUDIO_LINK.matcher(html);
        while (matcher.find()) {
            HttpUrl url = pageUrl.resolve(matcher.group(1).trim().replace("&amp;", "&"));
            if (url == null) continue;
            String dedupeKey = url.newBuilder().query(null).fragment(null).build().toString();
            if (!found.containsKey(dedupeKey)) found.put(dedupeKey, url.toString());
        }
        return new ArrayList<>(found.values());
    }

    /**
     * Children carry the collection as sourcePostId and a 1-based position. Their id is derived
     * from both and negative, so it is stable across resolutions (queue comparison and restore
     * match on it) and never equals a real post id in history or favorites.
     */
    private static List<Track> childTracks(Track collection, List<String> urls) {
        List<Track> tracks = new ArrayList<>();
        String cover = collection.coverUrl();
        for (int index = 0; index < urls.size(); index++) {
            int position = index + 1;
            Track child = new Track();
            child.setId(-(collection.getId() * 1000L + position));
            child.setSourcePostId(collection.getId());
            child.setPosition(position);
            child.setTitle(collection.displayTitle() + " " + position);
            child.setPermalink(collection.getPermalink());
            Cover childCover = new Cover();
            childCover.setLarge(cover);
            childCover.setThumbnail(cover);
            child.setCover(childCover);
            AudioFile file = new AudioFile(AppConstants.DEFAULT_QUALITY, AppConstants.DEFAULT_QUALITY,
                    urls.get(index), null);
            child.setFiles(Collections.singletonList(file));
            child.setPrimaryAudio(file);
            child.setPlayable(true);
            tracks.add(child);
        }
        return tracks;
    }
}
