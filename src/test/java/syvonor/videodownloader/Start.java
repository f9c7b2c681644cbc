/*
 * Runs the whole app once as a tool rather than as a check: it builds MainActivity, optionally
 * loads an address, renders the window to a PNG file and prints what the current tab shows. It
 * asserts nothing, so it passes whenever it runs without throwing.
 */
package syvonor.videodownloader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import syvonor.videodownloader.browser.activities.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program under Robolectric, the host here: the real App and MainActivity. Loads the
 * address given as -Daddress=..., saves the screen to -Dscreen=... (default screen.png) and prints
 * the current tab's address and title. Run: mvn -q test -Dtest=Start [-Daddress=example.com]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // setup runs create, start and resume, so the views exist before the address bar is used.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String address = System.getProperty("address", "");
        // An empty or missing address property skips loading and captures the start screen.
        if (!address.isEmpty()) {
            android.widget.EditText bar = activity.findViewById(R.id.address_bar);
            bar.setText(address);
            activity.findViewById(R.id.go).performClick();
        }
        // Runs pending main-looper work so the image and printed values reflect the load.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; PNG is lossless, so the quality
        // argument has no effect.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String file = System.getProperty("screen", "screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("address: " + MainActivity.currentWebView.getUrl());
        System.out.println("title: " + MainActivity.currentWebView.getTitle());
        System.out.println("screen: " + file);
    }
}
