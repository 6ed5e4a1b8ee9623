package tv.wifilive.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galleza.localization.LF;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.epg.EPGChannelActor;
import com.ralmevel.cloud.gui.actor.epg.PlayPosterActor;
import com.ralmevel.cloud.gui.actor.common.InputActor;
import com.ralmevel.cloud.gui.actor.parent.ParentControlChannelActor;
import com.ralmevel.cloud.gui.actor.parent.ParentControlGroup;
import com.ralmevel.cloud.gui.screen.AskParentControlPasswordScreen;
import com.ralmevel.cloud.gui.screen.EPGScreen;
import com.ralmevel.cloud.gui.screen.MainScreen;
import com.ralmevel.cloud.gui.screen.ParentScreen;
import com.ralmevel.cloud.gui.screen.PinParentScreen;
import com.ralmevel.cloud.gui.screen.SettingScreen;
import com.ralmevel.cloud.managers.checkers.BaseParentControlChecker;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.wifilive.app.AppDriver;
import tv.wifilive.server.Account;

/** Parental control: PIN created in Settings, a channel blocked, and the PIN asked before that channel plays. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.TV)
public class ParentalJobTest extends JobTestBase {

    private void openParentalControl() {
        app.click(app.tile("Settings")).untilScreen(SettingScreen.class, 15_000);
        app.focus(app.tile(LF.tr(SettingScreen.class, "parent_control"))).ok();
    }

    /** Opens the TV tile (EPG) and waits until First Channel is in its channel column. */
    private EPGChannelActor firstChannelOnTv() {
        app.click(app.tile("TV")).untilScreen(EPGScreen.class, 15_000)
                .until("First Channel in the column", () -> app.highlighted() instanceof EPGChannelActor
                        && app.actors(EPGChannelActor.class).stream().anyMatch(c -> c.getChannel().id == 1), 20_000);
        return app.actors(EPGChannelActor.class).stream().filter(c -> c.getChannel().id == 1).findFirst().get();
    }

    /** BACK until the screen is shown (the first press may only move the highlight home). */
    private void backTo(Class<? extends com.badlogic.gdx.Screen> screen) {
        for (int i = 0; i < 3 && !screen.isInstance(app.screen()); i++) app.back().frames(10);
        app.untilScreen(screen, 15_000);
    }

    private AppDriver enterPin(String pin) {
        // The field skips the first Enter after the OK key that opened it (BaseActor.needIgnoreKey).
        return app.focus(app.actors(InputActor.class).get(0)).ok().type(pin + "\n\n");
    }

    @Test
    public void createPinBlockChannelThenPlayingItAsksForThePin() {
        Account demo = server.account("demo");
        demo.pin = null;
        app = AppDriver.startLoggedIn("demo", server.logIn("demo")).untilScreen(MainScreen.class, 60_000);
        firstChannelOnTv();
        backTo(MainScreen.class);
        openParentalControl();
        app.untilScreen(ParentScreen.class, 15_000).until("the grid", () -> app.texts().contains(LF.tr(ParentControlGroup.class, "enable")), 15_000);

        // Turning control on without a PIN asks for a new one first.
        app.focus(app.tile(LF.tr(ParentControlGroup.class, "enable"))).ok().untilScreen(AskParentControlPasswordScreen.class, 15_000);
        enterPin("4321").untilScreen(ParentScreen.class, 15_000).until("control on", () -> demo.parentalOn, 15_000);
        assertEquals("4321", demo.pin);
        app.focus(app.actors(ParentControlChannelActor.class).get(0)).ok();
        backTo(SettingScreen.class);
        app.until("First Channel blocked at the back end", () -> demo.blockedChannels.equals(Arrays.asList(1L)), 15_000);
        // The app takes the block from the back end's reply, which may come some frames later.
        app.until("the app holding the block", () -> RalmevelApp.parent().isEnabled() && RalmevelApp.parent().isChannelBlocked(1), 15_000);
        backTo(MainScreen.class);

        // The TV screen opened before still lists the channel; playing it asks for the PIN.
        app.focus(firstChannelOnTv()).ok().until("the channel card", () -> !app.actors(PlayPosterActor.class).isEmpty(), 15_000);
        app.focus(app.actors(PlayPosterActor.class).get(0));
        // Play does nothing until the card has the stream address; the user presses OK again.
        // The address comes over the network in real time, so the presses are bounded by time, not frames.
        long end = System.currentTimeMillis() + 15_000;
        while (!(app.screen() instanceof AskParentControlPasswordScreen) && System.currentTimeMillis() < end) {
            assertNull("played without asking for the PIN", shadowOf(app.launcher.get()).peekNextStartedActivity());
            app.ok().frames(30);
        }
        app.untilScreen(AskParentControlPasswordScreen.class, 15_000);
        assertTrue(app.describe(), app.texts().contains(String.format(LF.tr(BaseParentControlChecker.class, "pin_with_title"), "First Channel")));
        enterPin("4321");
        Intent intent = playerStarted();
        assertEquals(1, intent.getLongExtra("channel_er_lcn", -1));
    }

    @Test
    public void wrongPinSaysSoAndTheRightOneOpensTheSettings() {
        app = AppDriver.startLoggedIn("demo", server.logIn("demo")).untilScreen(MainScreen.class, 60_000);
        openParentalControl();
        app.untilScreen(PinParentScreen.class, 15_000);
        enterPin("9999").until("the wrong-PIN message", () -> app.texts().contains("invalid pin"), 15_000);
        assertTrue(app.describe(), app.screen() instanceof PinParentScreen);
        // The field is still open: the user clears it and types the right PIN.
        app.type("\b\b\b\b1111\n").untilScreen(ParentScreen.class, 15_000);
    }
}
