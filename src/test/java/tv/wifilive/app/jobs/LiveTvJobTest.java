package tv.wifilive.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.galleza.localization.LF;
import com.galleza.ralmevel.api.entity.Schedule;
import com.npaw.youbora.lib6.plugin.Plugin;
import com.ralmevel.cloud.android.jwplayer.JWPlayerActivity;
import com.ralmevel.cloud.android.view.NextProgramsView;
import com.ralmevel.cloud.gui.actor.channels.ChannelActor;
import com.ralmevel.cloud.gui.screen.ChannelsScreen;
import com.ralmevel.cloud.gui.screen.MainScreen;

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

/**
 * Live TV: the channels list, a channel played in the player, channel switching by D-pad and by number; and, while a
 * channel plays, its overlays and analytics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.TV)
public class LiveTvJobTest extends JobTestBase {
    private ActivityController<JWPlayerActivity> player;

    @After
    public void closePlayer() {
        if (player != null) player.pause().stop().destroy();
    }

    /** Logs in, opens the channels tile, plays the second channel and returns the player activity. */
    private JWPlayerActivity playSecondChannel() {
        server.emptyShowcase("startscreen");
        app = AppDriver.startLoggedIn("demo", server.logIn("demo")).untilScreen(MainScreen.class, 60_000);
        app.focus(app.tile(LF.tr(MainScreen.class, "channels"))).ok().untilScreen(ChannelsScreen.class, 15_000)
                .until("all channel tiles shown", () -> {
                    // A tile stays hidden until its poster loads: wait until every tile of the list is shown.
                    List<ChannelActor> shown = app.actors(ChannelActor.class);
                    return shown.size() >= 2 && shown.size() == tiles(shown.get(0).getParent());
                }, 20_000);
        List<ChannelActor> channels = app.actors(ChannelActor.class);
        assertEquals(1, channels.get(0).getChannel().er_lcn);
        // The highlight can settle a few frames after a key: check it before OK.
        for (int i = 0; i < 3 && app.frames(10).highlighted() != channels.get(1); i++) app.focus(channels.get(1));
        app.ok();
        Intent intent = playerStarted();
        assertEquals(2, intent.getLongExtra("channel_er_lcn", -1));
        player = Robolectric.buildActivity(JWPlayerActivity.class, intent).setup();
        return player.get();
    }

    /** The channel tiles of the list, hidden ones too. */
    private static int tiles(Group list) {
        int n = 0;
        for (int i = 0; i < list.getChildren().size; i++) if (list.getChildren().get(i) instanceof ChannelActor) n++;
        return n;
    }

    private void press(JWPlayerActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        app.frames(3);
    }

    /** The current programme the next-programs strip shows: "channel id: title" (the title as the strip's text). */
    private String nowShowing(JWPlayerActivity activity) {
        List<Schedule> shown = ((NextProgramsView) activity.findViewById(R.id.nextProgramView)).getScheduleList();
        if (shown.isEmpty()) return "";
        View current = activity.findViewById(R.id.epg1);
        return shown.get(0).getChannelID() + ": " + ((TextView) current.findViewById(R.id.epgText3)).getText();
    }

    private String scheduled(JWPlayerActivity activity) {
        Schedule now = ((NextProgramsView) activity.findViewById(R.id.nextProgramView)).getScheduleList().get(0);
        return now.getChannelID() + ": " + now.title;
    }

    @Test
    public void playSecondChannelThenSwitchUp() {
        JWPlayerActivity activity = playSecondChannel();
        app.until("programmes of News 24", () -> nowShowing(activity).startsWith("2: "), 15_000);
        assertEquals(scheduled(activity), nowShowing(activity));
        assertEquals(2L, server.account("demo").history.get(0).get("asset_id").getAsLong());

        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        app.until("programmes of First Channel", () -> nowShowing(activity).startsWith("1: "), 15_000);
        assertEquals(scheduled(activity), nowShowing(activity));
        assertEquals(1L, server.account("demo").history.get(0).get("asset_id").getAsLong());
    }

    /** Parental control: the number of a blocked channel asks for the PIN in a field that hides what is typed. */
    @Test
    public void digitsOfABlockedChannelAskForTheHiddenPin() {
        server.account("demo").parentalOn = true;
        server.account("demo").blockedChannels.add(3L);
        JWPlayerActivity activity = playSecondChannel();
        press(activity, KeyEvent.KEYCODE_3);
        app.until("the PIN dialog", () -> app.dialog() != null, 15_000);
        EditText pin = (EditText) shadowOf(app.dialog()).getView();
        assertTrue(pin.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void digitsPickAChannelAfterThePause() {
        JWPlayerActivity activity = playSecondChannel();
        press(activity, KeyEvent.KEYCODE_3);
        TextView number = activity.findViewById(R.id.chanelNumText);
        assertEquals(View.VISIBLE, number.getVisibility());
        assertEquals("3", number.getText().toString());
        app.until("programmes of Sport Arena", () -> nowShowing(activity).startsWith("3: "), 15_000);
        assertEquals(3L, server.account("demo").history.get(0).get("asset_id").getAsLong());

        // The overlays follow the channel: Sport Arena's shows (at x 70 %), News 24's does not.
        ImageView overlay = activity.findViewById(R.id.overlay_image_view);
        app.until("the player's overlay socket", () -> server.pushOverlay(0) + server.pushOverlay(1) > 0, 15_000);
        app.until("the overlay shown", () -> overlay.getVisibility() == View.VISIBLE, 15_000);
        assertEquals(0.70f, ((PercentRelativeLayout.LayoutParams) overlay.getLayoutParams()).getPercentLayoutInfo().leftMarginPercent, 0.001f);
    }

    /** Overlays: the stand-in's overlay item for the playing channel shows at its place after its delay, then hides. */
    @Test
    public void overlayOfThePlayingChannelShowsAfterItsDelayAndHidesAfterItsDuration() {
        JWPlayerActivity activity = playSecondChannel();
        ImageView overlay = activity.findViewById(R.id.overlay_image_view);
        app.until("the player's overlay socket", () -> server.pushOverlay(0) > 0, 15_000);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        app.until("the overlay shown", () -> overlay.getVisibility() == View.VISIBLE, 15_000);
        PercentLayoutHelper.PercentLayoutInfo place =
                ((PercentRelativeLayout.LayoutParams) overlay.getLayoutParams()).getPercentLayoutInfo();
        assertEquals("0.05 0.08 0.25 0.12", String.format(java.util.Locale.ROOT, "%.2f %.2f %.2f %.2f",
                place.leftMarginPercent, place.topMarginPercent, place.widthPercent, place.heightPercent));
        app.until("the overlay hidden", () -> overlay.getVisibility() == View.INVISIBLE, 15_000);
    }

    /** Youbora: the player sets up its analytics with what plays. */
    @Test
    public void playerSetsUpItsAnalytics() throws Exception {
        JWPlayerActivity activity = playSecondChannel();
        java.lang.reflect.Field field = JWPlayerActivity.class.getDeclaredField("youboraPlugin");
        field.setAccessible(true);
        Plugin plugin = (Plugin) field.get(activity);
        assertEquals("News 24", plugin.getOptions().getContentTitle());
        assertEquals(Boolean.TRUE, plugin.getOptions().getContentIsLive());
        assertEquals("https://discovery.streaming-service.example/live/2.m3u8", plugin.getOptions().getContentResource());
        assertEquals(activity.findViewById(R.id.jwplayer), plugin.getAdapter().getPlayer());
    }
}
