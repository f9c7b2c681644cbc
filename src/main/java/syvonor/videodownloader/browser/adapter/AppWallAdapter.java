/*
 * Supplies the tiles of a shortcut grid. setData stores parallel lists of titles, image paths and
 * urls, and getCount reports one more than the title count, so the final position becomes an add
 * tile. getView hands every position to createItemView. That method reuses a convert view only
 * when it is an AppWallLayout with id app_layout, and otherwise inflates test_item or
 * test_item_xl. A tile with an image path loads its icon through loadBitmap, then either shows it
 * as decoded or runs it through scaleToFit and maskToSquare. setData must run before the adapter
 * is attached, because getCount reads titles.
 */
package syvonor.videodownloader.browser.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import syvonor.videodownloader.R;
import syvonor.videodownloader.appwall.AppWallLayout;
import syvonor.videodownloader.browser.activities.MainActivity;
import syvonor.videodownloader.browser.download.BrowserUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AppWallAdapter extends BaseAdapter {
    private Context context;
    private List<String> titles;
    private List<String> imagePaths;
    private List<String> urls;
    private boolean firstItemSeen;
    private boolean normalScreen;

    /**
     * normalScreen true inflates test_item, false inflates test_item_xl.
     */
    public AppWallAdapter(Context ctx, boolean normalScreen) {
        this.context = ctx;
        this.normalScreen = normalScreen;

    }

    /**
     * Child views of one inflated tile, kept as the tile's tag so that a reused tile skips the
     * findViewById lookups.
     */
    class ItemHolder {
        TextView nameText;
        ImageView imageView;
        TextView adText;
    }

    /**
     * Scales uniformly so the longer side becomes half the target side. Width decides for
     * landscape bitmaps, height for square or portrait ones. For a 200x100 bitmap and a width of
     * 120, scale is 60/200 = 0.3, giving 60x30.
     */
    private Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
        int bWidth = bitmap.getWidth();
        int bHeight = bitmap.getHeight();
        int marginHorizontal = (width - bWidth) / 2;
        int marginVertical = (height - bHeight) / 2;

        float scale = 1f;
        if (bWidth > bHeight) {
            scale = (width / 2.0f) / bWidth;
        } else {
            scale = (height / 2.0f) / bHeight;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bWidth, bHeight, matrix, true);

    }

    private Bitmap loadBitmap(String path) {
        Bitmap bitmap = null;
        if (path.startsWith("file")) {
            try {
                String[] paths = path.split("/");
                InputStream is = context.getResources().getAssets()
                        .open(paths[4]);
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                File file = new File(path);
                if (file.exists())
                    bitmap = BitmapFactory.decodeFile(path);
            } catch (Exception e) {
            }
        }
        return bitmap;
    }

    /**
     * Fills a width x height square with the paint color, then draws the bitmap centered on it
     * with SRC_IN. Outside the bitmap's bounds the fill stays; inside them, the bitmap's pixels
     * are kept only where the fill is opaque. A 60x30 bitmap in a 120 square lands at left 30, top
     * 45. A recycled bitmap is skipped, leaving only the fill.
     */
    private Bitmap maskToSquare(Bitmap bitmap, int width, int height) {
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#e0e0e0"));
        paint.setAntiAlias(true);
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawRect(0, 0, width, width, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        if (!bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, (width - bitmap.getWidth()) / 2, (height - bitmap.getHeight()) / 2, paint);
        }
        return output;
    }

    public View createItemView(int position, View convertView, ViewGroup parent) {
        Log.i("devtag-item", "1");
        AppWallLayout itemView = null;
        // A convert view that is not an AppWallLayout makes the cast throw, so itemView stays null
        // and a fresh tile is inflated below.
        try {
            itemView = (AppWallLayout) convertView;
        } catch (Exception e) {
        }
        Log.i("devtag-item", "2");
        if (position == 0) {
            firstItemSeen = true;
        }
        ItemHolder holder = null;
        // A recycled view is reused only when it carries the tile layout id; anything else gets a
        // new holder and a newly inflated layout.
        if (itemView == null || (itemView != null && itemView.getId() != R.id.app_layout)) {
            holder = new ItemHolder();
            if (normalScreen) {
                itemView = (AppWallLayout) LayoutInflater.from(context).inflate(R.layout.test_item, null);
            } else {
                itemView = (AppWallLayout) LayoutInflater.from(context).inflate(R.layout.test_item_xl, null);
            }
            holder.nameText = itemView.findViewById(R
                    .id.appwall_item_name);
            holder.imageView = itemView.findViewById(R.id.appwall_item_image);
            holder.adText = itemView.findViewById(R.id.appwall_item_ad);
            itemView.setTag(holder);
        } else {
            holder = (ItemHolder) itemView.getTag();
        }
        // Every position except the last shows a shortcut. With 5 titles getCount is 6, so
        // positions 0 to 4 are shortcuts and position 5 is the add tile.
        if (position != getCount() - 1) {
            holder.adText.setVisibility(View.GONE);
            itemView.setSwitchEnabled(false);
            itemView.setSwitchMode(3);

            // Text color follows the night-mode flag at bind time, so a change of mode shows only
            // after the tile is bound again.
            if (BrowserUtils.isNightMode()) {
                holder.nameText.setTextColor(context.getResources().getColor(R.color.font_color_night));
            } else {
                holder.nameText.setTextColor(context.getResources().getColor(R.color.font_color));
            }
            holder.nameText.setText(titles.get(position));
            // When image paths are missing or fewer than the titles, the tile falls back to the
            // google drawable.
            if (imagePaths != null && imagePaths.size() > position) {

                // A null decode or a zero-height bitmap also falls back to the google drawable.
                if (loadBitmap(imagePaths.get(position)) != null && loadBitmap(imagePaths.get(position)).getHeight() > 0) {
                    // These five titles show their decoded bitmap unscaled; every other title is
                    // scaled and masked.
                    if (holder.nameText.getText().toString().equals("Google")
                            || holder.nameText.getText().toString().equals("Facebook")
                            || holder.nameText.getText().toString().equals("Twitter")
                            || holder.nameText.getText().toString().equals("YouTube")
                            || holder.nameText.getText().toString().equals("Amazon")) {
                        itemView.setDefaultContent(new BitmapDrawable(loadBitmap(imagePaths.get(position))), titles.get(position));
                    } else {
                        Bitmap bitmap = loadBitmap(imagePaths.get(position));
                        int iconSizeDp = 0;
                        if (MainActivity.useSmallIcons) {    //普通尺寸
                            iconSizeDp = 40;
                        } else {
                            iconSizeDp = 60;

                        }
                        // The dp size is converted to pixels for the device. scaleToFit then
                        // shrinks the icon to half of that square, and maskToSquare centers it on
                        // a filled square of the full size.
                        int iconSize = MainActivity.dpToPx(context, iconSizeDp);
                        bitmap = scaleToFit(bitmap, iconSize, iconSize);
                        bitmap = maskToSquare(bitmap, iconSize, iconSize);
                        itemView.setDefaultContent(new BitmapDrawable(bitmap), titles.get(position));
                    }


                } else {
                    itemView.setDefaultContent(context.getResources().getDrawable(R.drawable.google), titles.get(position));
                }


            } else {
                itemView.setDefaultContent(context.getResources().getDrawable(R.drawable.google), titles.get(position));
            }
        } else {//最后一项为添加图标

            itemView.setSwitchEnabled(false);
            holder.adText.setVisibility(View.GONE);
            itemView.setDefaultContent(context.getResources().getDrawable(R.drawable.add_homepage_item_img), "");
        }
        return itemView;
    }

    /**
     * Keeps the caller's list references, not copies, so changes the caller makes to those lists
     * are seen by the adapter.
     */
    public void setData(List<String> titles, List<String> imagePaths, List<String> urls) {
        this.titles = titles;
        this.imagePaths = imagePaths;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        // The extra count is the trailing add tile, which has no title.
        return titles.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        return titles.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Log.i("devtag-getview", "lalala");
        return createItemView(position, convertView, viewGroup);
    }
}
