/*
 * Starts every test at the login screen and drives the app with AppDriver against the server that
 * the tests read tokens and accounts from. A successful login must leave the server-issued token
 * in three places: the preferences, the API client, and the server. A wrong password shows a popup
 * that goes away, after which a second try succeeds. An account of two operators is sent to an
 * operator choice and then back to login for the chosen operator. BACK on the splash cancels its
 * delayed launch.
 */
package tv.wifilive.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.galleza.localization.LF;
import com.galleza.ralmevel.api.ApiFacade;
import com.ralmevel.cloud.gui.actor.common.LabelImageActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.factory.MenuFactory;
import com.ralmevel.cloud.gui.screen.ChooseOperatorScreen;
import com.ralmevel.cloud.gui.screen.LoginScreen;
import com.ralmevel.cloud.gui.screen.MainScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import tv.wifilive.app.AppDriver;

/** Log in: the auth chain against the back-end stand-in, a wrong password, and the operator choice. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.TV)
public class LoginJobTest extends JobTestBase {

    @Before
    public void startAtLogin() {
        // Waits up to 10 s for the login screen, so a start that never gets there fails before the
        // test body runs.
        app = AppDriver.start(false).untilScreen(LoginScreen.class, 10_000);
    }

    @Test
    public void logInReachesTheMainScreenAndSendsTheToken() {
        app.logIn("demo", "demo1").untilScreen(MainScreen.class, 60_000);

        // The name must match the store the app writes to; any other name opens a different store,
        // where is_logged reads false.
        Preferences prefs = Gdx.app.getPreferences("com.ralmevel.cloud.pref");
        assertTrue(prefs.getBoolean("is_logged"));
        assertNotNull(server.tokenOf("demo"));
        // The same token must appear in three places: as issued by the server, as saved in the
        // preferences, and as used by the API client.
        assertEquals(server.tokenOf("demo"), prefs.getString("token"));
        assertEquals(server.tokenOf("demo"), ApiFacade.api().getToken());
    }

    @Test
    public void wrongPasswordShowsTheInvalidCredentialsPopupAndTheUserTriesAgain() {
        String title = LF.tr(LoginScreen.class, "errors", "invalid_credential", "title");
        // The title is looked up through LF, so the check matches whatever language the app shows.
        app.logIn("demo", "wrong").until("the invalid credentials popup", () -> app.texts().contains(title), 20_000);
        assertTrue(app.screen() instanceof LoginScreen);

        // Waits for the popup to close before typing again, so the second login's keys reach the
        // fields and not the popup.
        app.until("the popup closed", () -> !app.texts().contains(title), 10_000);
        app.logIn("demo", "demo1").untilScreen(MainScreen.class, 60_000);
        assertEquals(server.tokenOf("demo"), ApiFacade.api().getToken());
    }

    @Test
    public void aSubscriberOfTwoOperatorsChoosesOneAndLogsInForIt() {
        // Account "multi" belongs to two operators, so logging in stops at the operator choice
        // instead of the main screen.
        app.logIn("multi", "multi1").untilScreen(ChooseOperatorScreen.class, 20_000)
                .until("the operator tiles", () -> app.texts().contains("CityNet TV"), 10_000);
        // The first operator is lit from the start and takes OK at once.
        String first = ((LabelImageActor) app.highlighted()).getText1();
        // Choosing an operator returns to LoginScreen, where the login is repeated for that
        // operator.
        app.ok().untilScreen(LoginScreen.class, 10_000);
        // The expected header is the login_for_operator pattern filled in with the chosen tile's
        // first text line.
        String header = String.format(LF.tr(LoginScreen.class, "login_for_operator"), first);
        app.until("the operator in the header", () -> app.texts().contains(header), 5_000);
        String back = LF.tr(MenuFactory.class, "back");
        // Besides the header, this login screen must offer a menu headed by the localized back
        // label.
        assertTrue(app.describe(), app.actors(MenuActor.class).stream().anyMatch(m -> back.equals(m.getHeaderText())));

        app.logIn("multi", "multi1").untilScreen(MainScreen.class, 60_000);
        assertEquals(server.tokenOf("multi"), ApiFacade.api().getToken());
    }

    @Test
    public void backOnTheSplashOpensNothingAfterItsDelay() throws InterruptedException {
        // The running driver is closed and dropped, so the splash built next is the only activity
        // under test.
        app.close(); // the user leaves and opens the app again, then changes their mind on the splash
        app = null;
        ActivityController<? extends Activity> splash = AppDriver.splash();
        splash.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // BACK alone finishes the splash, before its delay has run out.
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy(); // as Android ends a finished activity

        // The sleep outlasts the delay before the looper is drained, so a launch that was still
        // pending would run during the idle below.
        Thread.sleep(4_000); // past the splash's 3 s delay
        shadowOf(Looper.getMainLooper()).idle();
        // No started activity is queued, so the launch was dropped together with the finished
        // splash.
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }
}
