/*
 * Shows one app-wall item in a dialog with its image, name and details, plus two buttons. Every
 * dialog opened through show() is remembered in a static field, so that the button listeners can
 * close it with dismissCurrent(). Any dismissal clears that field through onDismiss. When the
 * dialog starts, onStart sizes its window to a fraction of the screen width. The fraction is
 * picked from the screen's width in inches and the current orientation.
 */
package syvonor.videodownloader.appwall.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import syvonor.videodownloader.R;
import syvonor.videodownloader.appwall.AppWallItem;
import syvonor.videodownloader.appwall.AppWallManager;
import syvonor.videodownloader.appwall.GiftLauncher;
import syvonor.videodownloader.appwall.image.ImageLoader;
import syvonor.videodownloader.appwall.util.AppStoreLauncher;

public class AppWallDialog extends Dialog implements DialogInterface.OnDismissListener {


    /**
     * Holds the dialog last opened by show(). It is set to null by dismissCurrent() and by
     * onDismiss, so it is null whenever no such dialog is open.
     */
    private static AppWallDialog currentDialog;

    /**
     * The layout is inflated with no parent and filled from the item. Button1 only closes the
     * dialog and opens the gift screen. Button2 does the same and then also tries the app store.
     */
    public AppWallDialog(Context context, AppWallItem item) {
        super(context, R.style.appwall_custom_dialog);
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.dialog_appwall, null);
        ImageView imageView = view.findViewById(R.id.appwall_image);
        ImageLoader.load(imageView, item.getImageUrl());

        TextView detailsView = view.findViewById(R.id.appwall_details);
        TextView dlgTitle = view.findViewById(R.id.appwall_name);
        dlgTitle.setText(item.getName());
        detailsView.setText(item.getDetails());

        view.findViewById(R.id.appwall_dialog_button1).setOnClickListener(new DismissClickListener(context));
        view.findViewById(R.id.appwall_dialog_button2).setOnClickListener(new InstallClickListener(context, item));
        setContentView(view);
        // The dialog listens to its own dismissal, so closing it in any way, not only through the
        // buttons, clears currentDialog.
        setOnDismissListener(this);
    }

    /**
     * Does nothing when no dialog is held. dismiss() already reaches onDismiss, which nulls the
     * field, and the explicit null below leaves the same result.
     */
    public static void dismissCurrent() {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    /**
     * A null context is ignored, and no dialog is created or shown.
     */
    public static void show(Context context, AppWallItem item) {
        if (context != null) {
            currentDialog = new AppWallDialog(context, item);
            currentDialog.show();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        currentDialog = null;
    }

    @Override
    protected void onStart() {
        super.onStart();

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Both operands are ints, so the inch count is a whole number. For example, 1080 px / 420
        // dpi gives 2, which becomes 2.0f and falls in the first band below.
        float widthInches = (float) (dm.widthPixels / dm.densityDpi);
        float fwidth = 0.7f;
        int screenwidth = dm.widthPixels;

        // check if are we in landscape mode ?
        boolean isLandscape;
        // Each band below gives landscape a smaller fraction than portrait, because the landscape
        // screen is wider in pixels.
        int orientation = getContext().getResources().getConfiguration().orientation;
        isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);

        // Scale the width
        if (widthInches <= 2.0f) {
            fwidth = isLandscape ? 0.7f : 0.9f;
        } else if (widthInches <= 2.25f) {
            fwidth = isLandscape ? 0.68f : 0.88f;
        } else if (widthInches <= 3.75f) {
            fwidth = isLandscape ? 0.62f : 0.8f;
        } else if (widthInches <= 4.80f) {
            fwidth = isLandscape ? 0.6f : 0.7f;
        } else {
            fwidth = isLandscape ? 0.5f : 0.6f;
        }

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // For example, a 1080 px portrait screen in the first band gets 0.9 * 1080 = 972 px. The
        // height then follows the content.
        params.width = (int) (fwidth * screenwidth);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        params.horizontalMargin = 0.0f;
        params.dimAmount = 0.3f;

        getWindow().setAttributes(params);
    }

    /**
     * Closes the dialog and opens the gift screen before going to the store. The click is reported
     * to AppWallManager only when AppStoreLauncher.launch returns true.
     */
    class InstallClickListener implements View.OnClickListener {

        final Context context;
        final AppWallItem item;

        InstallClickListener(Context context, AppWallItem item) {
            this.context = context;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            AppWallDialog.dismissCurrent();
            GiftLauncher.launchGiftScreen(context);
            if (AppStoreLauncher.launch(context, item)) {
                AppWallManager.getInstance().onItemClicked(item.getId());
            }
        }
    }

    /**
     * Handles the close button: it shuts the held dialog and still opens the gift screen.
     */
    class DismissClickListener implements View.OnClickListener {

        final Context context;

        DismissClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            AppWallDialog.dismissCurrent();
            GiftLauncher.launchGiftScreen(context);
        }
    }
}
