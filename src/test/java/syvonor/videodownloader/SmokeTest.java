package syvonor.videodownloader;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import syvonor.videodownloader.browser.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(5, MainActivity.homeUrls.size());
    }
}
