/*
 * Drives the exit path of the main activity through RateDialog: a back press on the home screen,
 * or the exit menu item, shows the dialog instead of finishing. The action chosen in the dialog
 * decides whether the activity finishes and whether the dialog is ever offered again. Each test
 * starts main, triggers exit, fetches the showing dialog's views with offered() and clicks them,
 * and nextStarted() reads what the application launched. A dialog that is not offered again is
 * detected by the latest dialog staying the same object after a later exit.
 */
package syvonor.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import syvonor.videodownloader.ads.RateDialog;
import syvonor.videodownloader.ads.RateSettings;

public class ExitTest extends BrowserTestBase {

    @Test
    public void backOnHomeOffersRatingWithoutAdAndFiveStarsOpenTheStore() {
        startMain();
        main.onBackPressed();
        idle();
        View dialog = offered();
        // The back press alone must not finish; the activity waits for a choice in the dialog.
        assertFalse(main.isFinishing());
        // With the ad container gone the dialog shows only its rating part.
        assertEquals(View.GONE, dialog.findViewById(R.id.adv_container_layout).getVisibility());

        // Star indices count from 0, so star_4 selects five stars, the top rating, which leaves
        // for the store and finishes main.
        click(dialog, R.id.adv_rate_star_4);
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // No store app here: the web page of the listing.
        assertEquals("https://play.google.com/store/apps/details?id=syvonor.videodownloader", store.getDataString());
        assertTrue(main.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // After a top rating the offer is not repeated: a fresh main finishes on back and no new
        // dialog replaces the one kept here.
        Dialog rated = ShadowDialog.getLatestDialog();
        startMain().onBackPressed();
        idle();
        assertTrue(main.isFinishing());
        assertSame(rated, ShadowDialog.getLatestDialog());
    }

    @Test
    public void fewStarsShowTheTipAndKeepTheDialog() {
        startMain();
        main.onBackPressed();
        idle();
        View dialog = offered();
        click(dialog, R.id.adv_rate_star_1);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.adv_rate_star_tip).getVisibility());
        LinearLayout stars = dialog.findViewById(R.id.adv_rate_star_container);
        // Stars are selected up to and including the clicked index: clicking index 1 selects
        // children 0 and 1 and leaves the rest clear.
        for (int i = 0; i < stars.getChildCount(); i++) {
            assertEquals("star " + i, i <= 1, stars.getChildAt(i).isSelected());
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(main.isFinishing());
        // A low rating starts nothing and leaves main running.
        assertNull(nextStarted());
    }

    @Test
    public void exitFinishesAndNoMoreTipsIsRememberedAcrossRestarts() {
        startMain();
        main.onBackPressed();
        idle();
        // Exiting without the box ticked finishes main but keeps the offer for the next exit.
        click(offered(), R.id.adv_rate_exit);
        assertTrue(main.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Without the box ticked the next exit (from the menu) asks again.
        startMain();
        menu(R.id.menu_exit);
        View dialog = offered();
        assertFalse(main.isFinishing());
        // Ticking the checkbox before exit is what stores the no-more-tips choice.
        click(dialog, R.id.adv_rate_checkbox);
        click(dialog, R.id.adv_rate_exit);
        assertTrue(main.isFinishing());

        Dialog last = ShadowDialog.getLatestDialog();
        // Re-initialising RateSettings from the application reads the choice back as a restart
        // would; the exit after it then finishes with no new dialog.
        RateSettings.getInstance().init(RuntimeEnvironment.getApplication());
        startMain().onBackPressed();
        idle();
        assertTrue(main.isFinishing());
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    /** The rate dialog now showing, as its view tree. */
    private static View offered() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateDialog);
        assertTrue(dialog.isShowing());
        // The decor view is returned so findViewById reaches every view in the dialog's window.
        return dialog.getWindow().getDecorView();
    }

    private static Intent nextStarted() {
        // Takes the next started intent off the application's shadow, so each call consumes one;
        // null once none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
