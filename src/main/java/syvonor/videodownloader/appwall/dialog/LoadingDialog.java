/*
 * A dialog styled with appwall_custom_dialog whose whole content is the dialog_appwall_loading
 * layout; the content is set in the constructor, so it is in place before the first show.
 */
package syvonor.videodownloader.appwall.dialog;

import android.app.Dialog;
import android.content.Context;

import syvonor.videodownloader.R;

/**
 * A small dialog with the AppWallProgressView pulse, shown while the gift screen is on its way.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.appwall_custom_dialog);
        setContentView(R.layout.dialog_appwall_loading);
    }
}
