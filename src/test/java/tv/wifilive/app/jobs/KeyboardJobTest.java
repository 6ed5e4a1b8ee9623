/*
 * Opens the login screen in the TV configuration and binds an InputConnection to the GL view the
 * way a system keyboard does. It then checks the input type and action that each field reports. It
 * also checks that committed text and the remote's delete key both reach the field. Finally, the
 * Next action moves focus and the Done action hides the keyboard, and the KeyboardObserver
 * listener hears each hide.
 */
package tv.wifilive.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.android.internal.GLView;
import com.ralmevel.cloud.gui.actor.common.InputActor;
import com.ralmevel.cloud.gui.screen.LoginScreen;
import com.ralmevel.cloud.utils.KeyboardObserver;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import tv.wifilive.app.AppDriver;

/** The on-screen keyboard on a Fire TV: the system IME edits the focused field of the libGDX UI. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.TV)
public class KeyboardJobTest {
    /**
     * Stays null if AppDriver.start throws, which is why leave checks it before closing.
     */
    private AppDriver app;

    @After
    public void leave() {
        // Runs even after a failed assertion, so the next test does not find this app still
        // running.
        if (app != null) app.close();
    }

    @Test
    public void imeEditsTheLoginFieldsAndItsActionsMoveFocus() {
        // Sets the device model string before the app starts, so any code that reads Build.MODEL
        // at startup sees it.
        ShadowBuild.setModel("AFTMM");
        app = AppDriver.start(false).untilScreen(LoginScreen.class, 15_000);
        AtomicInteger hidden = new AtomicInteger();
        // The listener is registered before any field takes focus, so the hide caused by leaving
        // the login field is counted.
        RalmevelApp.getInstance().keyboardObserver.register(new KeyboardObserver.Listener() {
            @Override public void keyboardShown() { }
            @Override public void keyboardHidden() { hidden.incrementAndGet(); }
        });
        List<InputActor> fields = app.actors(InputActor.class);
        // The two fields come in no fixed order. The one not in pass mode is the login field and
        // the other is the password field.
        InputActor login = fields.get(0).getPassMode() ? fields.get(1) : fields.get(0);
        InputActor password = login == fields.get(0) ? fields.get(1) : fields.get(0);
        InputMethodManager ime = (InputMethodManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // onCreateInputConnection is called on the view behind the libGDX surface, because that is
        // the view a keyboard binds to.
        GLView view = (GLView) ((com.badlogic.gdx.backends.android.AndroidGraphics) app.launcher.get().getGraphics()).getView();

        // OK on the focused field opens the keyboard. The three frames let the UI handle the key
        // before the visibility check.
        app.focus(login).ok().frames(3);
        assertTrue("no IME shown", shadowOf(ime).isSoftInputVisible());
        EditorInfo editor = new EditorInfo();
        InputConnection connection = view.onCreateInputConnection(editor);   // what the IME does when it binds
        // The login field reports email-address text with a Next action. After the move, the
        // password field reports the password variation instead.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, editor.inputType);
        assertEquals(EditorInfo.IME_ACTION_NEXT, editor.imeOptions);

        connection.commitText("demo", 1);
        app.frames(3);
        assertTrue(app.describe(), app.texts().contains("demo"));
        app.key(KeyEvent.KEYCODE_DEL);   // the remote's delete key edits the field; the IME's editor follows
        // Reading the text back through the connection shows "demo" minus one character, "dem".
        // This proves the connection follows the field's content and not only what was committed
        // through it.
        assertEquals("dem", connection.getExtractedText(new ExtractedTextRequest(), 0).text.toString());

        connection.performEditorAction(EditorInfo.IME_ACTION_NEXT);
        app.frames(3);
        assertEquals(password, app.highlighted());
        assertTrue("the listener was not told the login field's keyboard hid", hidden.get() > 0);
        // A new EditorInfo and connection are needed because the old pair still describes the
        // login field.
        editor = new EditorInfo();
        connection = view.onCreateInputConnection(editor);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, editor.inputType);

        // Recording the count here ties the final check to the Done action alone, not to the
        // earlier Next.
        int before = hidden.get();
        connection.performEditorAction(EditorInfo.IME_ACTION_DONE);
        app.frames(3);
        assertFalse("IME still shown", shadowOf(ime).isSoftInputVisible());
        assertTrue("the listener was not told the keyboard hid", hidden.get() > before);
    }
}
