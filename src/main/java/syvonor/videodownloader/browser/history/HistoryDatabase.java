/*
 * Stores browsing history in a SQLite file through SQLiteOpenHelper, creating the table on first
 * open and leaving onUpgrade empty. Each method opens the readable or writable database on demand,
 * matches rows by exact url text through a bound parameter, and closes its cursor before
 * returning. insertItem always adds a new row, so a url inserted twice has two rows, and
 * getNumByUrl reads only the first one the query returns.
 */
package syvonor.videodownloader.browser.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The visited pages, one row per url in the table "history" (id, url, title, time, num).
 */
public class HistoryDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "history.db";
    private static final int DATABASE_VERSION = 1;

    public HistoryDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT gives every insert a larger id than any before it, which getItems uses to
        // order rows that share a time.
        db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, title TEXT,"
                + " time INTEGER, num INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The visit count stored for url, or 0 when the url is not in the table.
     */
    public int getNumByUrl(String url) {
        Cursor cursor = getReadableDatabase().query("history", new String[]{"num"}, "url = ?",
                new String[]{url}, null, null, null);
        // moveToFirst is false when no row matches, which yields 0; with duplicate urls, whichever
        // row the query yields first wins.
        int num = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return num;
    }

    public void deleteByUrl(String url) {
        // Removes every row whose url matches exactly, duplicates included.
        getWritableDatabase().delete("history", "url = ?", new String[]{url});
    }

    public void insertItem(HistoryItem item) {
        ContentValues values = new ContentValues();
        values.put("url", item.getUrl());
        values.put("title", item.getTitle());
        values.put("time", item.getTime());
        values.put("num", item.getCount());
        // The id is left out, so SQLite assigns it; time is stored as a long integer.
        getWritableDatabase().insert("history", null, values);
    }

    /**
     * Takes the page out of the frequent list; it stays in the history.
     */
    public void resetNumByUrl(String url) {
        ContentValues values = new ContentValues();
        values.put("num", 0);
        // Changes every row with this url; a url not in the table changes nothing.
        getWritableDatabase().update("history", values, "url = ?", new String[]{url});
    }

    public void clearHistory() {
        getWritableDatabase().delete("history", null, null);
    }

    /**
     * All rows, newest visit first.
     */
    public List<HistoryItem> getItems() {
        List<HistoryItem> items = new ArrayList<HistoryItem>();
        Cursor cursor = getReadableDatabase().query("history", new String[]{"url", "title", "time", "num"},
                null, null, null, null, "time DESC, id DESC");
        while (cursor.moveToNext()) {
            // Column indexes follow the projection above: 0 url, 1 title, 2 time, 3 num.
            items.add(new HistoryItem(cursor.getString(0), cursor.getString(1), cursor.getLong(2),
                    cursor.getInt(3)));
        }
        cursor.close();
        return items;
    }
}
