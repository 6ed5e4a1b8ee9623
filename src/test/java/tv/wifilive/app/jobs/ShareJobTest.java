/*
 * Covers sharing between a subscriber's devices. The first test plays a channel, opens the player
 * activity from the intent the app started, and sends the channel to a chosen device, then reads
 * the event the test server queued for that device. The other two tests push a share from another
 * device and expect a dialog whose OK starts playback, either of the channel or of a movie at the
 * shared position. closePlayer ends any player activity a test built.
 */
package tv.wifilive.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.galleza.localization.LF;
import com.google.gson.JsonObject;
import com.ralmevel.cloud.android.jwplayer.JWPlayerActivity;
import com.ralmevel.cloud.gui.actor.epg.EPGChannelActor;
import com.ralmevel.cloud.gui.actor.epg.PlayPosterActor;
import com.ralmevel.cloud.gui.screen.EPGScreen;
import com.ralmevel.cloud.gui.screen.MainScreen;
import com.ralmevel.cloud.gui.screen.ShareDeviceScreen;
import com.ralmevel.cloud.managers.ShareDataManager;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import tv.wifilive.app.AppDriver;
import tv.wifilive.app.R;
import tv.wifilive.server.StandInServer;

/** Share: a playing channel sent to another device of the subscriber, and a share from another device received. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.TV)
public class ShareJobTest extends JobTestBase {
    /**
     * Set only by the test that builds the player; closePlayer reads it after each test.
     */
    private ActivityController<JWPlayerActivity> player;

    @After
    public void closePlayer() {
        // Pause, stop and destroy take the activity through the end of its lifecycle; tests that
        // built no player leave the field null.
        if (player != null) player.pause().stop().destroy();
    }

    @Test
    public void playingChannelIsSentToTheChosenDevice() {
        app = AppDriver.startLoggedIn("demo", server.logIn("demo")).untilScreen(MainScreen.class, 60_000);
        app.click(app.tile("TV")).untilScreen(EPGScreen.class, 15_000)
                .until("News 24 in the column", () -> app.actors(EPGChannelActor.class).stream().anyMatch(c -> c.getChannel().id == 2), 20_000);
        // The channel with id 2 is looked up again after the wait, since the column only holds it
        // once it has loaded.
        app.focus(app.actors(EPGChannelActor.class).stream().filter(c -> c.getChannel().id == 2).findFirst().get()).ok()
                .until("the channel card", () -> !app.actors(PlayPosterActor.class).isEmpty(), 15_000);
        app.focus(app.actors(PlayPosterActor.class).get(0));
        // Play does nothing until the card has the stream address; the user presses OK again.
        // The address comes over the network in real time, so the presses are bounded by time, not frames.
        long end = System.currentTimeMillis() + 15_000;
        while (shadowOf(app.launcher.get()).peekNextStartedActivity() == null && System.currentTimeMillis() < end) app.ok().frames(30);
        // Robolectric records the started activity instead of launching it, so the player is built
        // by hand from the same intent.
        player = Robolectric.buildActivity(JWPlayerActivity.class, playerStarted()).setup();

        // Clicking the player's share button must bring the app back to its device list.
        player.get().findViewById(R.id.buttonShare).performClick();
        app.untilScreen(ShareDeviceScreen.class, 15_000).until("the other devices", () -> app.texts().contains("Living room STB"), 15_000);
        assertTrue(app.describe(), app.texts().contains("Dana's phone"));
        // Exactly two other devices must be offered.
        assertEquals(app.describe(), 2, app.actors(com.ralmevel.cloud.gui.actor.share.ShareDeviceActor.class).size());

        // One event queued under the chosen device's id is awaited; its payload carries the kind
        // of stream and the asset.
        app.focus(app.tile("Living room STB")).ok().until("the share at the back end", () -> server.eventsFor("stb-living-room").size() == 1, 15_000);
        JsonObject payload = server.eventsFor("stb-living-room").get(0).getAsJsonObject("payload");
        assertEquals("live", payload.get("type").getAsString());
        assertEquals(2, payload.get("asset_id").getAsLong());
    }

    @Test
    public void shareFromAnotherDeviceOpensWithOk() {
        String token = server.logIn("demo");
        app = AppDriver.startLoggedIn("demo", token).untilScreen(MainScreen.class, 60_000);
        // The share is sent only once the main screen is up, so the app is running when it
        // arrives.
        server.share("stb-living-room", token, "live", 2, 0);

        app.until("the share message", () -> app.dialog() != null, 15_000);
        AlertDialog box = app.dialog();
        // The dialog title comes from the localised share_event text.
        assertEquals(LF.tr(ShareDataManager.class, "share_event", "title"), shadowOf(box).getTitle().toString());
        assertEquals("Living room STB shared News 24", shadowOf(box).getMessage().toString());
        box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(2, playerStarted().getLongExtra("channel_er_lcn", -1));
        List<StandInServer.Device> devices = server.account("demo").devices;
        // The last device in the account's list must have its first event marked read once OK has
        // been pressed.
        assertTrue(devices.get(devices.size() - 1).events.get(0).has("read"));
    }

    @Test
    public void aSharedMovieWithoutBookmarkStartsAtTheSharedPosition() {
        String token = server.logIn("demo");
        app = AppDriver.startLoggedIn("demo", token).untilScreen(MainScreen.class, 60_000);
        // No bookmark is seeded for 202 here, so the start position can only come from the 1200
        // carried by the share.
        server.share("stb-living-room", token, "vod", 202, 1200);
        app.until("the share message", () -> app.dialog() != null, 15_000);
        app.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1200, playerStarted().getLongExtra("current_play_time", -1));
    }
}
