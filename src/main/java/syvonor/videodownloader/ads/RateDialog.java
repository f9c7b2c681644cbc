/*
 * Shows a five-star rating dialog that can also host a banner ad view, and keeps the shown
 * instance in a static field so dismissCurrent can close it from anywhere. Tapping one of the
 * first three stars lights the stars up to it and shows a tip, keeping the dialog open. Tapping a
 * higher star opens the store page, closes the dialog and runs onFinish. The exit button may
 * record the do-not-show-again choice, then either passes onFinish to an exit interstitial or runs
 * it directly.
 */
package syvonor.videodownloader.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import syvonor.videodownloader.R;

import com.google.android.gms.ads.AdView;

/**
 * 5星引导/评论对话框
 */
public class RateDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    /**
     * The dialog last opened by openRateDialog; cleared by onDismiss and by dismissCurrent.
     */
    private static RateDialog currentDialog;

    public static boolean enabled = true;
    /**
     * When false, the constructor makes the checkbox and its label invisible, so the exit button
     * never turns off rate prompts through it.
     */
    public static boolean showCheckBox = true;

    private CheckBox checkBox;
    private Activity activity;
    private LinearLayout starContainer;
    private View tipView;
    private Runnable onFinish;

    public RateDialog(Context context, AdView adView, Runnable onFinish) {
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
        // This cast requires an Activity context; any other context throws ClassCastException
        // here. The activity is used later to show the exit interstitial.
        activity = (Activity) context;
        this.onFinish = onFinish;
        // A transparent window background means only the layout's own drawing shows, not the
        // theme's dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.adv_rate_dialog);
        starContainer = findViewById(R.id.adv_rate_star_container);
        // Every child of the star container gets this listener; onClick maps each star id to its
        // position, 0 to 4.
        for (int i = 0; i < starContainer.getChildCount(); i++) {
            starContainer.getChildAt(i).setOnClickListener(this);
        }

        tipView = findViewById(R.id.adv_rate_star_tip);
        checkBox = findViewById(R.id.adv_rate_checkbox);

        if (!showCheckBox) {
            checkBox.setVisibility(View.INVISIBLE);
            findViewById(R.id.adv_rate_no_more_tips).setVisibility(View.INVISIBLE);
        }

        // The ad goes into the inner container, and the outer container is made visible only when
        // an ad view is supplied; otherwise it keeps its layout visibility.
        if (adView != null) {
            LinearLayout adContainer = findViewById(R.id.adv_container_layout);
            ((LinearLayout) adContainer.findViewById(R.id.adv_container_layout_1)).addView(adView);
            adContainer.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.adv_rate_exit).setOnClickListener(this);
        // Registering itself lets onDismiss clear currentDialog however the dialog closes, not
        // only through dismissCurrent.
        setOnDismissListener(this);
    }

    public static void dismissCurrent() {
        try {
            if (currentDialog != null) {
                currentDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        currentDialog = null;
    }

    private void onStarSelected(int position) {
        // Any star tap turns off future rate prompts, even a low rating that leaves the dialog
        // open.
        RateSettings.getInstance().setShowRate(false);
        // Example: tapping the second star (position 1) selects stars 0 and 1, deselects 2 to 4
        // and shows the tip. Position 3 or 4 goes to the store instead.
        if (position < 3) {
            //smaller than 3 star,show tips
            for (int i = 0; i < starContainer.getChildCount(); i++) {
                starContainer.getChildAt(i).setSelected(i <= position);
            }
            tipView.setVisibility(View.VISIBLE);
        } else {
            openStore(getContext());
            dismissCurrent();
            onFinish.run();
        }
    }

    public static void openRateDialog(Activity activity, AdView adView, Runnable onFinish) {
        // No dialog is created for a missing or finishing activity, and onFinish is not called in
        // that case.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        currentDialog = new RateDialog(activity, adView, onFinish);
        currentDialog.show();
    }

    private void openStore(Context context) {
        // Uses the market scheme when the store package is installed; otherwise opens the store's
        // web page in a new task.
        PackageInfo info = findVendingPackage(context);
        if (info != null) {
            // store found
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                    + context.getPackageName())));
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play"
                    + ".google" +
                    ".com" +
                    "/store/apps/details?id=" + context.getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private PackageInfo findVendingPackage(Context context) {
        PackageInfo pi = null;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that is
            // turned into a null return.
            pi = context.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (PackageManager.NameNotFoundException e) {
            // not found
        }
        return pi;
    }


    @Override
    public void onClick(View v) {
        int resId = v.getId();

        if (R.id.adv_rate_star_0 == resId) {
            onStarSelected(0);
        } else if (R.id.adv_rate_star_1 == resId) {
            onStarSelected(1);
        } else if (R.id.adv_rate_star_2 == resId) {
            onStarSelected(2);
        } else if (R.id.adv_rate_star_3 == resId) {
            onStarSelected(3);
        } else if (R.id.adv_rate_star_4 == resId) {
            onStarSelected(4);
        } else if (R.id.adv_rate_exit == resId) {
            // Exit closes the dialog first, then applies the checkbox, then decides how onFinish
            // runs.
            dismissCurrent();
            if (checkBox.isChecked()) {
                RateSettings.getInstance().setShowRate(false);
            }
            // onFinish runs here only when exit ads are off or showInterstitial returns false;
            // otherwise it is handed to showInterstitial.
            if (!BrowserSdk.getInstance().getConfig().isExitAdEnabled()
                    || !BrowserSdk.getInstance().showInterstitial(activity, onFinish, true)) {
                onFinish.run();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        currentDialog = null;
    }
}
