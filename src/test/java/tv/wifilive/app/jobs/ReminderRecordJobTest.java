/*
 * Exercises reminders and network recordings end to end against the test server. Reminders are
 * seeded on the server before login, while recordings are created through the EPG. Both are then
 * removed from their lists in Settings, and the server's account state is checked after each
 * removal. menu and reminder throw an AssertionError that carries the driver's description of the
 * screen instead of returning null, so a missing entry reports what was on display. A third test
 * logs in as another account and checks that Settings has no record entry.
 */
package tv.wifilive.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galleza.localization.LF;
import com.ralmevel.cloud.android.utils.VideoInfoConverter;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.epg.EPGCardActor;
import com.ralmevel.cloud.gui.actor.epg.EPGChannelActor;
import com.ralmevel.cloud.gui.actor.epg.PlayPosterActor;
import com.ralmevel.cloud.gui.actor.record.RecordActor;
import com.ralmevel.cloud.gui.actor.record.RecordCardActor;
import com.ralmevel.cloud.gui.actor.record.RecordControllerActor;
import com.ralmevel.cloud.gui.actor.reminder.ReminderActor;
import com.ralmevel.cloud.gui.actor.reminder.ReminderCardActor;
import com.ralmevel.cloud.gui.screen.EPGScreen;
import com.ralmevel.cloud.gui.screen.MainScreen;
import com.ralmevel.cloud.gui.screen.RecordScreen;
import com.ralmevel.cloud.gui.screen.ReminderScreen;
import com.ralmevel.cloud.gui.screen.SettingScreen;
import com.ralmevel.cloud.utils.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.wifilive.app.AppDriver;

/** Reminders (the main screen's reminder tile, the reminder list) and network recordings (EPG card, Settings, list). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.TV)
public class ReminderRecordJobTest extends JobTestBase {

    private AppDriver logIn(String user) {
        // Waits up to 60 seconds for the main screen and stores the driver in app, which the
        // helpers below read.
        return app = AppDriver.startLoggedIn(user, server.logIn(user)).untilScreen(MainScreen.class, 60_000);
    }


    private MenuActor menu(String text) {
        // Matches the header text exactly, so callers pass the localised string through LF.tr
        // rather than a literal.
        for (MenuActor m : app.actors(MenuActor.class)) if (text.equals(m.getHeaderText())) return m;
        throw new AssertionError("no " + text + " on " + app.describe());
    }

    @Test
    public void reminderOnAirTakesTheTvTileAndIsRemovedFromItsList() {
        // Emptying the start showcase and seeding reminders before login lets the reminder tile
        // take the place the TV tile would have, as the assertion on the tv text then checks.
        server.emptyShowcase("startscreen");
        // Channel 2 gets offset 0 and channel 3 a later one; reminder(2) and reminder(3) find
        // these again in the list.
        server.remind("demo", 2, 0);
        server.remind("demo", 3, 86_400);
        logIn("demo").until("the reminder tile", () -> !app.actors(ReminderActor.class).isEmpty(), 20_000);
        assertFalse(app.texts().contains(LF.tr(MainScreen.class, "tv")));

        // Clicking the reminder must open the EPG with the channel whose LCN is 2 highlighted, so
        // the cast inside the lambda only runs after the instanceof check.
        app.click(app.actors(ReminderActor.class).get(0)).untilScreen(EPGScreen.class, 15_000).until("News 24 highlighted",
                () -> app.highlighted() instanceof EPGChannelActor && ((EPGChannelActor) app.highlighted()).getChannel().er_lcn == 2, 15_000);

        // Each check presses Back and then tests the resulting screen, so Back repeats until the
        // main screen is reached, however deep the EPG left the app.
        app.until("the main screen", () -> app.back().screen() instanceof MainScreen, 15_000).untilScreen(MainScreen.class, 15_000);
        // Thirty frames give a duplicate tile time to appear, and exactly one tile is required.
        assertEquals("the reminder tile shown once", 1, app.frames(30).actors(ReminderActor.class).size());
        app.click(app.tile("Settings")).untilScreen(SettingScreen.class, 15_000).click(menu(LF.tr(SettingScreen.class, "reminders")))
                .untilScreen(ReminderScreen.class, 15_000).until("the reminders listed", () -> app.actors(ReminderActor.class).size() == 2, 15_000);
        // The card of the programme on air plays its channel.
        app.click(reminder(2)).until("its card", () -> !app.actors(ReminderCardActor.class).isEmpty(), 10_000);
        PlayPosterActor play = app.actors(PlayPosterActor.class).get(0);
        // Each failing check clicks Play again because the card may ignore presses until it has
        // its stream; the right-hand operand is there only for that click.
        app.until("its channel plays", () -> shadowOf(app.launcher.get()).peekNextStartedActivity() != null || app.click(play) == null, 15_000);
        Intent intent = playerStarted();
        assertEquals(VideoInfo.StreamType.LIVE_TV, intent.getSerializableExtra(VideoInfoConverter.PARAM_STREAM_TYPE));
        assertTrue(intent.getStringExtra(VideoInfoConverter.PARAM_PATH).endsWith("/live/2.m3u8"));
        // The cancel is confirmed on both sides: the server's reminders drop from 2 to 1, and the
        // list then shows a single entry.
        app.click(menu(LF.tr(ReminderCardActor.class, "cancel")))
                .until("the reminder removed", () -> server.account("demo").reminders.size() == 1, 10_000)
                .until("one left in the list", () -> app.actors(ReminderActor.class).size() == 1, 10_000);
        // The card of a later programme offers no Play once its stream is known.
        app.click(reminder(3)).until("its card", () -> !app.actors(ReminderCardActor.class).isEmpty(), 10_000)
                .until("no Play", () -> !app.actors(PlayPosterActor.class).get(0).getTriggerable(), 10_000);
    }

    /** The listed reminder of the channel with this id (ids 1-8 are their LCNs in data.json). */
    private ReminderActor reminder(long channelId) {
        // Returns the first listed reminder whose channel_id matches.
        for (ReminderActor r : app.actors(ReminderActor.class)) if (r.getReminder().channel_id == channelId) return r;
        throw new AssertionError("no reminder of channel " + channelId + " on " + app.describe());
    }

    @Test
    public void recordedProgrammeIsListedAndCancelledInRecordings() {
        // The wait needs a programme card marked as current time on the highlighted channel's LCN,
        // so Right then lands on a programme instead of an empty row.
        logIn("demo").click(app.tile("TV")).untilScreen(EPGScreen.class, 15_000)
                .until("the programme on air of the highlighted channel", () -> app.actors(EPGCardActor.class).stream().anyMatch(
                        c -> c.isCurrentTime() && c.getChannelLcnID() == ((EPGChannelActor) app.highlighted()).getChannel().er_lcn), 20_000);
        app.right().until("a programme highlighted", () -> app.highlighted() instanceof EPGCardActor, 10_000);
        // Called after Right has put the highlight on a programme card, before OK opens that
        // programme's card.
        app.nextInGuide(true);
        app.ok().until("the record control", () -> !app.actors(RecordControllerActor.class).isEmpty(), 15_000);
        // The server holding one recording and the card showing the cancel label are awaited
        // separately, because either one can come first.
        app.focus(app.actors(RecordControllerActor.class).get(0)).ok()
                .until("the recording held", () -> server.account("demo").recordings.size() == 1, 10_000)
                .until("the card shows it", () -> app.texts().contains(LF.tr(RecordControllerActor.class, "cancel")), 10_000);

        // Same repeated-Back walk as in the reminder test, this time out of the EPG card.
        app.until("the main screen", () -> app.back().screen() instanceof MainScreen, 15_000).untilScreen(MainScreen.class, 15_000);
        app.click(app.tile("Settings")).untilScreen(SettingScreen.class, 15_000);
        app.click(menu(LF.tr(SettingScreen.class, "record"))).untilScreen(RecordScreen.class, 15_000)
                .until("the recording listed", () -> app.actors(RecordActor.class).size() == 1, 15_000);
        // the list is built again when the records the screen asked for arrive, which closes a card opened before
        app.until("its card", () -> !app.actors(RecordCardActor.class).isEmpty() || app.focus(app.actors(RecordActor.class).get(0)).ok() == null, 15_000);
        // Erasing must empty the server's recordings first and then the on-screen list.
        app.click(menu(LF.tr(RecordCardActor.class, "erase")))
                .until("the recording removed", () -> server.account("demo").recordings.isEmpty(), 10_000)
                .until("the list empty", () -> app.actors(RecordActor.class).isEmpty(), 10_000);
    }

    @Test
    public void withoutADvrSettingsHasNoRecordEntry() {
        // The ten frames let the Settings menu build before the absence check, which would
        // otherwise pass on a screen that has not drawn yet.
        logIn("multi").click(app.tile("Settings")).untilScreen(SettingScreen.class, 15_000).frames(10);
        assertFalse(app.texts().contains(LF.tr(SettingScreen.class, "record")));
    }
}
