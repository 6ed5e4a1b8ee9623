/*
 * Reaches NetworkDiagnosticsActivity the way a user would. A token is taken from a running server,
 * the server is stopped, the app starts logged in, and the neutral button of its connection error
 * box is pressed. The intent the app fires is then used to build the activity by hand. rows()
 * reads the three result views, with a hidden view counting as empty, and the waits poll until no
 * row is empty.
 */
package tv.wifilive.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.ralmevel.cloud.android.NetworkDiagnosticsActivity;

import java.util.Arrays;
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
import tv.wifilive.server.StandInServer;

/** Network diagnostics, opened from the connection error box: a row per check, PASSED or what failed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.TV)
public class DiagnosticsJobTest {
    private StandInServer server;
    private AppDriver app;
    private ActivityController<NetworkDiagnosticsActivity> diagnostics;

    @After
    public void leave() {
        // Torn down in order: activity first, then app, then server.
        if (diagnostics != null) diagnostics.pause().stop().destroy();
        if (app != null) app.close();
        if (server != null) server.stop();
    }

    private List<String> rows() {
        NetworkDiagnosticsActivity a = diagnostics.get();
        return Arrays.asList(text(a, R.id.result_text1), text(a, R.id.result_text2), text(a, R.id.result_text3));
    }

    private static String text(NetworkDiagnosticsActivity a, int id) {
        TextView v = a.findViewById(id);
        // A hidden row reads as "", so "no empty row" means every check has ended.
        return v.getVisibility() == TextView.VISIBLE ? v.getText().toString() : "";
    }

    @Test
    public void rowsShowTheErrorsWhileTheBackEndIsDownAndPassedOnceItIsBack() throws Exception {
        server = StandInServer.start();
        String token = server.logIn("demo");
        // Stopped after logIn, so the app holds a valid saved token while connections to the back
        // end are refused.
        server.stop();
        app = AppDriver.startLoggedIn("demo", token);
        app.until("the connection error box", () -> app.dialog() != null, 30_000);
        app.dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The app starts the activity through the launcher, so the test waits for the started
        // intent instead of the activity.
        app.until("diagnostics started", () -> shadowOf(app.launcher.get()).peekNextStartedActivity() != null, 5_000);
        Intent intent = shadowOf(app.launcher.get()).getNextStartedActivity();
        assertEquals(NetworkDiagnosticsActivity.class.getName(), intent.getComponent().getClassName());

        diagnostics = Robolectric.buildActivity(NetworkDiagnosticsActivity.class, intent).create();
        // Each probe waits up to 30 s for an answer; a refused connection needs no such wait here.
        java.lang.reflect.Field timeout = NetworkDiagnosticsActivity.class.getDeclaredField("timeout");
        timeout.setAccessible(true);
        timeout.setInt(diagnostics.get(), 2000);
        diagnostics.start().resume().visible();
        app.until("the checks end", () -> !rows().contains(""), 15_000);
        // The first check passes, the second reports no Internet connection and the third is
        // canceled.
        assertEquals(Arrays.asList("PASSED", "Device is not connected to Internet, please check your network connectivity",
                "CANCELED"), rows());

        // Back up, the checks run again on resume. (The last, https probe cannot pass under Robolectric: its android-all
        // holds the platform's old org.apache.http.conn.ssl classes, which the httpclient 4.5 client cannot use.)
        server.restart();
        // pause and resume run the checks again with the server back; only the first two rows are
        // checked.
        diagnostics.pause().resume();
        app.until("the internet check", () -> !rows().get(1).isEmpty(), 15_000);
        assertEquals(Arrays.asList("PASSED", "PASSED"), rows().subList(0, 2));
    }
}
