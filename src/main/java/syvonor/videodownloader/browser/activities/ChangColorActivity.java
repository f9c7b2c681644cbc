/*
 * Theme-style picker. A grid shows six named built-in styles, plus custom entries, through
 * ColorAdapter and marks the stored style, with nothing marked in night mode. Tapping an entry
 * leaves night mode, stores the grid position as the style and repaints the title bar. The edit
 * button toggles the adapter's delete mode. For request codes 1 and 2, onActivityResult turns the
 * returned URI into a file path, appends it to the stored style list and adds a custom entry to
 * the grid.
 */
package syvonor.videodownloader.browser.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import syvonor.videodownloader.R;
import syvonor.videodownloader.browser.adapter.ColorAdapter;
import syvonor.videodownloader.browser.download.BrowserUtils;

import java.util.ArrayList;
import java.util.List;

public class ChangColorActivity extends Activity {
    private ImageView backButton, editButton;
    private GridView colorGrid;
    private List<String> colorNames;
    private ColorAdapter colorAdapter;
    private RelativeLayout titleLayout;

    /**
     * A URI with no scheme or the file scheme yields its path. A content URI yields the MediaStore
     * DATA column of the first row. The result is null for a null URI, other schemes, no rows or a
     * missing column. The cursor is closed whenever it is non-null.
     */
    public String getPathFromUri(Uri uri) {
        String path = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null) {
                path = uri.getPath();
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                path = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(proj[0]);
                        if (columnIndex > -1) {
                            path = cursor.getString(columnIndex);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return path;
    }

    public void initView() {
        // There are four layouts, chosen by night mode and MainActivity.isNormalScreen. initView
        // also runs again after leaving night mode, which inflates fresh views and builds a new
        // adapter.
        if (BrowserUtils.isNightMode()) {
            if (MainActivity.isNormalScreen) {
                setContentView(R.layout.change_color_activity_night);
            } else {
                setContentView(R.layout.change_color_activity_night_large);

            }
        } else {

            if (MainActivity.isNormalScreen) {
                setContentView(R.layout.change_color_activity);
            } else {
                setContentView(R.layout.change_color_activity_large);

            }

        }

        titleLayout = findViewById(R.id.title_layout);
        colorGrid = findViewById(R.id.gridview);
        editButton = findViewById(R.id.title_edit);
        editButton.setOnClickListener(new EditClickListener());
        colorGrid.setOnItemClickListener(new ColorItemClickListener());
        backButton = findViewById(R.id.title_back);
        backButton.setOnClickListener(new BackClickListener());

        // The names must exist before the adapter is built, because the adapter is given this
        // list.
        initColorNames();
        initColorAdapter();
    }

    /**
     * The grid position of a name becomes the stored style, so this order fixes style indices 0 to
     * 5. Custom entries follow from index 6 on.
     */
    public void initColorNames() {
        colorNames = new ArrayList<>();
        colorNames.add("Blue");
        colorNames.add("Black");
        colorNames.add("Green");
        colorNames.add("Pink");
        colorNames.add("Orange");
        colorNames.add("Cyan");
    }

    public void initColorAdapter() {
        // -1 is used in night mode so that no entry appears selected.
        int colorIndex = BrowserUtils.isNightMode() ? -1 : BrowserUtils.getStyle();
        BrowserUtils.applyThemeBackground(titleLayout);
        colorAdapter = new ColorAdapter(this, colorNames, colorIndex, true);
        colorGrid.setAdapter(colorAdapter);

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }

    }

    class EditClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            colorAdapter.toggleDeleteMode();

            colorAdapter.notifyDataSetChanged();

        }

    }

    class ColorItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // initView replaces titleLayout and colorAdapter, so the lines below act on the newly
            // built views.
            if (BrowserUtils.isNightMode()) {
                BrowserUtils.setNightMode(false);
                initView();
            }
            // The grid position is stored directly, so a custom entry stores an index of 6 or
            // more.
            BrowserUtils.setStyle(position);
            BrowserUtils.applyThemeBackground(titleLayout);
            colorAdapter.setSelectedPosition(position);
            colorAdapter.notifyDataSetChanged();

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 1:
                //需要按下选取按钮才会有返回值
                if (data != null) {
                    List<String> paths = new ArrayList<>();

                    Uri uri = data.getData();

                    String path = getPathFromUri(uri);
                    // loadStyleList fills paths with the stored entries first, so the new path is
                    // appended and saved with them. A URI that gives no path adds nothing.
                    if (path == null) {
                        break;
                    }
                    BrowserUtils.loadStyleList(paths);
                    paths.add(path);

                    BrowserUtils.saveStyleList(paths);
                    // With the six built-in names the first custom label gets suffix 1 (6 - 5),
                    // and the next gets suffix 2.
                    colorNames.add("自定义" + (colorNames.size() - 5));
                    colorAdapter.notifyDataSetChanged();

                    Log.i("changle-uri", "" + uri);

                }
                break;
            // Handles the result the same way as case 1, differing only in the log tag.
            case 2:
                //需要按下选取按钮才会有返回值
                if (data != null) {
                    List<String> paths = new ArrayList<>();

                    Uri uri = data.getData();

                    String path = getPathFromUri(uri);
                    if (path == null) {
                        break;
                    }
                    BrowserUtils.loadStyleList(paths);
                    paths.add(path);

                    BrowserUtils.saveStyleList(paths);
                    colorNames.add("自定义" + (colorNames.size() - 5));
                    colorAdapter.notifyDataSetChanged();

                    Log.i("changle-uri2", "" + uri);

                }
                break;

        }
    }
}
