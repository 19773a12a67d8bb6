package com.alvalix.sounds.data.remote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alvalix.sounds.BuildConfig;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One OkHttp client (with an HTTP cache in the app's cache folder) and one Retrofit API for the
 * whole app. The address is BuildConfig.BASE_URL unless the system property "alvalix.baseUrl"
 * names another (runs and tests point it at the stub server).
 */
public final class RetrofitClient {
    private static final long CACHE_SIZE = 10L * 1024 * 1024;

    private static Context appContext;
    private static OkHttpClient httpClient;
    private static AlvaLixApi api;
    private static String apiBaseUrl;

    private RetrofitClient() {
    }

    /**
     * Called from the Application. A new context drops the clients built for an earlier one.
     */
    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
        httpClient = null;
        api = null;
    }

    public static synchronized AlvaLixApi getApi() {
        String baseUrl = System.getProperty("alvalix.baseUrl", BuildConfig.BASE_URL);
        // Rebuilt when the address setting changed since the last build.
        if (api == null || !baseUrl.equals(apiBaseUrl)) {
            api = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(getHttpClient())
                    // Callbacks touch views, so they always run on the main thread, whatever VM
                    // Retrofit detects.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(AlvaLixApi.class);
            apiBaseUrl = baseUrl;
        }
        return api;
    }

    /**
     * Shared with the other OkHttp users (page resolution, legacy downloads). Without a context
     * yet, the client has no cache.
     */
    public static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            if (appContext != null) {
                builder.cache(new Cache(new File(appContext.getCacheDir(), "http"), CACHE_SIZE));
                if (LegacyTlsHelper.isLegacyAndroid()) LegacyTlsHelper.apply(appContext, builder);
            }
            httpClient = builder.build();
        }
        return httpClient;
    }

    public static void clearHttpCache() {
        Cache cache = getHttpClient().cache();
        if (cache == null) return;
        try {
            cache.evictAll();
        } catch (IOException ignored) {
            // An unreadable cache is left as it is.
        }
    }
}
