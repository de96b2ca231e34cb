/*
 * Uses Robolectric's clock to check that DebouncedClickListener passes a first click and drops one
 * that comes INTERVAL_MS - 1 ms later.
 */
package cn.galridor.common.util;

import static org.junit.Assert.assertEquals;

import android.view.View;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class DebouncedClickListenerTest {
    private int clicks;

    @Test
    public void repeatWithinWindowIsDroppedLaterOnePasses() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setOnClickListener(new DebouncedClickListener(v -> clicks++));
        view.performClick();
        ShadowSystemClock.advanceBy(Duration.ofMillis(DebouncedClickListener.INTERVAL_MS - 1));
        view.performClick();
        assertEquals(1, clicks);
        // The third click comes exactly INTERVAL_MS after the first but 1 ms after the dropped one
        // and passes, so the window runs from the last click let through.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        view.performClick();
        assertEquals(2, clicks);
    }
}
