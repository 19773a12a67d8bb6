/*
 * Keeps favorites and play history as rows of two SQLite tables that share six track columns and
 * differ only in their timestamp column. It also serves the downloaded tracks and the default
 * playlist through DownloadStore and PlaylistStore. Cursor rows become entities on the executor,
 * and TrackMapper then turns them into Track lists. Each instance keeps the application context
 * and borrows the static Helper, so all instances use the same database file. Because the executor
 * has a single thread, a load queued after a write sees that write.
 */
package com.alvalix.sounds.data.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.alvalix.sounds.data.model.AudioFile;
import com.alvalix.sounds.data.model.Track;
import com.alvalix.sounds.util.AudioUtils;
import com.alvalix.sounds.util.DownloadStore;
import com.alvalix.sounds.util.PlaylistStore;
import com.alvalix.sounds.util.TrackMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Favorites and history in a local SQLite database, plus the downloads and default playlist
 * lists. Every call runs on one shared background thread, in the order made, and its callback is
 * posted to the main thread.
 */
public class LocalRepository {

    /**
     * Callback for loads; onResult runs on the main thread after the query has finished, so it may
     * update views.
     */
    public interface Result<T> {
        void onResult(T value);
    }

    /** The folder PlaylistTracksActivity opens when it gets no folder name. */
    private static final String DEFAULT_PLAYLIST = "مورد علاقه من";
    private static final String TABLE_FAVORITES = "favorites";
    private static final String TABLE_HISTORY = "history";
    /**
     * One static thread for every instance, so tasks from all repositories run one at a time in
     * the order they were queued.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static Helper helper;
    private static Context helperContext;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final Helper dbHelper;

    /**
     * One database helper is shared per application instance.
     */
    public LocalRepository(Context context) {
        this.context = context.getApplicationContext();
        synchronized (LocalRepository.class) {
            // Compared by reference: instances made within one app reuse the helper, while a
            // different application context gets a fresh one.
            if (helper == null || helperContext != this.context) {
                helper = new Helper(this.context);
                helperContext = this.context;
            }
            // Copied under the lock, so this instance keeps its helper even if a later constructor
            // replaces the static one.
            dbHelper = helper;
        }
    }

    /**
     * Records a play. trackId is the primary key, so playing a track again replaces its row and
     * moves it to the top. Nothing is recorded when the track has no audio file.
     */
    public void addHistory(Track track, String quality) {
        AudioFile file = AudioUtils.findPreferred(track, quality);
        if (file == null) return;
        HistoryEntity entity = TrackMapper.toHistory(track, file);
        // ContentValues is built on the caller's thread, and only the insert is queued.
        ContentValues values = values(entity.trackId, entity.title, entity.coverUrl, entity.audioUrl,
                entity.quality, entity.permalink);
        values.put("playedAt", entity.playedAt);
        // CONFLICT_REPLACE removes the old row with this trackId before inserting, so the new
        // playedAt moves it to the top. No callback is given; the executor still orders this write
        // before any later load.
        EXECUTOR.execute(() -> dbHelper.getWritableDatabase()
                .insertWithOnConflict(TABLE_HISTORY, null, values, SQLiteDatabase.CONFLICT_REPLACE));
    }

    public void loadHistory(Result<List<Track>> result) {
        EXECUTOR.execute(() -> {
            List<HistoryEntity> entities = new ArrayList<>();
            // Cursor indexes 0 to 6 follow the column order in Helper.onCreate; try-with-resources
            // closes the cursor before the result is posted.
            try (Cursor cursor = query(TABLE_HISTORY, "playedAt")) {
                while (cursor.moveToNext()) {
                    HistoryEntity entity = new HistoryEntity();
                    entity.trackId = cursor.getLong(0);
                    entity.title = cursor.getString(1);
                    entity.coverUrl = cursor.getString(2);
                    entity.audioUrl = cursor.getString(3);
                    entity.quality = cursor.getString(4);
                    entity.permalink = cursor.getString(5);
                    entity.playedAt = cursor.getLong(6);
                    entities.add(entity);
                }
            }
            post(result, TrackMapper.fromHistory(entities));
        });
    }

    public void clearHistory(Runnable done) {
        EXECUTOR.execute(() -> {
            // A null where clause deletes every row.
            dbHelper.getWritableDatabase().delete(TABLE_HISTORY, null, null);
            // Posted only after the delete, so a reload started from done already sees the empty
            // table.
            main.post(done);
        });
    }

    public void isFavorite(long trackId, Result<Boolean> result) {
        EXECUTOR.execute(() -> {
            boolean found;
            // Asks only for trackId, using a bound argument; moveToFirst is false on an empty
            // cursor, so found means at least one row matched.
            try (Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_FAVORITES, new String[]{"trackId"},
                    "trackId = ?", new String[]{String.valueOf(trackId)}, null, null, null)) {
                found = cursor.moveToFirst();
            }
            post(result, found);
        });
    }

    public void addFavorite(Track track, String quality, Runnable done) {
        FavoriteEntity entity = TrackMapper.toFavorite(track, quality);
        ContentValues values = values(entity.trackId, entity.title, entity.coverUrl, entity.audioUrl,
                entity.quality, entity.permalink);
        values.put("savedAt", entity.savedAt);
        EXECUTOR.execute(() -> {
            // Saving a track that is already a favorite replaces its row, which refreshes savedAt
            // and the stored fields.
            dbHelper.getWritableDatabase()
                    .insertWithOnConflict(TABLE_FAVORITES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            main.post(done);
        });
    }

    public void removeFavorite(long trackId, Runnable done) {
        EXECUTOR.execute(() -> {
            // Deleting an id that is not saved changes nothing but still posts done.
            dbHelper.getWritableDatabase().delete(TABLE_FAVORITES, "trackId = ?", new String[]{String.valueOf(trackId)});
            main.post(done);
        });
    }

    public void loadFavorites(Result<List<Track>> result) {
        EXECUTOR.execute(() -> {
            List<FavoriteEntity> entities = new ArrayList<>();
            // Same column layout as the history read; here the time column is savedAt.
            try (Cursor cursor = query(TABLE_FAVORITES, "savedAt")) {
                while (cursor.moveToNext()) {
                    FavoriteEntity entity = new FavoriteEntity();
                    entity.trackId = cursor.getLong(0);
                    entity.title = cursor.getString(1);
                    entity.coverUrl = cursor.getString(2);
                    entity.audioUrl = cursor.getString(3);
                    entity.quality = cursor.getString(4);
                    entity.permalink = cursor.getString(5);
                    entity.savedAt = cursor.getLong(6);
                    entities.add(entity);
                }
            }
            post(result, TrackMapper.fromFavorites(entities));
        });
    }

    public void loadDownloads(Result<List<Track>> result) {
        // Queued like the database work, so it runs after earlier calls, and its list is posted to
        // the main thread.
        EXECUTOR.execute(() -> post(result, DownloadStore.downloadedTracks(context)));
    }

    public void loadPlaylist(Result<List<Track>> result) {
        // Always the folder named by DEFAULT_PLAYLIST.
        EXECUTOR.execute(() -> post(result, PlaylistStore.load(context, DEFAULT_PLAYLIST)));
    }

    /**
     * Columns come back in table order, so index 6 is the time column; newest first.
     */
    private Cursor query(String table, String timeColumn) {
        // Null columns return all of them; for example, timeColumn "savedAt" gives the order
        // clause "savedAt DESC".
        return dbHelper.getReadableDatabase().query(table, null, null, null, null, null, timeColumn + " DESC");
    }

    /**
     * Fills the six columns both tables share; each caller adds its own timestamp column.
     */
    private static ContentValues values(long trackId, String title, String coverUrl, String audioUrl,
                                        String quality, String permalink) {
        ContentValues values = new ContentValues();
        values.put("trackId", trackId);
        values.put("title", title);
        values.put("coverUrl", coverUrl);
        values.put("audioUrl", audioUrl);
        values.put("quality", quality);
        values.put("permalink", permalink);
        return values;
    }

    private <T> void post(Result<T> result, T value) {
        main.post(() -> result.onResult(value));
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // File alvalix_local.db at schema version 1; onCreate runs only when the database does
            // not exist yet.
            super(context, "alvalix_local.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Ends with a comma so each table can append its own timestamp column and the closing
            // parenthesis. trackId as INTEGER PRIMARY KEY is unique, which the replace inserts
            // rely on.
            String columns = "(trackId INTEGER PRIMARY KEY, title TEXT, coverUrl TEXT, audioUrl TEXT,"
                    + " quality TEXT, permalink TEXT, ";
            db.execSQL("CREATE TABLE " + TABLE_FAVORITES + " " + columns + "savedAt INTEGER)");
            db.execSQL("CREATE TABLE " + TABLE_HISTORY + " " + columns + "playedAt INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
