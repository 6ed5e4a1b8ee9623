package tv.wifilive.app;

import com.ralmevel.cloud.gui.screen.LoginScreen;
import com.ralmevel.cloud.gui.screen.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.wifilive.server.StandInServer;

/**
 * The start command (README): starts the back-end stand-in, starts the app from its launcher activity and prints what
 * it shows after each step. With -Dlogin=... -Dpassword=... it logs in as a user would and shows the main screen.
 * Its name does not end in Test, so only -Dtest=StartApp runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.TV)
public class StartApp {

    @Test
    public void start() {
        StandInServer server = StandInServer.start();
        AppDriver started = null;
        try {
            AppDriver app = started = AppDriver.start(true);
            app.until("a screen", () -> app.screen() != null && !app.texts().isEmpty(), 30_000).frames(10)
                    .print("app started");
            String login = System.getProperty("login"), password = System.getProperty("password");
            if (login == null || password == null) return;
            app.untilScreen(LoginScreen.class, 10_000);
            app.logIn(login, password).print("login '" + login + "' and a password typed, Go pressed");
            app.untilScreen(MainScreen.class, 60_000).frames(30).print("logged in");
        } finally {
            if (started != null) started.close();
            server.stop();
        }
    }
}
