/*
 * SQLite store of favorite wallpapers, one row per saved Wallpaper. Rows are written with every
 * field and read back newest first by the autoincrement id. Deletes and lookups go by image_id, so
 * that field is what identifies a favorite.
 */
package com.prisanex.supercarswallpaper2020.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prisanex.supercarswallpaper2020.models.Wallpaper;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Table name shared by the schema, the upgrade drop and every query.
     */
    private static final String TABLE = "favorites";
    /**
     * The order here must match the cursor indexes 0 to 10 read in getAllFavorites.
     */
    private static final String[] COLUMNS = {"image_id", "type", "image_url", "image_upload", "resolution",
            "size", "mime", "tags", "category_name", "views", "downloads"};

    public DBHelper(Context context) {
        // Version 1. Raising it runs onUpgrade, which drops the table and with it every stored
        // favorite.
        super(context, "wallpapers.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id keeps the order favourites were added in
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, image_id TEXT, type TEXT,"
                + " image_url TEXT, image_upload TEXT, resolution TEXT, size TEXT, mime TEXT, tags TEXT,"
                + " category_name TEXT, views INTEGER, downloads INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration: the old table and its rows are discarded before the current schema is
        // recreated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Every call inserts a new row, even for an image_id already stored. isFavoritesExist tells
     * whether one is present.
     */
    public void addOneFavorite(Wallpaper wallpaper) {
        ContentValues values = new ContentValues();
        values.put("image_id", wallpaper.image_id);
        values.put("type", wallpaper.type);
        values.put("image_url", wallpaper.image_url);
        values.put("image_upload", wallpaper.image_upload);
        values.put("resolution", wallpaper.resolution);
        values.put("size", wallpaper.size);
        values.put("mime", wallpaper.mime);
        values.put("tags", wallpaper.tags);
        values.put("category_name", wallpaper.category_name);
        values.put("views", wallpaper.views);
        values.put("downloads", wallpaper.downloads);
        getWritableDatabase().insert(TABLE, null, values);
    }

    public void deleteFavorites(Wallpaper wallpaper) {
        // Removes every row with that image_id, so repeated inserts of one wallpaper all go at
        // once.
        getWritableDatabase().delete(TABLE, "image_id = ?", new String[]{wallpaper.image_id});
    }

    public boolean isFavoritesExist(String image_id) {
        // Counts matching rows without loading them. Any count above zero means the wallpaper is a
        // favorite.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "image_id = ?", new String[]{image_id}) > 0;
    }

    // newest first
    public ArrayList<Wallpaper> getAllFavorites() {
        ArrayList<Wallpaper> list = new ArrayList<>();
        // Ordering by id descending returns the most recently added favorite first.
        Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "id DESC");
        while (cursor.moveToNext()) {
            Wallpaper wallpaper = new Wallpaper();
            wallpaper.image_id = cursor.getString(0);
            wallpaper.type = cursor.getString(1);
            wallpaper.image_url = cursor.getString(2);
            wallpaper.image_upload = cursor.getString(3);
            wallpaper.resolution = cursor.getString(4);
            wallpaper.size = cursor.getString(5);
            wallpaper.mime = cursor.getString(6);
            wallpaper.tags = cursor.getString(7);
            wallpaper.category_name = cursor.getString(8);
            wallpaper.views = cursor.getInt(9);
            wallpaper.downloads = cursor.getInt(10);
            list.add(wallpaper);
        }
        // The cursor is closed once every row has been copied into Wallpaper objects, so the list
        // returned doesn't depend on it.
        cursor.close();
        return list;
    }

}
