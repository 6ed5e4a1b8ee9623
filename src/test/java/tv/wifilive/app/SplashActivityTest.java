/*
 * Checks that the splash activity, running under the app's own App class, starts AndroidLauncher
 * and then finishes once its delay has passed. It waits in real time because the delay runs on a
 * separate thread, then drains the main looper before checking which activity was started.
 */
package tv.wifilive.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ralmevel.cloud.android.AndroidLauncher;
import com.ralmevel.cloud.android.App;
import com.ralmevel.cloud.android.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start job, first half: the launcher activity shows the splash, then opens AndroidLauncher and closes. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashOpensLauncherAfterItsDelayAndFinishes() throws InterruptedException {
        // Confirms that Robolectric built the app's own App class as the application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertFalse(splash.isFinishing());

        // The splash waits on a plain thread (3 s of real time).
        long end = System.currentTimeMillis() + 10_000;
        // Checks every 50 ms for up to 10 s. If the splash never finishes, the loop gives up and
        // the assertions below fail instead of hanging.
        while (!splash.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // Runs any tasks waiting on the main looper before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(AndroidLauncher.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
