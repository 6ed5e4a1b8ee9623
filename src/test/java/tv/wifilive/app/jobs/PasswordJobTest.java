package tv.wifilive.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.badlogic.gdx.Gdx;
import com.galleza.localization.LF;
import com.ralmevel.cloud.gui.screen.LoginScreen;
import com.ralmevel.cloud.gui.screen.MainScreen;
import com.ralmevel.cloud.managers.logic.ForgotPasswordLogic;
import com.ralmevel.cloud.managers.logic.RegistrationLogic;
import com.ralmevel.cloud.ui.screen.ForgotPasswordScreen;
import com.ralmevel.cloud.ui.screen.PasswordChangeScreen;
import com.ralmevel.cloud.ui.screen.SendSMSScreen;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.wifilive.app.AppDriver;
import tv.wifilive.server.StandInServer;
import ua.com.integer.dde.res.screen.AbstractScreen;

/** Forgot password (SMS code, new password) through the screens, and registration through its logic. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.TV)
public class PasswordJobTest {
    private static final String PHONE = "70000000001"; // subscriber "demo"
    private StandInServer server;
    private AppDriver app;

    @Before
    public void start() {
        server = StandInServer.start();
        app = AppDriver.start(false).untilScreen(LoginScreen.class, 10_000);
    }

    @After
    public void leave() {
        if (app != null) app.close();
        if (server != null) server.stop();
    }

    /** Nothing in the app opens the recovery screen; a caller shows it through the kernel. */
    private void smsSentFromTheRecoveryScreen() {
        Gdx.app.postRunnable(() -> AbstractScreen.getKernel().showScreen(ForgotPasswordScreen.class, true));
        app.untilScreen(ForgotPasswordScreen.class, 10_000).down().ok().type(PHONE + "\n")
                .untilScreen(SendSMSScreen.class, 20_000);
        assertNotNull(server.lastSmsCode(PHONE));
    }

    private String dialogText() {
        return app.dialog() == null ? "" : shadowOf(app.dialog()).getTitle() + " / " + shadowOf(app.dialog()).getMessage();
    }

    @Test
    public void recoveredPasswordLogsIn() {
        smsSentFromTheRecoveryScreen();
        app.down().ok().type(server.lastSmsCode(PHONE) + "\n").untilScreen(PasswordChangeScreen.class, 20_000);
        app.down().ok().type("fresh5\n").type("fresh5\n").untilScreen(LoginScreen.class, 20_000);
        String done = LF.tr(ForgotPasswordScreen.class, "completed", "header");
        app.until("the completed message", () -> dialogText().startsWith(done), 5_000);
        assertEquals("fresh5", server.account("demo").password);

        app.dialog().dismiss();
        app.logIn("demo", "fresh5").untilScreen(MainScreen.class, 60_000);
    }

    @Test
    public void wrongSmsCodeSaysSoAndStaysForAnother() {
        smsSentFromTheRecoveryScreen();
        String wrong = server.lastSmsCode(PHONE).equals("0000") ? "1111" : "0000";
        app.down().ok().type(wrong + "\n");
        String header = LF.tr(ForgotPasswordLogic.class, "error", "sms", "header");
        app.until("the wrong code message", () -> dialogText().startsWith(header), 20_000);
        assertTrue(app.screen() instanceof SendSMSScreen);
        assertEquals("demo1", server.account("demo").password);
    }

    @Test
    public void registeredSubscriberLogsIn() {
        String phone = "79990001122";
        List<String> events = new ArrayList<>();
        RegistrationLogic logic = new RegistrationLogic();
        logic.setListener(new RegistrationLogic.Listener() {
            @Override public void gotoSmsCode(RegistrationLogic l) { events.add("sms"); }
            @Override public void completed(RegistrationLogic l) { events.add("completed"); }
            @Override public void showError(RegistrationLogic l, String header, String msg) { events.add(header); }
        });
        logic.start(phone, "secret5", "en");
        app.until("the SMS code step", () -> events.contains("sms"), 20_000);
        logic.continueWithCode(server.lastSmsCode(phone));
        app.until("registration completed", () -> events.contains("completed"), 20_000);
        logic.close();

        app.logIn(phone, "secret5").untilScreen(MainScreen.class, 60_000);
        assertEquals(server.tokenOf(phone), com.galleza.ralmevel.api.ApiFacade.api().getToken());
    }
}
