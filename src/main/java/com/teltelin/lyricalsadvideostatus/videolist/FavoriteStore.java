/*
 * Keeps a SQLite table of favorite videos, grouped by a type value, so that they can be added,
 * removed, listed and checked. initialize creates one shared instance and getInstance returns it,
 * or null until initialize has run. Each method opens the database through the nested helper. The
 * helper creates the table on first use and drops and recreates it when the schema version
 * changes. Title, thumbnail and URL go through CryptoHelper when written and when read, so reads
 * depend on the same CryptoHelper setup that the writes used.
 */
package com.teltelin.lyricalsadvideostatus.videolist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teltelin.lyricalsadvideostatus.activity.VideoScreen;
import com.teltelin.lyricalsadvideostatus.model.Category;
import com.teltelin.lyricalsadvideostatus.model.Video;
import com.teltelin.lyricalsadvideostatus.utility.CryptoHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoriteStore {

    /**
     * Set by the first initialize call only; later calls keep that instance and ignore their
     * context.
     */
    private static FavoriteStore instance;
    private Context context;
    private DatabaseHelper dbHelper;
    /**
     * database and cursor are reassigned by every call that queries or writes, so they only hold
     * whatever the latest call opened.
     */
    private SQLiteDatabase database;
    private Cursor cursor;

    public FavoriteStore(Context context) {
        this.context = context;

        dbHelper = new DatabaseHelper(this.context);
    }

    public static void initialize(Context context) {
        if (instance == null) {
            instance = new FavoriteStore(context);
        }
    }

    public static FavoriteStore getInstance() {
        return instance;
    }

    public void addFavorite(Video video) {
        database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_video_id", video.getVideoId());
        values.put("_video_type", video.getLocalPath());
        // Title, thumbnail and URL are stored encrypted
        values.put("_video_title", CryptoHelper.getInstance().encrypt(video.getTitle()));
        values.put("_video_thumb", CryptoHelper.getInstance().encrypt(video.getThumbUrl()));
        values.put("_video_url", CryptoHelper.getInstance().encrypt(video.getVideoUrl()));
        values.put("_video_category_id", video.getCategory().getCategoryId());
        values.put("_video_category_name", video.getCategory().getCategoryName());
        values.put("_video_views", video.getViews());
        values.put("_video_likes", video.getLikes());
        // A row is inserted only when VideoScreen.isEnabled is set or the video's local path
        // equals the string "3"; otherwise the values are built and nothing is stored. The local
        // path goes into the _video_type column, which the type argument of the other methods is
        // compared against.
        if (VideoScreen.isEnabled || video.getLocalPath().contentEquals(String.valueOf(3)))
            database.insert("video_fav", null, values);
    }

    public void removeFavorite(String videoId, int type) {
        database = dbHelper.getWritableDatabase();
        // A row is deleted only when both the id and the type match, so the same video saved under
        // another type stays. The int type is turned into a string to match the text column.
        database.delete("video_fav", "_video_id =? AND _video_type =?", new String[]{videoId, String.valueOf(type)});

        database.close();
    }

    public List<Video> getFavorites(int type) {
        List<Video> videos = new ArrayList<>();
        database = dbHelper.getReadableDatabase();
        // Only rows of the given type are read, and no ORDER BY is given, so the rows arrive in
        // whatever order SQLite returns them.
        cursor = database.query("video_fav", new String[]{"_video_id", "_video_title", "_video_thumb", "_video_url", "_video_category_id", "_video_category_name", "_video_views", "_video_likes"}, "_video_type =?", new String[]{String.valueOf(type)}, null, null, null);
        while (cursor.moveToNext()) {
            Video video = new Video();
            video.setVideoId(cursor.getString(cursor.getColumnIndex("_video_id")));
            video.setTitle(CryptoHelper.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("_video_title"))));
            video.setThumbUrl(CryptoHelper.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("_video_thumb"))));
            video.setVideoUrl(CryptoHelper.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("_video_url"))));
            Category category = new Category();
            category.setCategoryId(cursor.getString(cursor.getColumnIndex("_video_category_id")));
            category.setCategoryName(cursor.getString(cursor.getColumnIndex("_video_category_name")));
            video.setCategory(category);
            // The views and likes columns are declared VARCHAR, so the numbers are stored as text,
            // and getInt converts them back.
            video.setViews(cursor.getInt(cursor.getColumnIndex("_video_views")));
            video.setLikes(cursor.getInt(cursor.getColumnIndex("_video_likes")));
            videos.add(video);
        }
        cursor.close();
        // Reverses the query's order, so rows returned as A, B, C come back as C, B, A.
        Collections.reverse(videos);
        return videos;
    }

    public boolean isFavorite(String videoId, int type) {
        database = dbHelper.getReadableDatabase();
        cursor = database.query("video_fav", new String[]{"_video_id"}, "_video_id =? AND _video_type =?", new String[]{videoId, String.valueOf(type)}, null, null, null);
        // moveToFirst succeeds if at least one row matched, so two duplicate rows still give a
        // single true.
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Raising the version number from 5 makes SQLiteOpenHelper call onUpgrade on existing
            // databases.
            super(context, "video_db", null, 5);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Only _id is a key, so nothing keeps an id and type pair unique: adding the same
            // video twice stores two rows, and removeFavorite deletes both.
            db.execSQL("create table video_fav (_id INTEGER PRIMARY KEY AUTOINCREMENT,_video_id VARCHAR(255),_video_type VARCHAR(255),_video_title VARCHAR(255),_video_thumb VARCHAR(255),_video_url VARCHAR(255),_video_category_id VARCHAR(255), _video_category_name VARCHAR(255), _video_views VARCHAR(255), _video_likes VARCHAR(255))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every saved favorite is lost on upgrade, because the table is dropped and then
            // recreated empty.
            db.execSQL("DROP TABLE IF EXISTS video_fav");
            onCreate(db);
        }
    }
}
