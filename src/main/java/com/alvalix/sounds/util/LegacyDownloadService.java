package com.alvalix.sounds.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.alvalix.sounds.data.model.AudioFile;
import com.alvalix.sounds.data.model.Track;
import com.alvalix.sounds.data.remote.RetrofitClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * DownloadHelper's path on Android versions whose DownloadManager cannot reach the server's TLS:
 * downloads one file at a time with the app's OkHttp client, which carries LegacyTlsHelper's TLS
 * setup, and records progress in DownloadStore's legacy records.
 */
public class LegacyDownloadService extends Service {

    private static final String EXTRA_TRACK_JSON = "track_json";
    private static final String EXTRA_AUDIO_JSON = "audio_json";
    private static final Gson GSON = new Gson();
    /** Ids only need to be positive and distinct; time-seeded so they also differ across runs. */
    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private OkHttpClient client;

    /**
     * Records the download as queued and hands it to the service. Returns the positive legacy id.
     */
    public static long enqueue(Context context, Track track, AudioFile audio) {
        long id = NEXT_ID.incrementAndGet();
        DownloadStore.markLegacyQueued(context, track, audio, id);
        Intent intent = new Intent(context, LegacyDownloadService.class)
                .putExtra(EXTRA_TRACK_JSON, GSON.toJson(track))
                .putExtra(EXTRA_AUDIO_JSON, GSON.toJson(audio));
        context.startService(intent);
        return id;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // No HTTP cache: audio files would only push pages out of it.
        client = RetrofitClient.getHttpClient().newBuilder().cache(null).build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Track track = intent == null ? null : GSON.fromJson(intent.getStringExtra(EXTRA_TRACK_JSON), Track.class);
        AudioFile audio = intent == null ? null : GSON.fromJson(intent.getStringExtra(EXTRA_AUDIO_JSON), AudioFile.class);
        // Jobs run in order on one thread, so stopping with the latest startId after each job ends
        // the service only once the last queued download is done.
        executor.execute(() -> {
            if (audio != null) download(track, audio);
            stopSelf(startId);
        });
        return START_REDELIVER_INTENT;
    }

    private void download(Track track, AudioFile audio) {
        DownloadStore.markLegacyRunning(this, track, audio);
        notifyStateChanged();
        File target = DownloadStore.targetFile(this, track, audio);
        // Written beside the target and renamed at the end: DownloadStore counts any non-empty
        // file at the target as downloaded.
        File partial = new File(target.getPath() + ".part");
        boolean done = false;
        Request request = new Request.Builder().url(AudioUtils.normalizeRemoteUrl(audio.getUrl())).build();
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (response.isSuccessful() && body != null) {
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(partial)) {
                    byte[] buffer = new byte[16 * 1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
                }
                done = partial.length() > 0L && partial.renameTo(target);
            }
        } catch (Exception ignored) {
            // Any network, URL or file error fails this download.
        }
        if (done) {
            DownloadStore.markLegacyCompleted(this, track, audio);
        } else {
            partial.delete();
            DownloadStore.markLegacyFailed(this, track, audio);
        }
        notifyStateChanged();
    }

    private void notifyStateChanged() {
        sendBroadcast(new Intent(DownloadHelper.ACTION_DOWNLOAD_STATE_CHANGED).setPackage(getPackageName()));
    }

    @Override
    public void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
