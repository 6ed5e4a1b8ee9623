package tv.wifilive.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector2;
import com.galleza.localization.LF;
import com.ralmevel.cloud.android.utils.VideoInfoConverter;
import com.ralmevel.cloud.gui.actor.epg.EPGCardActor;
import com.ralmevel.cloud.gui.actor.epg.EPGCardGroup;
import com.ralmevel.cloud.gui.actor.epg.EPGChannelActor;
import com.ralmevel.cloud.gui.actor.epg.PlayPosterActor;
import com.ralmevel.cloud.gui.actor.reminder.ReminderControllerActor;
import com.ralmevel.cloud.gui.screen.EPGScreen;
import com.ralmevel.cloud.gui.screen.MainScreen;
import com.ralmevel.cloud.utils.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.wifilive.app.AppDriver;

/** The programme guide: the grid loads as the user moves; a programme's card sets a reminder or plays catch-up. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.TV)
public class EpgJobTest extends JobTestBase {

    /** Logs in, opens the TV tile, goes down the channel column to the channel with this LCN and into its programme on air. */
    private void onAirProgramme(long lcn) {
        app = AppDriver.startLoggedIn("demo", server.logIn("demo")).untilScreen(MainScreen.class, 60_000);
        app.click(app.tile("TV")).untilScreen(EPGScreen.class, 15_000).until("a channel", () -> app.highlighted() instanceof EPGChannelActor, 20_000);
        for (int i = 0; i < 12 && ((EPGChannelActor) app.highlighted()).getChannel().er_lcn != lcn; i++) app.down();
        app.until("the programme on air of channel " + lcn, () -> app.actors(EPGCardActor.class).stream().anyMatch(c -> c.isCurrentTime() && c.getChannelLcnID() == lcn), 20_000)
                .right().until("a programme highlighted", () -> app.highlighted() instanceof EPGCardActor, 10_000);
    }

    @Test
    public void nextProgrammeGetsAReminder() {
        onAirProgramme(1);
        long next = app.nextInGuide(true).programme();
        app.ok().until("the reminder control", () -> !app.actors(ReminderControllerActor.class).isEmpty(), 15_000);
        app.focus(app.actors(ReminderControllerActor.class).get(0)).ok()
                .until("the reminder held", () -> server.account("demo").reminders.size() == 1, 10_000);
        assertEquals(next, server.account("demo").reminders.get(0).get("epg_schedule_item_id").getAsLong());
        app.until("the card shows it", () -> app.texts().contains(LF.tr(ReminderControllerActor.class, "cancel")), 10_000);
    }

    @Test
    public void pastProgrammePlaysAsCatchup() {
        onAirProgramme(1);
        app.nextInGuide(false);
        app.ok().until("the card", () -> !app.actors(EPGCardGroup.class).isEmpty(), 15_000)
                .until("the play poster", () -> !app.actors(PlayPosterActor.class).isEmpty(), 15_000);
        app.focus(app.actors(PlayPosterActor.class).get(0)).ok();
        Intent intent = playerStarted();
        assertEquals(VideoInfo.StreamType.CATCHUP, intent.getSerializableExtra(VideoInfoConverter.PARAM_STREAM_TYPE));
        assertTrue(intent.getStringExtra(VideoInfoConverter.PARAM_PATH), intent.getStringExtra(VideoInfoConverter.PARAM_PATH).contains("/catchup/"));
    }

    /** Each of Music Box's programmes (11 to 12 hours) ends past what the guide holds when it is highlighted: Right moves on all the same. */
    @Test
    public void rightMovesOnPastWhatIsLoaded() {
        onAirProgramme(7);
        for (int i = 0; i < 3; i++) {
            long end = ((EPGCardActor) app.highlighted()).getSchedule().start + ((EPGCardActor) app.highlighted()).getSchedule().duration;
            app.nextInGuide(true);
            assertEquals(end, ((EPGCardActor) app.highlighted()).getSchedule().start);
        }
    }

    /**
     * Music Box's programme at 00:00 (the stand-in's plans are in UTC), reached with Left: World News above it has been
     * on since 21:00, so the first Up slides the grid sideways, and Second Channel two up since 22:30. A key press takes
     * three frames: Up, Up come 50 ms apart, while the grid still slides.
     */
    @Test
    public void twoQuickUpsLeaveTheCardTwoChannelsUpOnScreen() {
        onAirProgramme(7);
        do {
            app.nextInGuide(false);
        } while (((EPGCardActor) app.highlighted()).getSchedule().start % 86400 != 0);
        long at = ((EPGCardActor) app.highlighted()).getSchedule().start;
        app.up().up().until("the grid settled", () -> app.highlighted() == null || !app.panning(), 5_000);
        assertTrue("a programme highlighted: " + app.describe(), app.highlighted() instanceof EPGCardActor);
        EPGCardActor card = (EPGCardActor) app.highlighted();
        assertEquals(5, card.getChannelLcnID());
        assertTrue(card.getSchedule().start <= at && at < card.getSchedule().start + card.getSchedule().duration);
        Camera camera = app.stage().getCamera();
        Vector2 p = card.localToStageCoordinates(new Vector2());
        EPGChannelActor column = app.actors(EPGChannelActor.class).get(0);
        float left = column.localToStageCoordinates(new Vector2(column.getWidth(), 0)).x, right = camera.position.x + camera.viewportWidth / 2;
        assertTrue("the card at " + p + " shown between " + left + " and " + right, p.x + card.getWidth() > left && p.x < right
                && p.y >= camera.position.y - camera.viewportHeight / 2 && p.y + card.getHeight() <= camera.position.y + camera.viewportHeight / 2);
    }
}
