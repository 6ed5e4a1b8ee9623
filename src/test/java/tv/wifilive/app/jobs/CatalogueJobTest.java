/*
 * Starts the app logged in against the server from JobTestBase. The first test waits for
 * MainScreen and its tiles, then opens the Packages tile and waits for its package names. The
 * second test makes the server unreachable so InitScreen raises an AlertDialog. It checks the
 * dialog's title and three buttons, restores the server, presses retry and expects the main
 * showcase.
 */
package tv.wifilive.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.galleza.localization.LF;
import com.ralmevel.cloud.gui.screen.InitScreen;
import com.ralmevel.cloud.gui.screen.MainScreen;
import com.ralmevel.cloud.gui.screen.ShowCaseScreen;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.wifilive.app.AppDriver;

/** Catalogue: with a saved login the app loads the reference data and shows the main showcase of the back end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.TV)
public class CatalogueJobTest extends JobTestBase {
    /**
     * The nine tile labels expected on the main showcase; containsAll checks that all are present
     * but not their order.
     */
    private static final List<String> TILES = Arrays.asList("TV", "Movies", "Series", "Packages", "Search",
            "Favourites", "Recordings", "Recently watched", "Settings");

    @Test
    public void savedLoginShowsTheMainShowcase() {
        app = AppDriver.startLoggedIn("demo", server.logIn("demo"));
        // The tiles arrive after the screen itself, so reaching MainScreen is followed by a second
        // wait.
        app.untilScreen(MainScreen.class, 30_000).until("the showcase tiles", () -> app.texts().containsAll(TILES), 30_000);
        assertTrue(app.texts().contains(LF.tr(MainScreen.class, "services")));

        app.focus(app.tile("Packages")).ok().untilScreen(ShowCaseScreen.class, 10_000).until("the packages showcase",
                () -> app.texts().containsAll(Arrays.asList("Base TV", "Premium TV", "Cinema", "Free movies")), 15_000);
    }

    @Test
    public void retryAfterTheBackEndIsBackReachesTheMainScreen() {
        // Made unreachable before the start, so InitScreen's first loading fails.
        server.setReachable(false);
        app = AppDriver.startLoggedIn("demo", server.logIn("demo"));
        app.until("the connection error box", () -> app.dialog() != null, 30_000);
        AlertDialog box = app.dialog();
        // The dialog's title and its three buttons must carry InitScreen's connection_error texts.
        assertEquals(LF.tr(InitScreen.class, "connection_error", "title"), shadowOf(box).getTitle().toString());
        assertEquals(LF.tr(InitScreen.class, "connection_error", "retry"), box.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(LF.tr(InitScreen.class, "connection_error", "diagnostic"), box.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertEquals(LF.tr(InitScreen.class, "connection_error", "settings"), box.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // The server is made reachable before the click, so the retried loading succeeds.
        server.setReachable(true);
        box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.untilScreen(MainScreen.class, 30_000).until("the showcase tiles", () -> app.texts().containsAll(TILES), 30_000);
    }
}
