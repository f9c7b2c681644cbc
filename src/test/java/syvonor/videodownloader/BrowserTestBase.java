/*
 * Shared Robolectric scaffolding for the UI tests: startMain builds and sets up MainActivity and
 * keeps it in main for the other helpers. Every action helper ends by idling the main looper, so
 * posted work such as popups, toasts and list refreshes has run before a test asserts. menu and
 * type read main, so startMain must be called before them.
 */
package syvonor.videodownloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import syvonor.videodownloader.browser.activities.MainActivity;

/**
 * Shared steps: the real App (Robolectric starts it from the manifest) and MainActivity, as the
 * program joins them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BrowserTestBase {

    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    protected MainActivity startMain() {
        // setup drives the activity through create, start, resume and visible, so its views are
        // shown before any helper touches them.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
        return main;
    }

    protected static void idle() {
        // Runs the tasks now due on the main looper, so work posted by a click or a callback takes
        // effect before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** Opens the menu panel and taps one of its entries. */
    protected void menu(int id) {
        // nav_menu is tapped only while the panel is not visible, so consecutive menu calls do not
        // tap it again.
        if (main.findViewById(R.id.menu_panel).getVisibility() != View.VISIBLE) {
            click(main, R.id.nav_menu);
        }
        click(main, id);
    }

    /** Types into the address bar and presses go. */
    protected void type(String input) {
        ((EditText) main.findViewById(R.id.address_bar)).setText(input);
        click(main, R.id.go);
    }

    protected static android.widget.PopupWindow latestPopup() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    protected static <T extends Activity> T startActivity(Class<T> type) {
        // Builds the activity directly, without an intent sent from main, and idles so its
        // start-up work has run.
        T activity = Robolectric.buildActivity(type).setup().get();
        idle();
        return activity;
    }
}
