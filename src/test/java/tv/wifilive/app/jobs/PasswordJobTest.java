/*
 * Runs the password recovery and registration flows from the login screen's tiles. The SMS codes
 * are read back from the server's records instead of being received. Recovery with the right code
 * sets a new password that then logs in. A wrong code shows an error and leaves the password as it
 * was. Registration accepts the code after one wrong try and refuses a phone that is already
 * registered.
 */
package tv.wifilive.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.galleza.localization.LF;
import com.ralmevel.cloud.gui.actor.common.InputActor;
import com.ralmevel.cloud.gui.screen.LoginScreen;
import com.ralmevel.cloud.gui.screen.MainScreen;
import com.ralmevel.cloud.managers.logic.ForgotPasswordLogic;
import com.ralmevel.cloud.managers.logic.RegistrationLogic;
import com.ralmevel.cloud.ui.screen.ForgotPasswordScreen;
import com.ralmevel.cloud.ui.screen.PasswordChangeScreen;
import com.ralmevel.cloud.ui.screen.SendSMSScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.wifilive.app.AppDriver;

/** Forgot password (SMS code, new password) and registration (SMS code), each from its tile on the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.TV)
public class PasswordJobTest extends JobTestBase {
    /**
     * Also serves as the number that the registration refusal test registers again.
     */
    private static final String PHONE = "70000000001"; // subscriber "demo"

    @Before
    public void startAtLogin() {
        // Every test starts at the login screen.
        app = AppDriver.start(false).untilScreen(LoginScreen.class, 10_000);
    }

    private void smsSentFromTheRecoveryScreen() {
        // On the recovery screen, down and OK reach the phone entry, and Enter submits it.
        app.focus(app.tile(LF.tr(LoginScreen.class, "forgot_password"))).ok()
                .untilScreen(ForgotPasswordScreen.class, 10_000).down().ok().type(PHONE + "\n")
                .untilScreen(SendSMSScreen.class, 20_000);
        // The server must have issued a code for the phone, because later steps type that code
        // back.
        assertNotNull(server.lastSmsCode(PHONE));
    }

    private String dialogText() {
        // The title and message are joined so checks can match a header with startsWith. An empty
        // string when no dialog is open keeps the wait false without a null check.
        return app.dialog() == null ? "" : shadowOf(app.dialog()).getTitle() + " / " + shadowOf(app.dialog()).getMessage();
    }

    @Test
    public void recoveredPasswordLogsIn() {
        smsSentFromTheRecoveryScreen();
        app.down().ok().type(server.lastSmsCode(PHONE) + "\n").untilScreen(PasswordChangeScreen.class, 20_000);
        // The new password is typed twice, as the password and as its confirmation, each ended by
        // Enter.
        app.down().ok().type("fresh5\n").type("fresh5\n").untilScreen(LoginScreen.class, 20_000);
        String done = LF.tr(ForgotPasswordScreen.class, "completed", "header");
        app.until("the completed message", () -> dialogText().startsWith(done), 5_000);
        // The account's stored password at the server is now the new one.
        assertEquals("fresh5", server.account("demo").password);

        // The dialog is dismissed so the login's keys reach the screen.
        app.dialog().dismiss();
        app.logIn("demo", "fresh5").untilScreen(MainScreen.class, 60_000);
    }

    @Test
    public void wrongSmsCodeSaysSoAndStaysForAnother() {
        smsSentFromTheRecoveryScreen();
        // The wrong code always differs from the real one: it is "0000", or "1111" when the real
        // code is "0000".
        String wrong = server.lastSmsCode(PHONE).equals("0000") ? "1111" : "0000";
        app.down().ok().type(wrong + "\n");
        String header = LF.tr(ForgotPasswordLogic.class, "error", "sms", "header");
        app.until("the wrong code message", () -> dialogText().startsWith(header), 20_000);
        assertTrue(app.screen() instanceof SendSMSScreen);
        // A wrong code leaves the stored password at "demo1".
        assertEquals("demo1", server.account("demo").password);
    }

    /** Login and password typed into the login screen's fields, then its Register tile. */
    private void register(String phone, String password) {
        // Each field is erased before typing so no earlier text is kept. The pass-mode field takes
        // the password and the other field takes the phone as the login.
        for (InputActor f : app.actors(InputActor.class)) app.focus(f).ok().erase(f).type((f.getPassMode() ? password : phone) + "\n");
        app.focus(app.tile(LF.tr(LoginScreen.class, "register"))).ok();
    }

    @Test
    public void registeredSubscriberLogsInAfterAWrongCode() {
        String phone = "79990001122";
        register(phone, "secret5");
        app.untilScreen(SendSMSScreen.class, 20_000);
        String code = server.lastSmsCode(phone), wrong = code.equals("0000") ? "1111" : "0000";
        app.down().ok().type(wrong + "\n");
        String header = LF.tr(RegistrationLogic.class, "error", "invalid_registration_code", "header");
        app.until("the wrong code message", () -> dialogText().startsWith(header), 20_000);
        assertTrue(app.screen() instanceof SendSMSScreen);

        app.dialog().dismiss();
        // OK reopens the code field, and one delete per typed character clears the wrong code
        // (four for "0000").
        app.ok();
        for (int i = 0; i < wrong.length(); i++) app.key(KeyEvent.KEYCODE_DEL);
        app.type(code + "\n").untilScreen(MainScreen.class, 60_000);
        // The logged-in token is the one the server issued for the newly registered phone.
        assertEquals(server.tokenOf(phone), com.galleza.ralmevel.api.ApiFacade.api().getToken());
    }

    @Test
    public void anAlreadyRegisteredPhoneIsRefused() {
        // Registering demo's own phone must be refused, so the app stays on LoginScreen and demo's
        // password is unchanged.
        register(PHONE, "secret5");
        String header = LF.tr(RegistrationLogic.class, "error", "already_registered", "header");
        app.until("the already registered message", () -> dialogText().startsWith(header), 20_000);
        assertTrue(app.screen() instanceof LoginScreen);
        assertEquals("demo1", server.account("demo").password);
    }
}
