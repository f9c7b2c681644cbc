/*
 * Static helpers for a browser app: typed accessors over the default SharedPreferences, theme
 * styling of views from a saved style index and a night flag, DownloadManager enqueueing and
 * listing, and history updates through a content provider and a local SQLite history. The
 * preference accessors and the download list helpers read the static prefs field, so
 * initPreferences must run before any of them. downloadFile enqueues a request, stores its id in
 * downloadId and appends it to the saved id list, which getDownloadList and PollDownloadRunnable
 * later query through DownloadManager. Most theme helpers read getStyle and isNightMode on every
 * call, so a changed preference takes effect on the next call. startHistoryUpdate runs history
 * writes on a new thread, through updateVisitedHistory and a per-run HistoryDatabase.
 */
package syvonor.videodownloader.browser.download;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebIconDatabase;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import syvonor.videodownloader.R;
import syvonor.videodownloader.browser.history.HistoryDatabase;
import syvonor.videodownloader.browser.history.HistoryItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Holds only static members, so the download and history fields below are shared by every caller
 * and every thread, and the last writer wins.
 */
public class BrowserUtils {

    /**
     * A no-argument Handler binds to the Looper of the thread that loads this class and throws if
     * that thread has none, so the class must first be touched on a thread with a Looper, such as
     * the main thread.
     */
    static Handler handler = new Handler();

    /**
     * Once posted to handler, it posts itself again every second, so it keeps running until
     * removed with handler.removeCallbacks.
     */
    static Runnable pollRunnable = new PollDownloadRunnable();
    /**
     * Set only by downloadFile; PollDownloadRunnable reads it, so polling before any download has
     * started dereferences null.
     */
    private static DownloadManager downloadManager;
    /**
     * Default SharedPreferences, assigned by initPreferences; every preference getter and setter
     * here dereferences it.
     */
    private static SharedPreferences prefs;
    /**
     * Id returned by the latest enqueue in downloadFile; each new download overwrites it, while
     * the full list of ids is persisted through saveDownloadIds.
     */
    private static long downloadId;
    /**
     * Replaced by ProgressHandler.handleMessage with a runnable that wraps the latest message.
     */
    public static ProgressHandler.ProgressRunnable progressMessageRunnable;

    public static HistoryDatabase historyHelper;
    public static SQLiteDatabase historyDatabase;
    public static Cursor historyCursor;
    public static StringBuilder historyQuery;
    /**
     * Holds the runnable from the latest startHistoryUpdate call, and is set even when that call
     * returns without starting a thread.
     */
    public static Runnable historyUpdater;
    /**
     * Also created when the class loads, so it binds to the same loading thread's Looper as
     * handler.
     */
    private static Handler progressHandler = new ProgressHandler();

    /**
     * These lists are matched as substrings by containsAny, not as suffixes, and case-sensitively:
     * "a.tiff" matches ".tif", while "A.PNG" matches nothing.
     */
    public static String[] imageExtensions = {".png", ".jpg", ".gif", ".bmp", ".pic", ".tif"};
    public static String[] audioExtensions = {".mp3", ".wav", ".wma", ".ogg", ".ape", ".acc", ".aif", ".au", ".ram", ".mmf", ".amr", ".flac"};
    public static String[] videoExtensions = {".avi", ".mp4", ".mkv", ".wmv", ".mov", ".rm"};
    public static String[] textExtensions = {".txt", ".log", ".reg", ".ini", ".inf", ".doc", ".wps", ".hlp", ".html", ".pdf"};
    public static String[] appExtensions = {".apk", ".app"};

    /**
     * Return values of getFileCategory; when a name matches several groups, the order of its
     * checks decides, not these numbers.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_APP = 3;
    public static final int TYPE_IMAGE = 4;
    public static final int TYPE_OTHER = 5;

    /**
     * Provider root; bookmarksUri under it is the table that queryHistoryByUrl, truncateHistory
     * and updateVisitedHistory read and write.
     */
    public static final Uri historyUri = Uri.parse("content://syvonor.videodownloader.browser.activities"
            + ".MainActivity");
    public static final Uri bookmarksUri = Uri.withAppendedPath(historyUri, "bookmarks");

    /**
     * Tests the groups in the order text, audio, video, app, image and returns the first that
     * occurs anywhere in the name. Example: "notes.doc.mp3" hits ".doc" first and is TYPE_TEXT;
     * "clip.rmvb" contains ".rm" and is TYPE_VIDEO; "A.MP4" matches nothing and is TYPE_OTHER. A
     * null or empty name is TYPE_OTHER, because containsAny returns false for it.
     */
    public static int getFileCategory(String name) {
        if (containsAny(name, textExtensions)) {
            return TYPE_TEXT;
        } else if (containsAny(name, audioExtensions)) {
            return TYPE_AUDIO;
        } else if (containsAny(name, videoExtensions)) {
            return TYPE_VIDEO;
        } else if (containsAny(name, appExtensions)) {
            return TYPE_APP;
        } else if (containsAny(name, imageExtensions)) {
            return TYPE_IMAGE;
        }
        return TYPE_OTHER;

    }

    /**
     * 获得本地数据库版本
     */
    public static int getDatabaseVersion() {
        // Returns -1 when no version has been stored, which callers can tell apart from any
        // version they have saved.
        return prefs.getInt("ijoysoft_database_version", -1);
    }

    /**
     * 设置数据库版本
     */
    public static void setDatabaseVersion(int databaseVersion) {
        // apply() writes to disk in the background, but the new value is visible through prefs at
        // once.
        prefs.edit().putInt("ijoysoft_database_version", databaseVersion).apply();
    }

    public static void setTextSize(int textSize) {
        prefs.edit().putInt("TextSize", textSize).apply();
    }

    public static int getTextSize() {
        // Defaults to 2 when no size has been saved.
        return prefs.getInt("TextSize", 2);
    }

    /**
     * Stores the count under StyleListSize and each item under StylelistValue plus its index,
     * committed synchronously. Keys past the new count stay stored but unread, because
     * loadStyleList reads only count entries: saving ["a","b"] and then ["c"] leaves
     * StylelistValue1 = "b", yet ["c"] loads back.
     */
    public static void saveStyleList(List<String> tStyleList) {
        SharedPreferences.Editor mEdit = prefs.edit();
        mEdit.putInt("StyleListSize", tStyleList.size());
        for (int i = 0; i < tStyleList.size(); i++) {
            mEdit.remove("StylelistValue" + i);
            mEdit.putString("StylelistValue" + i, tStyleList.get(i));
        }
        mEdit.commit();
    }

    /**
     * Clears the given list and refills it in place; with nothing saved the count is 0 and the
     * list stays empty, and a missing indexed key adds null.
     */
    public static void loadStyleList(List<String> tStyleList) {
        tStyleList.clear();
        int styleSize = prefs.getInt("StyleListSize", 0);
        for (int i = 0; i < styleSize; i++) {
            tStyleList.add(prefs.getString("StylelistValue" + i, null));
        }
    }

    public static void setStyle(int style) {
        prefs.edit().putInt("ijoysoft_style", style).apply();
    }

    public static int getStyle() {
        // Style index read by the theme helpers, 0 when unset; they handle 0 to 5, and any other
        // value leaves views unchanged and makes getThemeTabDrawable return null.
        return prefs.getInt("ijoysoft_style", 0);
    }

    public static void setSearchEngine(int engineId) {
        prefs.edit().putInt("SearchEngine", engineId).apply();
    }

    public static int getSearchEngine() {
        // Defaults to 0 when no engine has been saved.
        return prefs.getInt("SearchEngine", 0);
    }

    /**
     * isFirstTimeInApp reads this key with a default of true, so it stays true until this is
     * called with false.
     */
    public static void setFirstTimeInApp(boolean bFirst) {
        prefs.edit().putBoolean("FirstTimeInAPP", bFirst).apply();
    }

    /**
     * The key carries a "-1" suffix; isUpdateHomePage reads the same key with a default of true.
     */
    public static void setUpdateHomePage(boolean update) {
        prefs.edit().putBoolean("UpdateHomePage-1", update).apply();
    }

    public static boolean isFirstTimeInApp() {
        return prefs.getBoolean("FirstTimeInAPP", true);
    }

    public static boolean isUpdateHomePage() {
        return prefs.getBoolean("UpdateHomePage-1", true);

    }

    public static void setNightMode(boolean nightMode) {
        prefs.edit().putBoolean("ijoysoft_night", nightMode).apply();
    }

    /**
     * Defaults to false; in most theme helpers true means the view is left as it is.
     */
    public static boolean isNightMode() {
        return prefs.getBoolean("ijoysoft_night", false);
    }

    public static void setPicEnabled(boolean open_pic) {
        prefs.edit().putBoolean("ijoysoft_pic", open_pic).apply();
    }

    public static boolean isPicEnabled() {
        // Defaults to true, unlike the night, trace and full screen flags, which default to false.
        return prefs.getBoolean("ijoysoft_pic", true);
    }

    public static void setTraceEnabled(boolean nomotrace) {
        prefs.edit().putBoolean("ijoysoft_trace", nomotrace).apply();
    }

    public static boolean isTraceEnabled() {
        return prefs.getBoolean("ijoysoft_trace", false);
    }

    public static void setFullScreen(boolean full) {
        prefs.edit().putBoolean("ijoysoft_screen", full).apply();
    }

    public static boolean isFullScreen() {
        return prefs.getBoolean("ijoysoft_screen", false);
    }

    /**
     * Home page paths, names and icons are three separate indexed lists, each with its own count,
     * and nothing here keeps them the same length; callers that pair them by index rely on saving
     * all three together.
     */
    public static void loadHomePagePaths(List<String> path) {
        path.clear();
        int count = prefs.getInt("HomePagePathListSize", 0);
        for (int i = 0; i < count; i++) {
            path.add(prefs.getString("HomePagePathlistValue" + i, null));
        }
    }

    /**
     * Same count-plus-indexed-key scheme as saveStyleList, so keys past a shorter new list stay
     * stored but unread; commit() writes synchronously.
     */
    public static void saveHomePagePaths(List<String> path) {
        SharedPreferences.Editor mEdit = prefs.edit();
        mEdit.putInt("HomePagePathListSize", path.size());
        for (int i = 0; i < path.size(); i++) {
            mEdit.remove("HomePagePathlistValue" + i);
            mEdit.putString("HomePagePathlistValue" + i, path.get(i));
        }
        mEdit.commit();
    }

    public static void loadHomePageNames(List<String> names) {
        names.clear();
        int count = prefs.getInt("HomePageNameListSize", 0);
        for (int i = 0; i < count; i++) {
            names.add(prefs.getString("HomePageNamelistValue" + i, null));
        }
    }

    /**
     * Names use their own count key, independent of the paths' count, so a load can return lists
     * of different lengths if only one was saved.
     */
    public static void saveHomePageNames(List<String> names) {
        SharedPreferences.Editor mEdit = prefs.edit();
        mEdit.putInt("HomePageNameListSize", names.size());
        for (int i = 0; i < names.size(); i++) {
            mEdit.remove("HomePageNamelistValue" + i);
            mEdit.putString("HomePageNamelistValue" + i, names.get(i));
        }
        mEdit.commit();
    }

    /**
     * Must run before any preference accessor here, since they read prefs, which is null until
     * then. It uses the default preferences file, not the "settings" file that downloadFile and
     * findAvailableDownloadFolder use for the download folder.
     */
    public static void initPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void loadHomePageIcons(List<String> icons) {
        icons.clear();
        int count = prefs.getInt("HomePageIconListSize", 0);
        for (int i = 0; i < count; i++) {
            icons.add(prefs.getString("HomePageIconlistValue" + i, null));
        }
    }

    /**
     * Icons are stored as strings under their own indexed keys, with the same stale-key behaviour
     * as the other list savers.
     */
    public static void saveHomePageIcons(List<String> icons) {
        SharedPreferences.Editor mEdit = prefs.edit();
        mEdit.putInt("HomePageIconListSize", icons.size());
        for (int i = 0; i < icons.size(); i++) {
            mEdit.remove("HomePageIconlistValue" + i);
            mEdit.putString("HomePageIconlistValue" + i, icons.get(i));
        }
        mEdit.commit();
    }

    /**
     * Unlike the other list savers, returns the result of commit(), true when the write reached
     * storage.
     */
    public static boolean saveListValues(List<String> tColorList) {
        SharedPreferences.Editor mEdit = prefs.edit();
        mEdit.putInt("ListSize", tColorList.size());
        for (int i = 0; i < tColorList.size(); i++) {
            mEdit.remove("listValue" + i);
            mEdit.putString("listValue" + i, tColorList.get(i));
        }

        return mEdit.commit();
    }

    /**
     * Reads back what saveListValues wrote; an entry saved as null, or a missing key, comes back
     * as null.
     */
    public static void loadListValues(List<String> tListColor) {
        tListColor.clear();
        int colorSize = prefs.getInt("ListSize", 0);
        for (int i = 0; i < colorSize; i++) {
            tListColor.add(prefs.getString("listValue" + i, null));
        }

    }

    /**
     * Rewrites the whole id list on each call; downloadFile loads the list, appends one id and
     * saves it back, so the stored order is enqueue order, which getDownloadList reverses.
     */
    public static boolean saveDownloadIds(List<Long> idList) {
        SharedPreferences.Editor mEdit = prefs.edit();
        mEdit.putInt("DownloadListSize", idList.size());
        for (int i = 0; i < idList.size(); i++) {
            mEdit.remove("DownloadlistValue" + i);
            mEdit.putLong("DownloadlistValue" + i, idList.get(i));
        }
        return mEdit.commit();

    }


    /**
     * A missing indexed key yields -1 rather than being skipped, so the list length always equals
     * the saved count.
     */
    public static void loadDownloadIds(List<Long> idlist) {
        idlist.clear();
        int idCount = prefs.getInt("DownloadListSize", 0);
        for (int i = 0; i < idCount; i++) {

            idlist.add(prefs.getLong("DownloadlistValue" + i, -1));
        }
    }

    /**
     * Defaults used by the getters below: Cookies true, Cache false, Java true, Window false,
     * PassWord true and Flash 0.
     */
    public static void setCookiesEnabled(boolean enabled) {
        prefs.edit().putBoolean("Cookies", enabled).apply();
    }

    public static boolean isCookiesEnabled() {
        return prefs.getBoolean("Cookies", true);
    }

    public static void setCacheEnabled(boolean enabled) {
        prefs.edit().putBoolean("Cache", enabled).apply();
    }

    public static boolean isCacheEnabled() {
        return prefs.getBoolean("Cache", false);
    }

    public static void setJavaEnabled(boolean enabled) {
        prefs.edit().putBoolean("Java", enabled).apply();
    }

    public static boolean isJavaEnabled() {
        return prefs.getBoolean("Java", true);
    }

    public static void setWindowMode(boolean flag) {
        prefs.edit().putBoolean("Window", flag).apply();
    }

    public static boolean isWindowMode() {
        return prefs.getBoolean("Window", false);
    }

    public static void setPassWordEnabled(boolean password) {
        prefs.edit().putBoolean("PassWord", password).apply();
    }

    public static boolean isPassWordEnabled() {
        return prefs.getBoolean("PassWord", true);
    }

    public static void setFlashMode(int id) {
        prefs.edit().putInt("Flash", id).apply();
    }

    public static int getFlashMode() {
        return prefs.getInt("Flash", 0);
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when no
     * such resource exists, and the method then returns 0 instead of throwing.
     */
    public static int getStatusBarHeight(Context context) {
        int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return identifier > 0 ? context.getResources().getDimensionPixelSize(identifier) : 0;
    }

    /**
     * Maps style 0 to 5 to the blue, black, green, pink, orange and cyan tab drawables; any other
     * style leaves drawable null, so callers must handle a null result.
     */
    public static Drawable getThemeTabDrawable(Context context) {
        Drawable drawable = null;
        switch (getStyle()) {
            case 0:
                drawable = context.getResources().getDrawable(
                        R.drawable.tab_press_blue);
                break;
            case 1:
                drawable = context.getResources().getDrawable(
                        R.drawable.tab_press_black);
                break;
            case 2:
                drawable = context.getResources().getDrawable(
                        R.drawable.tab_press_green);
                break;
            case 3:
                drawable = context.getResources().getDrawable(
                        R.drawable.tab_press_pink);
                break;
            case 4:
                drawable = context.getResources().getDrawable(
                        R.drawable.tab_press_orange);
                break;
            case 5:
                drawable = context.getResources().getDrawable(
                        R.drawable.tab_press_cyan);
                break;

        }
        return drawable;

    }

    /**
     * Builds a DownloadManager request whose file name URLUtil.guessFileName derives from the URL,
     * Content-Disposition and MIME type, enqueues it and records its id. The folder is the
     * "download" string from the "settings" preferences, defaulting to
     * Environment.DIRECTORY_DOWNLOADS, passed through resolveDownloadDirectory, which may create
     * or pick another folder. NullPointerException and IllegalArgumentException show an error
     * toast; SecurityException ends the method without any message.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void downloadFile(Context context, String url,
                                    String contentDisposition, String mimetype) {
        try {
            // Kept in the static field so that PollDownloadRunnable can later query the same
            // manager.
            downloadManager = (DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request req = new DownloadManager.Request(
                    Uri.parse(url));
            String path = "";
            String filename = URLUtil.guessFileName(url, contentDisposition,
                    mimetype);

            // The toast is shown before enqueue, so it appears even when a later step throws.
            Toast.makeText(context, "Start download " + filename,
                    Toast.LENGTH_LONG).show();
            req.setTitle(filename);
            req.setDescription(url);
            // The request shows a notification while running and after completion, and lets the
            // media scanner index the finished file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                req.allowScanningByMediaScanner();
                req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            // This is the "settings" preferences file, separate from the default prefs that the
            // other accessors use.
            SharedPreferences mPrefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            String downloadPath = mPrefs.getString("download", Environment.DIRECTORY_DOWNLOADS);
            // Only a folder name comes back, since setDestinationInExternalPublicDir takes a
            // folder relative to the public external storage root. Example: with no saved setting,
            // the public directory for Environment.DIRECTORY_DOWNLOADS normally exists as a
            // folder, so that same name is returned.
            path = BrowserUtils.resolveDownloadDirectory(
                    context,
                    Environment.getExternalStoragePublicDirectory(downloadPath)
                            .toString());

            req.setDestinationInExternalPublicDir(path, filename);
            Log.i("Barebones", "Downloading" + filename);
            // The id from enqueue is stored in downloadId and appended to the persisted list that
            // getDownloadList walks; if enqueue throws, no id is recorded.
            downloadId = downloadManager.enqueue(req);
            List<Long> itemList = new ArrayList<Long>();
            BrowserUtils.loadDownloadIds(itemList);
            itemList.add(downloadId);
            BrowserUtils.saveDownloadIds(itemList);

        } catch (NullPointerException e) {
            Log.e("Barebones", "Problem downloading");
            Toast.makeText(context, "Error Downloading File", Toast.LENGTH_SHORT).show();
        } catch (IllegalArgumentException e) {
            Log.e("Barebones", "Problem downloading");
            Toast.makeText(context, "Error Downloading File", Toast.LENGTH_SHORT).show();
        } catch (SecurityException s) {
        }
    }

    /**
     * Sets the background to the saved style's color resource; in night mode, or for a style
     * outside 0 to 5, the view is left as it is.
     */
    public static void applyThemeBackground(View view) {
        if (!isNightMode()) {
            switch (getStyle()) {
                case 0:
                    view.setBackgroundResource(R.color.style_blue);
                    break;
                case 1:
                    view.setBackgroundResource(R.color.style_black);
                    break;
                case 2:
                    view.setBackgroundResource(R.color.style_green);
                    break;
                case 3:
                    view.setBackgroundResource(R.color.style_pink);
                    break;
                case 4:
                    view.setBackgroundResource(R.color.style_orange);
                    break;
                case 5:
                    view.setBackgroundResource(R.color.style_cyan);
                    break;
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static void applyThemeBackgroundNight(View view) {
        if (isNightMode()) {
            view.setBackgroundResource(R.color.style_night);
        } else {
            switch (getStyle()) {
                case 0:
                    view.setBackgroundResource(R.color.style_blue);
                    break;
                case 1:
                    view.setBackgroundResource(R.color.style_black);
                    break;
                case 2:

                    view.setBackgroundResource(R.color.style_green);
                    break;
                case 3:
                    view.setBackgroundResource(R.color.style_pink);
                    break;
                case 4:
                    view.setBackgroundResource(R.color.style_orange);
                    break;
                case 5:
                    view.setBackgroundResource(R.color.style_cyan);
                    break;
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static void applyThemeTextView(Context context, TextView view) {
        if (isNightMode()) {
            view.setTextColor(context.getResources().getColor(R.color.style_night));
        } else {
            switch (getStyle()) {
                case 0:
                    view.setTextColor(context.getResources().getColor(R.color.style_blue));
                    break;
                case 1:
                    view.setTextColor(context.getResources().getColor(R.color.style_black));
                    break;
                case 2:
                    view.setTextColor(context.getResources().getColor(R.color.style_green));
                    break;
                case 3:
                    view.setTextColor(context.getResources().getColor(R.color.style_pink));
                    break;
                case 4:
                    view.setTextColor(context.getResources().getColor(R.color.style_orange));
                    break;
                case 5:
                    view.setTextColor(context.getResources().getColor(R.color.style_cyan));
                    break;
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static void applyThemeToView(Context mContext, View view) {
        if (!isNightMode()) {
            switch (getStyle()) {
                case 0:

                    view.setBackgroundColor(mContext.getResources().getColor(
                            R.color.style_blue));

                    break;
                case 1:
                    view.setBackgroundColor(mContext.getResources().getColor(
                            R.color.style_black));
                    break;
                case 2:
                    view.setBackgroundColor(mContext.getResources().getColor(
                            R.color.style_green));
                    break;
                case 3:

                    view.setBackgroundColor(mContext.getResources().getColor(
                            R.color.style_pink));
                    break;
                case 4:

                    view.setBackgroundColor(mContext.getResources().getColor(
                            R.color.style_orange));
                    break;
                case 5:

                    view.setBackgroundColor(mContext.getResources().getColor(
                            R.color.style_cyan));
                    break;
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static void applyThemeToImageAndText(Context context,
                                                ImageView imageView, TextView textView) {
        if (!isNightMode()) {
            switch (getStyle()) {
                case 0:
                    textView.setTextColor(context.getResources().getColor(
                            R.color.style_blue));
                    imageView.setImageDrawable(context.getResources().getDrawable(
                            R.drawable.no_pic_down_blue));
                    break;
                case 1:
                    textView.setTextColor(context.getResources().getColor(
                            R.color.style_blue));
                    imageView.setImageDrawable(context.getResources().getDrawable(
                            R.drawable.no_pic_down_blue));
                    break;
                case 2:
                    textView.setTextColor(context.getResources().getColor(
                            R.color.style_green));
                    imageView.setImageDrawable(context.getResources().getDrawable(
                            R.drawable.no_pic_down_green));
                    break;
                case 3:
                    textView.setTextColor(context.getResources().getColor(
                            R.color.style_pink));
                    imageView.setImageDrawable(context.getResources().getDrawable(
                            R.drawable.no_pic_down_pink));
                    break;
                case 4:
                    textView.setTextColor(context.getResources().getColor(
                            R.color.style_orange));
                    imageView.setImageDrawable(context.getResources().getDrawable(
                            R.drawable.no_pic_down_orange));
                    break;
                case 5:
                    textView.setTextColor(context.getResources().getColor(
                            R.color.style_cyan));
                    imageView.setImageDrawable(context.getResources().getDrawable(
                            R.drawable.no_pic_down_cyan));
                    break;
            }
        }

    }

    @SuppressWarnings("deprecation")
    public static void applyThemeToTraceIconAndText(Context context,
                                                    ImageView imageView, TextView textView) {
        if (!isNightMode()) {
            switch (getStyle()) {
                case 0:
                    textView.setTextColor(context.getResources().getColor(
                            R.color.style_blue));
                    imageView.setImageDrawable(context.getResources().getDrawable(
                            R.drawable.no_trace_down_blue));
                    break;
                case 1:
                    textView.setTextColor(context.getResources().getColor(
                            R.color.style_blue));
                    imageView.setImageDrawable(context.getResources().getDrawable(
                            R.drawable.no_trace_down_blue));
                    break;
                case 2:
                    textView.setTextColor(context.getResources().getColor(
                            R.color.style_green));
                    imageView.setImageDrawable(context.getResources().getDrawable(
                            R.drawable.no_trace_down_green));
                    break;
                case 3:
                    textView.setTextColor(context.getResources().getColor(
                            R.color.style_pink));
                    imageView.setImageDrawable(context.getResources().getDrawable(
                            R.drawable.no_trace_down_pink));
                    break;
                case 4:
                    textView.setTextColor(context.getResources().getColor(
                            R.color.style_orange));
                    imageView.setImageDrawable(context.getResources().getDrawable(
                            R.drawable.no_trace_down_orange));
                    break;
                case 5:
                    textView.setTextColor(context.getResources().getColor(
                            R.color.style_cyan));
                    imageView.setImageDrawable(context.getResources().getDrawable(
                            R.drawable.no_trace_down_cyan));
                    break;
            }
        }

    }

    @SuppressWarnings("deprecation")
    public static void applyThemeToRadioButton(Context context,
                                               RadioButton radioButton) {
        if (!isNightMode()) {
            switch (getStyle()) {
                case 0:
                    radioButton.setBackground(context.getResources().getDrawable(
                            R.drawable.checkbox_selector_blue));
                    break;
                case 1:
                    radioButton.setBackground(context.getResources().getDrawable(
                            R.drawable.checkbox_selector_black));

                    break;
                case 2:
                    radioButton.setBackground(context.getResources().getDrawable(
                            R.drawable.checkbox_selector_green));
                    break;
                case 3:
                    radioButton.setBackground(context.getResources().getDrawable(
                            R.drawable.checkbox_selector_pink));
                    break;
                case 4:
                    radioButton.setBackground(context.getResources().getDrawable(
                            R.drawable.checkbox_selector_orange));
                    break;
                case 5:
                    radioButton.setBackground(context.getResources().getDrawable(
                            R.drawable.checkbox_selector_cyan));
                    break;
            }
        }

    }

    @SuppressWarnings("deprecation")
    public static void applyThemeToProgressBar(Context context,
                                               ProgressBar progressBar) {
        if (!isNightMode()) {
            switch (getStyle()) {
                case 0:

                    progressBar
                            .setProgressDrawable(context
                                    .getResources()
                                    .getDrawable(
                                            R.drawable.profressbar_blue));
                    break;
                case 1:
                    progressBar.setProgressDrawable(context.getResources()
                            .getDrawable(R.drawable.progressbar_black));
                    break;
                case 2:

                    progressBar.setProgressDrawable(context.getResources()
                            .getDrawable(R.drawable.progressbar_green));
                    break;
                case 3:

                    progressBar.setProgressDrawable(context.getResources()
                            .getDrawable(R.drawable.progressbar_pink));
                    break;
                case 4:

                    progressBar.setProgressDrawable(context.getResources()
                            .getDrawable(R.drawable.progressbar_orange));
                    break;
                case 5:

                    progressBar.setProgressDrawable(context.getResources()
                            .getDrawable(R.drawable.progressbar_cyan));
                    break;
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static void applyThemeToBookmarkText(final Context context,
                                                TextView title) {
        if (!isNightMode()) {
            switch (getStyle()) {
                case 0:

                    title.setTextColor(context.getResources().getColor(
                            R.color.style_blue));
                    break;
                case 1:

                    title.setTextColor(context.getResources().getColor(
                            R.color.style_blue));
                    break;
                case 2:
                    title.setTextColor(context.getResources().getColor(
                            R.color.style_green));
                    break;
                case 3:
                    title.setTextColor(context.getResources().getColor(
                            R.color.style_pink));
                    break;
                case 4:
                    title.setTextColor(context.getResources().getColor(
                            R.color.style_orange));
                    break;
                case 5:
                    title.setTextColor(context.getResources().getColor(
                            R.color.style_cyan));
                    break;
            }
        }

    }

    @SuppressWarnings("deprecation")
    public static void applyThemeToHomeRadio(final Context context,
                                             RadioButton iv) {
        if (!isNightMode()) {
            switch (getStyle()) {
                case 0:
                    iv.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                            context.getResources().getDrawable(
                                    R.drawable.radio_home_blue), null,
                            null);
                    break;
                case 1:

                    iv.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                            context.getResources().getDrawable(
                                    R.drawable.radio_home_black), null,
                            null);
                    break;
                case 2:
                    iv.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                            context.getResources().getDrawable(
                                    R.drawable.radio_home_green), null,
                            null);
                    break;
                case 3:
                    iv.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                            context.getResources().getDrawable(
                                    R.drawable.radio_home_pink), null,
                            null);
                    break;
                case 4:
                    iv.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                            context.getResources().getDrawable(
                                    R.drawable.raido_home_orange), null,
                            null);
                    break;
                case 5:
                    iv.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                            context.getResources().getDrawable(
                                    R.drawable.radio_home_cyan), null,
                            null);
                    break;
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static void applyThemeToBookmarkRadio(final Context context,
                                                 RadioButton iv) {
        if (!isNightMode()) {
            switch (getStyle()) {
                case 0:
                    iv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            null,
                            context.getResources().getDrawable(
                                    R.drawable.radio_bookmark_blue),
                            null, null);
                    break;
                case 1:

                    iv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            null,
                            context.getResources().getDrawable(
                                    R.drawable.radio_bookmark_black),
                            null, null);
                    break;
                case 2:
                    iv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            null,
                            context.getResources().getDrawable(
                                    R.drawable.radio_bookmark_green),
                            null, null);
                    break;
                case 3:
                    iv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            null,
                            context.getResources().getDrawable(
                                    R.drawable.radio_bookmark_pink),
                            null, null);
                    break;
                case 4:
                    iv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            null,
                            context.getResources().getDrawable(
                                    R.drawable.radio_bookmark_orange),
                            null, null);
                    break;
                case 5:
                    iv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            null,
                            context.getResources().getDrawable(
                                    R.drawable.radio_bookmark_cyan),
                            null, null);
                    break;
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static void applyThemeToEditText(Context context, EditText editText) {

        if (!isNightMode()) {
            switch (getStyle()) {
                case 0:
                    editText.setBackground(context.getResources().getDrawable(
                            R.drawable.bg_edittext_blue));
                    break;
                case 1:
                    editText.setBackground(context.getResources().getDrawable(
                            R.drawable.bg_edittext_black));
                    break;
                case 2:

                    editText.setBackground(context.getResources().getDrawable(
                            R.drawable.bg_edittext_green));
                    break;
                case 3:

                    editText.setBackground(context.getResources().getDrawable(
                            R.drawable.bg_edittext_pink));
                    break;
                case 4:

                    editText.setBackground(context.getResources().getDrawable(
                            R.drawable.bg_edittext_orange));
                    break;
                case 5:

                    editText.setBackground(context.getResources().getDrawable(
                            R.drawable.bg_edittext_cyan));
                    break;
            }
        }

    }

    @SuppressWarnings("deprecation")
    public static void applyThemeToCheckBox(Context context, CheckBox checkBox) {
        if (!isNightMode()) {
            switch (getStyle()) {
                case 0:
                    checkBox.setBackground(context.getResources().getDrawable(
                            R.drawable.checkbox_selector_blue));
                    break;
                case 1:
                    checkBox.setBackground(context.getResources().getDrawable(
                            R.drawable.checkbox_selector_black));
                    break;
                case 2:

                    checkBox.setBackground(context.getResources().getDrawable(
                            R.drawable.checkbox_selector_green));
                    break;
                case 3:

                    checkBox.setBackground(context.getResources().getDrawable(
                            R.drawable.checkbox_selector_pink));
                    break;
                case 4:
                    checkBox.setBackground(context.getResources().getDrawable(
                            R.drawable.checkbox_selector_orange));
                    break;
                case 5:
                    checkBox.setBackground(context.getResources().getDrawable(
                            R.drawable.checkbox_selector_cyan));
                    break;

            }
        }

    }

    /**
     * Unlike most helpers here, night mode sets a dedicated pop_list_item_close_night drawable
     * instead of doing nothing.
     */
    public static void applyThemeToImageView(Context mContext,
                                             ImageView imageView) {
        if (isNightMode()) {
            imageView.setImageDrawable(mContext.getResources().getDrawable(
                    R.drawable.pop_list_item_close_night));
        } else {
            switch (getStyle()) {
                case 0:

                    imageView.setImageDrawable(mContext.getResources().getDrawable(
                            R.drawable.pop_list_item_close_blue));
                    break;
                case 1:
                    imageView.setImageDrawable(mContext.getResources().getDrawable(
                            R.drawable.pop_list_item_close_blue));
                    break;
                case 2:

                    imageView.setImageDrawable(mContext.getResources().getDrawable(
                            R.drawable.pop_list_item_close_green));
                    break;
                case 3:

                    imageView.setImageDrawable(mContext.getResources().getDrawable(
                            R.drawable.pop_list_item_close_pink));
                    break;
                case 4:

                    imageView.setImageDrawable(mContext.getResources().getDrawable(
                            R.drawable.pop_list_item_close_orange));
                    break;
                case 5:

                    imageView.setImageDrawable(mContext.getResources().getDrawable(
                            R.drawable.pop_list_item_close_cyan));
                    break;

            }
        }

    }

    /**
     * Takes the style as an argument and ignores both the saved style and night mode, so it can
     * color a view for any index from 0 to 5, including one that has not been saved.
     */
    public static void applyStyleBackground(View view, int style) {
        switch (style) {
            case 0:

                view.setBackgroundResource(R.color.style_blue);
                break;
            case 1:
                view.setBackgroundResource(R.color.style_black);
                break;
            case 2:
                view.setBackgroundResource(R.color.style_green);
                break;
            case 3:
                view.setBackgroundResource(R.color.style_pink);
                break;
            case 4:
                view.setBackgroundResource(R.color.style_orange);
                break;
            case 5:
                view.setBackgroundResource(R.color.style_cyan);
                break;
        }
    }

    private static final Cursor queryHistoryByUrl(ContentResolver cr, String url) {
        boolean httpsScheme = false;
        int index = 0;
        if (url.startsWith("http://")) {
            index = 7;
        } else if (url.startsWith("https://")) {
            httpsScheme = true;
            index = 8;
        }
        if (url.startsWith("www.", index)) {
            index += 4;
        }
        StringBuilder query = new StringBuilder();
        if (httpsScheme) {
            query.append("url = ");
            // appendEscapedSQLString wraps the value in single quotes and doubles any quote inside
            // it, so a quote in the URL stays part of the literal.
            DatabaseUtils.appendEscapedSQLString(query, "https://"
                    + url.substring(index));
            appendOrUrlClause(query);
            DatabaseUtils.appendEscapedSQLString(query, "https://www."
                    + url.substring(index));
        } else {
            query.append("url = ");
            DatabaseUtils.appendEscapedSQLString(query, url.substring(index)); // Bare domain.
            appendOrUrlClause(query);
            DatabaseUtils.appendEscapedSQLString(query,
                    "www." + url.substring(index)); // "www." + domain.
            appendOrUrlClause(query);
            DatabaseUtils.appendEscapedSQLString(query, "http://"
                    + url.substring(index)); // http:// + domain.
            appendOrUrlClause(query);
            DatabaseUtils.appendEscapedSQLString(query, "http://www."
                    + url.substring(index)); // http://www. + domain.
        }
        // Projects only _id and visits, which updateVisitedHistory reads as columns 0 and 1; the
        // caller closes the cursor.
        return cr.query(bookmarksUri, new String[]{"_id", "visits"}, query
                .toString(), null, null);
    }

    private static final void appendOrUrlClause(StringBuilder query) {
        query.append(" OR url = ");
    }

    /**
     * Reads every row oldest first; once there are 250 or more, deletes the five oldest and
     * releases each one's WebIconDatabase icon. Example: with 250 rows, five are removed and 245
     * remain, so the insert that follows in updateVisitedHistory leaves 246. With fewer than 250
     * rows nothing is deleted.
     */
    private static final void truncateHistory(ContentResolver cr) {
        final String[] projection = new String[]{"_id", "url",
                "date"};
        final int MAX_HISTORY_COUNT = 250; // Truncate history to this size
        final int TRUNCATE_N_OLDEST = 5; // Remove the N oldest history items.
        Cursor cursor = null;
        try {
            cursor = cr.query(bookmarksUri, projection, null, null,
                    "date ASC");
            // moveToFirst fails on an empty table, so nothing is deleted then and getCount is not
            // consulted.
            if (cursor.moveToFirst() && cursor.getCount() >= MAX_HISTORY_COUNT) {
                WebIconDatabase recorder = WebIconDatabase.getInstance();
                // Delete the N oldest history items.
                for (int i = 0; i < TRUNCATE_N_OLDEST; i++) {
                    cr.delete(ContentUris.withAppendedId(bookmarksUri, cursor
                                    .getLong(0)), null, null
                    );
                    recorder.releaseIconForPageUrl(cursor.getString(1));
                    // Stops early if fewer rows remain than TRUNCATE_N_OLDEST, so no column is
                    // read past the last row.
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (IllegalStateException e) {
            // Errors of this type are logged and swallowed; finally still closes the cursor.
            Log.e("Ads", "truncateHistory", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Updates the matching row if queryHistoryByUrl finds one; otherwise makes room with
     * truncateHistory and inserts a row. fromWeb true counts a visit: an existing row's visits
     * rise by one, and a new row starts with visits 1 and user_entered 0. fromWeb false marks
     * user_entered 1 instead, and a new row starts at visits 0. In every case date becomes the
     * current time.
     */
    public static final void updateVisitedHistory(ContentResolver cr,
                                                  String url, boolean fromWeb) {
        long now = System.currentTimeMillis();
        Cursor c = null;
        try {
            c = queryHistoryByUrl(cr, url);

            // Found an older history record for this URL.
            if (c.moveToFirst()) {
                ContentValues oldHistory = new ContentValues();
                if (fromWeb) {
                    // Column 1 is visits because of the projection in queryHistoryByUrl; for
                    // example a row with 3 visits is written back with 4.
                    oldHistory.put("visits", c.getInt(1) + 1);
                } else {
                    oldHistory.put("user_entered", 1);
                }
                oldHistory.put("date", now);
                // Only the first matching row is updated, even when several spellings of the URL
                // match.
                cr.update(ContentUris.withAppendedId(bookmarksUri, c
                        .getLong(0)), oldHistory, null, null);
            } else {
                // Truncation runs only on the insert path, so updating an existing row never
                // deletes history.
                truncateHistory(cr);

                // Insert new history entry.
                ContentValues update = new ContentValues();
                int userEntered = 1;
                int visits = 0;
                if (fromWeb) {
                    userEntered = 0;
                    visits = 1;
                }
                update.put("url", url);
                update.put("visits", visits);
                update.put("date", now);
                // The URL also serves as the title, since no page title is passed to this method.
                update.put("title", url);
                update.put("created", 0);
                update.put("user_entered", userEntered);
                cr.insert(bookmarksUri, update);
            }
        } catch (IllegalStateException e) {
            Log.e("Ads", "updateVisitedHistory", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Makes a GET request with a 5 second connect timeout and decodes the body; any status other
     * than 200 returns null, as does a body BitmapFactory cannot decode. The network I/O is
     * synchronous, so on Android it must be called off the main thread.
     */
    public static Bitmap downloadBitmap(String url) throws IOException {
        Bitmap bitmap = null;
        final URL aUrl = new URL(url);

        HttpURLConnection connection = (HttpURLConnection) aUrl.openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(5000);
        int responseCode = connection.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            InputStream inputStream = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        }
        // disconnect runs whether or not the status was 200.
        connection.disconnect();
        return bitmap;
    }

    /**
     * Compares a "yyyy-MM-dd" string, as formatDate produces, with today's date part by part: 1
     * for today, 2 when year and month match and the day is one less than today's, otherwise 3.
     * Example: same year and month, day "05" against today's "06" gives 6 - 5 = 1, so 2. A
     * previous day in another month or year gives 3, as does a later day. A string with fewer than
     * three parts throws once year and month match.
     */
    public static int compareDateString(String timeStr) {
        int result = 0;
        String todayString = BrowserUtils.getTodayDateString();
        String todayParts[] = todayString.split("-");
        String dateParts[] = timeStr.split("-");

        if (dateParts[0].equals(todayParts[0])) {
            if (dateParts[1].equals(todayParts[1])) {
                if (dateParts[2].equals(todayParts[2])) {
                    result = 1;  // 今天
                } else if (Integer.parseInt(todayParts[2]) - Integer.parseInt(dateParts[2]) == 1) {
                    result = 2; // 昨天
                } else {
                    result = 3;//超过一天
                }
            } else {
                result = 3;//超过一天
            }
        } else {
            result = 3;//超过一天
        }
        return result;
    }

    /**
     * Uses the default time zone and the same pattern as formatDate, so compareDateString can
     * compare the two field by field.
     */
    public static String getTodayDateString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date().getTime());

    }

    /**
     * Formats a millisecond timestamp as yyyy-MM-dd in the default time zone; a new
     * SimpleDateFormat is built each call.
     */
    public static String formatDate(long date) {
        String time = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        time = sdf.format(new Date(date));
        return time;
    }

    /**
     * Picks GB or MB once the length reaches that unit, else KB once it exceeds 1024, and appends
     * the unit to a two-decimal float. Example: 1,572,864 gives "1.5MB", 1,048,576 gives "1.0MB"
     * and 2048 gives "2.0KB". Lengths of 1024 or less return null.
     */
    public static String formatFileSize(long length) {
        String formattedSize = null;
        // 1024 * 1024 * 1024 is 1,073,741,824, which fits in an int, and is widened to long for
        // the comparison.
        if (length >= 1024 * 1024 * 1024) {
            formattedSize = BrowserUtils.computeSizeRatio(length,
                    1024 * 1024 * 1024) + "GB";
        } else if (length < 1024 * 1024 * 1024 && length >= 1024 * 1024) {
            formattedSize = BrowserUtils.computeSizeRatio(length,
                    1024 * 1024) + "MB";
        } else if (length < 1024 * 1024 && length > 1024) {
            formattedSize = BrowserUtils.computeSizeRatio(length, 1024)
                    + "KB";
        }
        return formattedSize;
    }

    /**
     * Treats a download as complete when the bytes downloaded equal the total size: 500 of 1000
     * gives false, 1000 of 1000 gives true. When DownloadManager returns no cursor or no row for
     * the id, the method also returns true.
     */
    public static boolean isDownloadComplete(Context context, long id) {
        Cursor c;
        long bytes_downloaded = 0;
        long total_size;
        DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        c = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        if (c != null && c.moveToFirst()) {
            bytes_downloaded = c.getLong(c
                    .getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            total_size = c.getLong(c
                    .getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            // The cursor is closed before returning on the found path; the later close covers a
            // cursor with no rows.
            c.close();
            if (bytes_downloaded == total_size) {
                return true;
            } else {
                return false;
            }
        }
        if (c != null) {
            c.close();
        }
        return true;
    }

    /**
     * Walks the saved ids in enqueue order, queries each in DownloadManager, and builds one map
     * per row whose local file exists and whose file name is not yet listed. Each map holds id,
     * url (the local file name), isDownload, maxSize from formatFileSize (null at 1024 bytes or
     * less) and status. The list is reversed at the end so the latest download comes first.
     */
    public static List<HashMap<String, String>> getDownloadList(
            Context context) {
        Cursor c = null;
        List<HashMap<String, String>> downloadFiles = null;
        DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);

        downloadFiles = new ArrayList<HashMap<String, String>>();
        final List<String> filePathList = new ArrayList<String>();

        List<Long> downloadIds = new ArrayList<Long>();
        loadDownloadIds(downloadIds);
        boolean isFileInPathList = false;
        for (long id : downloadIds) {
            c = downloadManager.query(new DownloadManager.Query()
                    .setFilterById(id));
            // Ids with no row in DownloadManager produce no entry; their cursor is still closed
            // below.
            if (c != null && c.moveToFirst()) {
                String filename = c.getString(c
                        .getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_FILENAME));
                long bytes_downloaded = c.getLong(c
                        .getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long total_size = c.getLong(c
                        .getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // The status is read as a string, so its value is compared as text further down.
                String status = c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                Log.i("changle-dadadadada", downloadIds.size() + "");
                Log.i("changle-dadadadada", id + "");
                Log.i("changle-dadadadada", filename + "");
                Log.i("changle-dadadadada", bytes_downloaded + "");
                Log.i("changle-dadadadada", total_size + "");
                Log.i("changle-dadadadada", status + "");
                boolean isDownload = false;
                // isDownload is true while the download is unfinished: 400 of 1000 bytes gives
                // "true", 1000 of 1000 gives "false".
                if (bytes_downloaded == total_size) {
                    isDownload = false;
                } else {
                    isDownload = true;
                }
                // Rows without a local file name produce no entry.
                if (filename != null) {
                    File writeFile = new File(filename);
                    // Scans filePathList so that two ids pointing at the same file are listed
                    // once.
                    for (String fPath : filePathList) {
                        if (fPath.equals(filename)) {
                            isFileInPathList = true;
                            break;
                        } else {
                            isFileInPathList = false;
                        }
                    }
                    if (status.equals("200") || status.equals("192")) {

                    }
                    // Only files still on disk are listed, so a deleted file drops out of the
                    // result although its id stays saved.
                    if (writeFile.exists() && !isFileInPathList) {
                        filePathList.add(filename);
                        HashMap<String, String> conMap = new HashMap<String, String>();
                        conMap.put("id", id + "");
                        conMap.put("url", filename);
                        conMap.put("isDownload", isDownload + "");
                        conMap.put("maxSize", BrowserUtils.formatFileSize(total_size));
                        // Status "192" becomes "1", and every other status becomes "2".
                        if (status.equals("192")) {
                            conMap.put("status", "1");
                        } else {
                            conMap.put("status", "2");
                        }
                        Log.i("changle-dabai1", isDownload + "");
                        downloadFiles.add(conMap);
                    }
                }


            }
            if (c != null) {
                c.close();
            }
        }
        // Reversal puts the most recently enqueued id first, since downloadFile appends ids at the
        // end.
        Collections.reverse(downloadFiles);
        return downloadFiles;
    }

    /**
     * Chooses the unit from the downloaded amount and applies it to the total too, so both read in
     * one unit. Example: 1,572,864 of 3,145,728 bytes gives "1.5MB" and "3.0MB"; 2048 of
     * 1,073,741,824 gives "2.0KB" and "1048576.0KB". With 1024 bytes or fewer downloaded, both
     * entries are null.
     */
    public static String[] formatDownloadSizes(long downloaded, long allSize) {
        String formattedSize = null;
        String formattedMaxSize = null;
        if (downloaded >= 1024 * 1024 * 1024) {
            formattedSize = BrowserUtils.computeSizeRatio(downloaded,
                    1024 * 1024 * 1024) + "GB";
            formattedMaxSize = BrowserUtils.computeSizeRatio(allSize,
                    1024 * 1024 * 1024) + "GB";
        } else if (downloaded < 1024 * 1024 * 1024
                && downloaded >= 1024 * 1024) {
            formattedSize = BrowserUtils.computeSizeRatio(downloaded,
                    1024 * 1024) + "MB";
            formattedMaxSize = BrowserUtils.computeSizeRatio(allSize,
                    1024 * 1024) + "MB";
        } else if (downloaded < 1024 * 1024 && downloaded > 1024) {
            formattedSize = BrowserUtils.computeSizeRatio(downloaded, 1024)
                    + "KB";
            formattedMaxSize = BrowserUtils.computeSizeRatio(allSize, 1024)
                    + "KB";
        }
        return new String[]{formattedSize, formattedMaxSize};
    }

    /**
     * The division is done in float and then rounded half-up to two decimals. Example: 1,572,864 /
     * 1,048,576 = 1.5. unit must be nonzero, since an infinite or NaN quotient makes the BigDecimal
     * constructor throw NumberFormatException.
     */
    public static float computeSizeRatio(long size, long unit) {
        // The float cast makes the division fractional; long division would turn 1,572,864 /
        // 1,048,576 into 1.
        BigDecimal b1 = new BigDecimal((float) size / unit);
        // Two decimal places are kept, and floatValue drops trailing zeros when printed, so a
        // ratio of 1.50 is concatenated as "1.5".
        return b1.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    //==================数据库相关
    public static void startHistoryUpdate(Context context,
                                          ContentResolver cr, boolean fromWeb, final String url, final String title) {
        historyUpdater = new HistoryUpdateRunnable(fromWeb, cr, url, context,
                title);
        if (url == null || url.startsWith("file://")) {
            return;
        }
        new Thread(historyUpdater).start();
    }

    /**
     * Copies its arguments into final fields, so the new thread sees the values passed to
     * startHistoryUpdate.
     */
    static class HistoryUpdateRunnable implements Runnable {
        final boolean fromWeb;
        final ContentResolver cr;
        final String url;
        final Context context;
        final String title;

        HistoryUpdateRunnable(boolean fromWeb, ContentResolver cr, String url,
                              Context context, String title) {
            this.fromWeb = fromWeb;
            this.cr = cr;
            this.url = url;
            this.context = context;
            this.title = title;
        }

        public void run() {
            // Touches the provider history only when fromWeb is false, and then passes true,
            // counting a visit there; a NullPointerException from that step is ignored so the
            // local history update still runs.
            if (!fromWeb) {
                try {
                    BrowserUtils.updateVisitedHistory(cr, url, true);
                } catch (NullPointerException e) {
                }
            }
            // Each update keeps its own helper, database and cursor, so updates that run at the
            // same time never use or close each other's.
            HistoryDatabase historyHelper = null;
            SQLiteDatabase historyDatabase = null;
            Cursor historyCursor = null;
            try {
                StringBuilder historyQuery = new StringBuilder();
                historyQuery.append("url = ");
                // The escaped URL is the whole WHERE clause; the query only tests whether any row
                // for it exists.
                DatabaseUtils.appendEscapedSQLString(historyQuery, url);
                int count = 0;
                historyHelper = new HistoryDatabase(context);
                historyDatabase = historyHelper.getReadableDatabase();
                historyCursor = historyDatabase.query("history", new String[]{
                        "id", "url", "title"}, historyQuery.toString(), null, null, null, null);
                Date now = new Date();
                // An existing URL is deleted and inserted again with the current time and its
                // stored count plus one, for example 3 becoming 4; a URL with no row is inserted
                // with a count of 1.
                if (historyCursor.moveToFirst()) {
                    count = historyHelper.getNumByUrl(url);
                    count++;
                    historyHelper.deleteByUrl(url);
                    HistoryItem item = new HistoryItem(url, title,
                            now.getTime(), count);
                    historyHelper.insertItem(item);
                } else {
                    HistoryItem item = new HistoryItem(url, title,
                            now.getTime(), count + 1);
                    historyHelper.insertItem(item);
                }
            } catch (IllegalStateException e) {
                // Each failure type is only logged; finally still closes the helper, the cursor
                // and the database.
                Log.e("Barebones", "IllegalStateException in updateHistory");
            } catch (NullPointerException e) {
                Log.e("Barebones", "NullPointerException in updateHistory");
            } catch (SQLiteException e) {
                Log.e("Barebones", "SQLiteException in updateHistory");
            } finally {
                if (historyHelper != null) {
                    historyHelper.close();
                }
                if (historyCursor != null) {
                    historyCursor.close();
                }
                if (historyDatabase != null) {
                    historyDatabase.close();
                }
            }
        }
    }

    /**
     * Opens a HistoryDatabase helper for this one call and closes it afterwards, so nothing stays
     * open between calls.
     */
    public static void deleteHistoryEntry(final Context context, String url) {
        HistoryDatabase historyDatabase = new HistoryDatabase(context);
        historyDatabase.deleteByUrl(url);
        historyDatabase.close();
    }

    /**
     * Resets the stored count for the URL through a helper opened and closed within the call.
     */
    public static void resetHistoryVisitCount(final Context context, String url) {
        HistoryDatabase historyDatabase = new HistoryDatabase(context);
        historyDatabase.resetNumByUrl(url);
        historyDatabase.close();
    }

    /**
     * Clears the whole local history, using a helper opened and closed within the call.
     */
    public static void clearHistoryDatabase(final Context context) {
        HistoryDatabase historyDatabase = new HistoryDatabase(context);
        historyDatabase.clearHistory();
        historyDatabase.close();
    }

    /**
     * handleMessage only wraps the message in a ProgressRunnable and stores it in
     * progressMessageRunnable, replacing the previous one; it does not run it. When run, the
     * runnable logs message.what followed by a percent sign.
     */
    static class ProgressHandler extends Handler {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressMessageRunnable = new ProgressRunnable(msg);

        }

        class ProgressRunnable implements Runnable {
            final Message message;

            ProgressRunnable(Message m) {
                message = m;
            }

            @Override
            public void run() {

                Log.i("changle-download:", message.what + "%");

            }
        }
    }

    /**
     * Each run queries DownloadManager for downloadId, reads the file name, bytes downloaded and
     * total size, logs the file name, closes the cursor and posts itself again after 1000 ms.
     */
    static class PollDownloadRunnable implements Runnable {


        public void run() {
            Cursor c;
            long bytes_downloaded = 0;
            long total_size;
            // Uses the statics set by downloadFile, so polling follows only the most recent
            // download.
            c = downloadManager.query(new DownloadManager.Query()
                    .setFilterById(downloadId));
            if (c != null && c.moveToFirst()) {
                String filename = c.getString(c
                        .getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_FILENAME));
                bytes_downloaded = c.getLong(c
                        .getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                total_size = c.getLong(c
                        .getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                Log.i("changle-download", filename);
            }
            if (c != null) {
                c.close();
            }

            // Reposts even when no row is found, so polling never stops by itself.
            handler.postDelayed(pollRunnable, 1000);
        }
    }

    /**
     * Returns true as soon as any given string occurs anywhere in input, case-sensitively; null or
     * empty input returns false, and so does an empty list of substrings. Example: "song.flac"
     * against audioExtensions matches ".flac".
     */
    public static boolean containsAny(String input, String... substring) {
        if (input == null || "".equals(input))
            return false;

        for (String s : substring) {
            if (input.indexOf(s) > -1)
                return true;
        }
        return false;
    }

    /**
     * Night mode uses the dark Holo theme, otherwise the context's default theme. The dialog can
     * be cancelled, and its Ok button has a listener that does nothing, so pressing it just closes
     * the dialog.
     */
    public static void showAlertDialog(Context context, String title,
                                       String message) {
        AlertDialog.Builder builder = null;
        if (isNightMode()) {
            builder = new AlertDialog.Builder(context,
                    AlertDialog.THEME_HOLO_DARK);
        } else {
            builder = new AlertDialog.Builder(context);
        }

        builder.setTitle(title);
        builder.setMessage(message).setCancelable(true).setPositiveButton("Ok",
                new NoOpClickListener());
        builder.create().show();
    }

    /**
     * Has no body; AlertDialog dismisses itself after a button click, so nothing more is needed
     * here.
     */
    static class NoOpClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {

        }
    }

    public static void showToast(Context context, String toastString) {
        Toast.makeText(context, toastString, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds an ACTION_SEND intent of type message/rfc822 and puts address and cc each into a
     * one-element array, the form EXTRA_EMAIL and EXTRA_CC take; the caller starts the intent.
     */
    public static Intent createEmailIntent(Context context, String address,
                                           String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        intent.setType("message/rfc822");
        return intent;
    }

    /**
     * Makes sure the download folder exists and returns the folder name to download into.
     */
    public static String resolveDownloadDirectory(Context context, String directoryPath) {
        // Three cases: a missing path is created and its own name returned, an existing directory
        // returns its name, and an existing plain file hands off to findAvailableDownloadFolder in
        // the parent. Example: if the configured path is a plain file, the parent is searched for
        // Download2, Download3 and so on.
        File downloadDirectory = new File(directoryPath);
        String folderName = "";
        // parent is used only in the plain-file case.
        File parent = new File(downloadDirectory.getParent());
        if (downloadDirectory.exists() == false) {
            downloadDirectory.mkdirs();
            folderName = downloadDirectory.getName();
        } else {
            if (downloadDirectory.isDirectory()) {
                folderName = downloadDirectory.getName();
            } else {
                folderName = BrowserUtils.findAvailableDownloadFolder(context, parent.toString());
            }
        }
        return folderName;
    }

    /**
     * Tries "Download2", "Download3", and so on under parentPath, skipping names held by plain files. The
     * first name that is free or is already a directory is returned. Only a newly created folder
     * is saved as the "download" setting, so later downloads go there. Example: Download2 and
     * Download3 are files and Download4 is absent, so Download4 is created, saved and returned.
     */
    public static String findAvailableDownloadFolder(Context context, String parentPath) {
        // Numbering starts at 2, so the plain name Download is never tried here.
        int i = 2;
        File downloadDirectory = new File(parentPath + "/Download2");
        while (true) {
            // Skip names taken by plain files.
            if (downloadDirectory.exists() && !downloadDirectory.isDirectory()) {
                i++;
                downloadDirectory = new File(parentPath + "/Download" + i);
            } else {
                // The setting goes to the "settings" file that downloadFile reads, so the next
                // downloadFile call resolves this folder directly.
                if (downloadDirectory.exists() == false) {
                    SharedPreferences mPrefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                    mPrefs.edit().putString("download", "Download" + i).apply();
                    downloadDirectory.mkdirs();
                }
                break;
            }
        }
        return downloadDirectory.getName();
    }

    /**
     * Keeps bookmarks as two parallel line files in the app's files directory, names in
     * "bookmarks" and URLs in "bookurl", with line n of one matching line n of the other. A URL
     * already among the first 100 lines of "bookurl" is not added again; otherwise the name and
     * URL are each appended as one line.
     */
    public static void addBookmark(Context context, String name, String url) {
        File names = new File(context.getFilesDir(), "bookmarks");
        File urls = new File(context.getFilesDir(), "bookurl");
        BufferedWriter bufWriter = null;
        BufferedReader bufReader = null;

        try {
            // A missing url file leaves bufReader null; readLine below then throws
            // NullPointerException, which is caught, so a first bookmark skips the duplicate check
            // and goes straight to writing.
            bufReader = new BufferedReader(new FileReader(urls));
        } catch (FileNotFoundException e) {
        }

        String s = null;
        int i = 0;
        int max = 100;

        try {
            // Compares whole lines exactly, so two URLs that differ only by a trailing slash count
            // as different.
            while (((s = bufReader.readLine()) != null) && i < max) {
                if (s.contentEquals(url)) {
                    bufReader.close();
                    return;
                }

                ++i;
            }

            bufReader.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (NullPointerException e) {
        }

        try {
            // FileWriter in append mode creates the file if it is absent and adds to its end, so
            // earlier bookmarks are kept.
            bufWriter = new BufferedWriter(new FileWriter(names, true));
            BufferedWriter bufUrlWriter = new BufferedWriter(new FileWriter(
                    urls, true));
            bufWriter.write(name);
            bufUrlWriter.write(url);
            bufWriter.newLine();
            bufUrlWriter.newLine();
            // Closing flushes the buffered text; when both writes succeed, each file gains exactly
            // one line, so their line counts stay equal.
            bufWriter.close();
            bufUrlWriter.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (NullPointerException e) {
        }
    }
}
