/*
 * Starts the app under Robolectric with TV qualifiers through AppDriver and checks what it shows
 * first. One start has no saved login and waits for LoginScreen. The other has a login whose token
 * comes from a freshly started StandInServer, and waits for MainScreen. app is kept in a field so
 * the @After method can close it after a failed wait or assertion.
 */
package tv.wifilive.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galleza.localization.LF;
import com.ralmevel.cloud.gui.actor.common.InputActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.screen.LoginScreen;
import com.ralmevel.cloud.gui.screen.MainScreen;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.wifilive.server.StandInServer;

/** The start job: the app starts from its launcher activity and shows its first screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.TV)
public class StartJobTest {
    private AppDriver app;

    /**
     * Runs after each test, pass or fail; app is still null when the start itself threw, so
     * nothing is closed then.
     */
    @After
    public void leave() {
        if (app != null) app.close();
    }

    @Test
    public void nobodyLoggedInShowsTheLoginScreen() {
        app = AppDriver.start(false).untilScreen(LoginScreen.class, 10_000);

        // The login screen has exactly two InputActor fields; a third or a missing one fails here.
        assertEquals(2, app.actors(InputActor.class).size());
        String go = LF.tr(LoginScreen.class, "go");
        assertTrue(app.describe(), app.texts().containsAll(Arrays.asList(
                LF.tr(LoginScreen.class, "login"), LF.tr(LoginScreen.class, "pass"), go)));
        // The go text must be the header of a MenuActor, not only some label on the screen.
        assertTrue(app.actors(MenuActor.class).stream().anyMatch(m -> go.equals(m.getHeaderText())));
    }

    @Test
    public void startedWithASavedLoginShowsInitThenMainScreen() {
        StandInServer server = StandInServer.start();
        try {
            app = AppDriver.startLoggedIn("demo", server.logIn("demo")).untilScreen(MainScreen.class, 30_000);

            // screensSeen holds the screens' simple names in order, so the saved login must pass
            // through InitScreen and nothing else on its way to MainScreen.
            assertEquals(Arrays.asList("InitScreen", "MainScreen"), app.screensSeen);
        } finally {
            // Stopped in finally so a failed wait does not leave the server running into the next
            // test.
            server.stop();
        }
    }
}
