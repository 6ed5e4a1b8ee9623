/*
 * Drives the TV app under Robolectric to check what pressing OK on a YouTube video tile starts.
 * Both tests share playStudioTour, which logs in as "demo", searches for "studio", presses OK on
 * the one channel tile found and returns the started intent. The second test first registers an
 * https browser and turns on activity checking, so the same steps must give a browser intent.
 */
package tv.wifilive.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.ralmevel.cloud.gui.actor.channels.ChannelActor;
import com.ralmevel.cloud.gui.actor.common.InputActor;
import com.ralmevel.cloud.gui.screen.MainScreen;
import com.ralmevel.cloud.gui.screen.SearchScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import tv.wifilive.app.AppDriver;

/** YouTube: a tile of an asset whose stream is a YouTube video starts the YouTube app for it, or the browser. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.TV)
public class YouTubeJobTest extends JobTestBase {

    /** Finds the studio tour (a YouTube video asset) by search and presses OK on its tile; returns the started intent. */
    private Intent playStudioTour() {
        app = AppDriver.startLoggedIn("demo", server.logIn("demo"));
        app.untilScreen(MainScreen.class, 60_000).until("the showcase tiles", () -> app.texts().contains("Search"), 30_000);
        app.focus(app.tile("Search")).ok().untilScreen(SearchScreen.class, 15_000);
        app.focus(app.actors(InputActor.class).get(0)).key(KeyEvent.KEYCODE_ENTER).type("studio\n");
        // The wait ends only when exactly one ChannelActor is shown, so no match or several
        // matches both time out here.
        app.until("the YouTube tile", () -> app.actors(ChannelActor.class).size() == 1, 15_000);
        ChannelActor youTube = app.actors(ChannelActor.class).get(0);
        // Checks that the single match is channel 503 before pressing it, so a wrong match fails
        // here rather than in the intent checks.
        assertEquals(503, youTube.getChannel().id);
        // peekNextStartedActivity leaves the intent queued, so the wait does not consume it;
        // getNextStartedActivity on the next line then takes it.
        app.focus(youTube).ok().until("an activity started", () -> shadowOf(app.launcher.get()).peekNextStartedActivity() != null, 15_000);
        return shadowOf(app.launcher.get()).getNextStartedActivity();
    }

    @Test
    public void aYouTubeVideoTileStartsTheYouTubeAppWithTheVideo() {
        Intent intent = playStudioTour();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.google.android.youtube", intent.getPackage());
        assertEquals("yt-v1", intent.getData().getQueryParameter("v"));
    }

    @Test
    public void withoutTheYouTubeAppTheBrowserOpensTheVideo() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        pm.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, web);
        // With checking on, Robolectric's startActivity throws when no activity resolves an
        // intent, so only intents matching the browser filter above can start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        Intent intent = playStudioTour();
        // A null package leaves the choice of activity to the https data, which the filter
        // registered above matches.
        assertNull(intent.getPackage());
        assertEquals("https://youtube.com/watch?v=yt-v1", intent.getData().toString());
    }
}
