/*
 * Tracks at most one open dialog in a static field; dismissCurrent closes it, logging any
 * exception from dismiss, and always clears the field, as onDismiss also does.
 */
package syvonor.videodownloader.ads;

import android.app.Dialog;
import android.content.DialogInterface;

public class BaseDialog extends Dialog implements DialogInterface.OnDismissListener {

    private static BaseDialog current;

    public static void dismissCurrent() {
        try {
            if (current != null) {
                current.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        current = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        current = null;
    }

    protected BaseDialog() {
        super(null);
    }

}
