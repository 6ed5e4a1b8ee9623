/*
 * Checks two Settings actions in the TV app. Choosing a tile size restarts the UI, which must come
 * back into a new Settings screen with a larger PPU. The purchased entry must start a view intent
 * for the subscriber portal that carries the login token. labelled and tile find actors by their
 * visible text, and findFirst().get() makes a missing actor fail the test.
 */
package tv.wifilive.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.Screen;
import com.galleza.localization.LF;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.PpuModeActor;
import com.ralmevel.cloud.gui.actor.common.LabelImageActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.screen.MainScreen;
import com.ralmevel.cloud.gui.screen.SettingScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.wifilive.app.AppDriver;

/** Settings: the tile size restarts the UI into Settings; "purchased" opens the subscriber portal. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.TV)
public class SettingsJobTest extends JobTestBase {

    private LabelImageActor labelled(String text) {
        // Matches LabelImageActor's first text exactly and throws NoSuchElementException when
        // nothing matches.
        return app.actors(LabelImageActor.class).stream().filter(a -> text.equals(a.getText1())).findFirst().get();
    }

    private MenuActor tile(String text) {
        return app.actors(MenuActor.class).stream().filter(m -> text.equals(m.getHeaderText())).findFirst().get();
    }

    @Test
    public void tileSizeRestartsIntoSettingsAndPurchasedOpensThePortal() {
        String token = server.logIn("demo");
        app = AppDriver.startLoggedIn("demo", token).untilScreen(MainScreen.class, 30_000);
        app.until("the settings tile", () -> app.texts().contains("Settings"), 30_000);
        app.focus(labelled("Settings")).ok().untilScreen(SettingScreen.class, 10_000);
        // The version line is checked through the localised format pattern, so a change of wording
        // in the translation does not break the test.
        assertTrue(app.describe(), app.texts().contains(String.format(LF.tr(SettingScreen.class, "version"), "1.0")));

        // The old screen instance and PPU are kept so that the restart can be proved by identity
        // and by size.
        Screen before = app.screen();
        float ppu = RalmevelApp.getInstance().getPpu();
        String large = LF.tr(PpuModeActor.class, "large");
        // Requiring a different SettingScreen instance excludes the original screen, and the large
        // text shows the new size is in effect.
        app.focus(tile(LF.tr(PpuModeActor.class, "medium"))).ok()
                .until("Settings again after the restart", () -> app.screen() instanceof SettingScreen && app.screen() != before
                        && app.texts().contains(large), 20_000);
        // A PPU larger than before confirms that the chosen size took effect.
        assertTrue(RalmevelApp.getInstance().getPpu() > ppu);
        // After 60 more frames Settings must still be the current screen, so the restart does not
        // move on to another one.
        app.frames(60);
        assertTrue(app.describe(), app.screen() instanceof SettingScreen);

        app.focus(tile(LF.tr(SettingScreen.class, "purchased"))).ok();
        Intent view = shadowOf(app.launcher.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The portal address carries the same token the login returned and a redirect to
        // purchases.
        assertEquals("https://portal.example/?tiket=" + token + "&redirect=purchases", view.getDataString());
    }
}
