package com.alvalix.sounds.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvalix.sounds.data.model.Track;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Playlist folders as one JSON map (folder name to its tracks) in SharedPreferences. The map keeps
 * creation order, and each folder keeps the order tracks were added. Every entry point locks the
 * class, as in DownloadStore.
 */
public final class PlaylistStore {
    private static final String PREFS = "alvalix_playlists";
    private static final String KEY_FOLDERS = "folders";
    private static final Gson GSON = new Gson();
    private static final Type MAP_TYPE = new TypeToken<LinkedHashMap<String, List<Track>>>() {
    }.getType();

    private PlaylistStore() {
    }

    public static synchronized List<String> folderNames(Context context) {
        return new ArrayList<>(folders(context).keySet());
    }

    public static synchronized int folderCount(Context context, String folder) {
        List<Track> tracks = folders(context).get(folder);
        return tracks == null ? 0 : tracks.size();
    }

    /**
     * False when a folder of that exact name already exists. Callers reject blank names first.
     */
    public static synchronized boolean createFolder(Context context, String folder) {
        LinkedHashMap<String, List<Track>> folders = folders(context);
        if (folders.containsKey(folder)) return false;
        folders.put(folder, new ArrayList<>());
        save(context, folders);
        return true;
    }

    /**
     * A copy of the folder's tracks; empty for an unknown folder.
     */
    public static synchronized List<Track> load(Context context, String folder) {
        List<Track> tracks = folders(context).get(folder);
        return tracks == null ? new ArrayList<>() : new ArrayList<>(tracks);
    }

    /**
     * Appends the track, creating the folder when missing. False when a track with the same id is
     * already in the folder, which is then left unchanged.
     */
    public static synchronized boolean add(Context context, String folder, Track track) {
        LinkedHashMap<String, List<Track>> folders = folders(context);
        List<Track> tracks = folders.get(folder);
        if (tracks == null) tracks = new ArrayList<>();
        for (Track item : tracks) {
            if (item != null && item.getId() == track.getId()) return false;
        }
        tracks.add(track);
        folders.put(folder, tracks);
        save(context, folders);
        return true;
    }

    private static LinkedHashMap<String, List<Track>> folders(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            LinkedHashMap<String, List<Track>> folders = GSON.fromJson(prefs.getString(KEY_FOLDERS, "{}"), MAP_TYPE);
            return folders == null ? new LinkedHashMap<>() : folders;
        } catch (Exception error) {
            return new LinkedHashMap<>();
        }
    }

    private static void save(Context context, LinkedHashMap<String, List<Track>> folders) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_FOLDERS, GSON.toJson(folders))
                .apply();
    }
}
