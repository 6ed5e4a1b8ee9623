package tv.wifilive.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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

    /** Logs in, opens the TV tile and moves from the channel column into the programme on air. */
    private EPGCardActor onAirProgramme() {
        app = AppDriver.startLoggedIn("demo", server.logIn("demo")).untilScreen(MainScreen.class, 60_000);
        app.click(app.tile("TV")).untilScreen(EPGScreen.class, 15_000)
                .until("the programme on air of the highlighted channel", () -> app.actors(EPGCardActor.class).stream().anyMatch(
                        c -> c.isCurrentTime() && c.getChannelLcnID() == ((EPGChannelActor) app.highlighted()).getChannel().er_lcn), 20_000);
        app.right().until("a programme highlighted", () -> app.highlighted() instanceof EPGCardActor, 10_000);
        return (EPGCardActor) app.highlighted();
    }

    /** The id of the highlighted programme, or -1. */
    private long programme() {
        return app.highlighted() instanceof EPGCardActor ? ((EPGCardActor) app.highlighted()).getSchedule().getID() : -1;
    }


    @Test
    public void nextProgrammeGetsAReminder() {
        long onAir = onAirProgramme().getSchedule().getID();
        app.untilGuideShowsNeighbour(true, 15_000).right().until("the next programme", () -> programme() != onAir && programme() != -1, 10_000)
                .until("the grid settled", () -> !app.panning(), 5_000);
        long next = programme();
        app.ok().until("the reminder control", () -> !app.actors(ReminderControllerActor.class).isEmpty(), 15_000);
        app.focus(app.actors(ReminderControllerActor.class).get(0)).ok()
                .until("the reminder held", () -> server.account("demo").reminders.size() == 1, 10_000);
        assertEquals(next, server.account("demo").reminders.get(0).get("epg_schedule_item_id").getAsLong());
        app.until("the card shows it", () -> app.texts().contains(LF.tr(ReminderControllerActor.class, "cancel")), 10_000);
    }

    @Test
    public void pastProgrammePlaysAsCatchup() {
        long onAir = onAirProgramme().getSchedule().getID();
        app.untilGuideShowsNeighbour(false, 15_000).left().until("the previous programme", () -> programme() != onAir && programme() != -1, 10_000)
                .until("the grid settled", () -> !app.panning(), 5_000);
        app.ok().until("the card", () -> !app.actors(EPGCardGroup.class).isEmpty(), 15_000)
                .until("the play poster", () -> !app.actors(PlayPosterActor.class).isEmpty(), 15_000);
        app.focus(app.actors(PlayPosterActor.class).get(0)).ok();
        Intent intent = playerStarted();
        assertEquals(VideoInfo.StreamType.CATCHUP, intent.getSerializableExtra(VideoInfoConverter.PARAM_STREAM_TYPE));
        assertTrue(intent.getStringExtra(VideoInfoConverter.PARAM_PATH), intent.getStringExtra(VideoInfoConverter.PARAM_PATH).contains("/catchup/"));
    }
}
