/*
 * Robolectric checks of the two dialog classes and of every layout resource. Each dialog is shown
 * over MainActivity; its bottom_close button must call the given listener while leaving the dialog
 * open, and bottom_cancel must dismiss it, with the confirmed list recording which listener ran
 * and in what order. The night test switches on BrowserUtils' night mode and expects the night
 * text color. The last test inflates every R.layout entry and reports each one that throws.
 */
package syvonor.videodownloader;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import syvonor.videodownloader.browser.Dialog.ConfirmDeleteDialog;
import syvonor.videodownloader.browser.Dialog.TextDialog;
import syvonor.videodownloader.browser.download.BrowserUtils;

public class DialogsTest extends BrowserTestBase {

    private final List<String> confirmed = new ArrayList<String>();

    @Test
    public void confirmCallsTheCallerAndCancelDismisses() {
        startMain();
        // The two-argument form puts its text in center_text; the three-argument form takes the
        // message first, shown in content_text, then the title for center_text, while TextDialog's
        // text goes to content_text.
        Dialog titleOnly = new ConfirmDeleteDialog(main, "Delete 3 items?", v -> confirmed.add("delete"));
        Dialog withMessage = new ConfirmDeleteDialog(main, "All history goes", "Clear history",
                v -> confirmed.add("clear"));
        Dialog text = new TextDialog(main, "Set as default browser?", v -> confirmed.add("text"));
        for (Dialog dialog : asList(titleOnly, withMessage, text)) {
            dialog.show();
            idle();
            assertEquals(main.getColor(R.color.screen_text), textColor(dialog));
            click(dialog.getWindow().getDecorView(), R.id.bottom_close);
            // Confirming runs the listener but does not dismiss the dialog; only cancel closes it.
            assertTrue(dialog.isShowing());
            click(dialog.getWindow().getDecorView(), R.id.bottom_cancel);
            assertFalse(dialog.isShowing());
        }
        assertEquals(asList("delete", "clear", "text"), confirmed);
        assertEquals("Delete 3 items?", text(titleOnly, R.id.center_text));
        assertEquals("Clear history", text(withMessage, R.id.center_text));
        assertEquals("All history goes", text(withMessage, R.id.content_text));
        assertEquals("Set as default browser?", text(text, R.id.content_text));
    }

    @Test
    public void nightModeDialogsUseNightLayouts() {
        startMain();
        // Night mode is switched on before the dialogs are built, and both must then color the
        // cancel text with screen_text_night; null listeners are passed because only showing is
        // checked.
        BrowserUtils.setNightMode(true);
        for (Dialog dialog : asList(new ConfirmDeleteDialog(main, "Delete?", null),
                new TextDialog(main, "Sure?", null))) {
            dialog.show();
            idle();
            assertEquals(main.getColor(R.color.screen_text_night), textColor(dialog));
        }
    }

    @Test
    public void everyLayoutInflatesInTheMainScreen() throws IllegalAccessException {
        startMain();
        LayoutInflater inflater = LayoutInflater.from(main);
        List<String> failed = new ArrayList<String>();
        for (Field field : R.layout.class.getFields()) {
            try {
                // A fresh FrameLayout as parent with attachToRoot false supplies layout params for
                // the root without adding the view anywhere.
                inflater.inflate(field.getInt(null), new FrameLayout(main), false);
            } catch (RuntimeException e) {
                failed.add(field.getName() + ": " + e);
            }
        }
        // Guards against the reflection finding no fields, which would let the empty failure list
        // pass trivially.
        assertTrue(R.layout.class.getFields().length > 40);
        assertEquals(Collections.emptyList(), failed);
    }

    private static int textColor(Dialog dialog) {
        // The cancel button's text color stands for the dialog's day or night look in both color
        // checks.
        return ((TextView) dialog.findViewById(R.id.bottom_cancel)).getCurrentTextColor();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
