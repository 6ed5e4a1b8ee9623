/*
 * Drives the notification features of a logged-in app against the server's demo account. It checks
 * that the list screen shows the account's three notifications and that a row opens a card with
 * its text. Pushes are built by hand and handed to a freshly created PushService, so favourites
 * add and remove pushes and a new-notification push can be checked, and so can the push id
 * registered at the back end after each login. mainScreen, receiver and push are the shared steps
 * the tests combine.
 */
package tv.wifilive.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.galleza.localization.LF;
import com.google.firebase.messaging.RemoteMessage;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.android.PushService;
import com.ralmevel.cloud.gui.actor.notification.NotificationActor;
import com.ralmevel.cloud.gui.actor.notification.NotificationCardActor;
import com.ralmevel.cloud.gui.screen.LoginScreen;
import com.ralmevel.cloud.gui.screen.MainScreen;
import com.ralmevel.cloud.gui.screen.NotificationScreen;
import com.ralmevel.cloud.gui.screen.SettingScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.wifilive.app.AppDriver;

/** Notifications: the list screen, the pushes a push service hands to the app, the push subscription. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.TV)
public class NotificationJobTest extends JobTestBase {

    /**
     * Starts with the token the server issued for demo, which skips the login screen.
     */
    private void mainScreen() {
        app = AppDriver.startLoggedIn("demo", server.logIn("demo"));
        app.untilScreen(MainScreen.class, 30_000);
    }

    /** The push service's part: the receiver built as Android builds it. */
    private static PushService receiver() {
        // Each call builds and creates a new service instance, just as Android builds the
        // receiver, and the message goes straight into its callback.
        return Robolectric.buildService(PushService.class).create().get();
    }

    /**
     * The data carries name, which is the event type, and payload, which is a JSON string; the
     * builder's argument is only the message's destination.
     */
    private static void push(String name, String payload) {
        receiver().onMessageReceived(new RemoteMessage.Builder("push-service")
                .addData("name", name).addData("payload", payload).build());
    }

    @Test
    public void theListShowsTheBackEndsNotificationsEachOpeningItsText() {
        mainScreen();
        // Settings, then Notifications, then a wait until all three titles the server holds for
        // demo are on screen.
        app.click(app.tile("Settings")).untilScreen(SettingScreen.class, 15_000)
                .click(app.tile(LF.tr(SettingScreen.class, "notifications")))
                .untilScreen(NotificationScreen.class, 10_000).until("the notifications", () -> app.texts().containsAll(
                Arrays.asList("Welcome", "New series", "Maintenance")), 15_000);
        // Exactly three rows, so each notification is listed once.
        assertEquals(3, app.actors(NotificationActor.class).size());

        app.focus(app.tile("New series")).ok().until("the card", () -> app.actors(NotificationCardActor.class).size() == 1, 5_000);
        List<String> card = new ArrayList<>();
        // Only labels inside the card are collected, so the row's own title behind the card cannot
        // satisfy the check.
        for (Label l : app.actors(Label.class)) {
            if (l.isDescendantOf(app.actors(NotificationCardActor.class).get(0))) card.add(l.getText().toString());
        }
        assertTrue(card.toString(), card.contains("Harbour Town season 2 is out."));
    }

    @Test
    public void favouritesPushesChangeTheFavourites() {
        // Favourite 2 is seeded at the server before the start, so the start's favourites list
        // carries it.
        server.account("demo").favorites.add(2L);
        mainScreen();
        // The start's favourites list replaces the app's whole set when it comes: a user's push comes after it.
        app.until("the start's favourites", () -> RalmevelApp.favorites().isFavorite(2), 10_000);
        // An add push with a numeric asset_id must reach the back end and the app's favourites
        // alike.
        push("er.favorites.add", "{\"asset_id\":203}");
        app.until("favourite 203 added at the back end", () -> server.account("demo").favorites.contains(203L), 10_000)
                .until("favourite 203 added", () -> RalmevelApp.favorites().isFavorite(203), 10_000);

        // The remove push gives the id as the string "203", so the app has to accept a string id
        // as well as a number.
        push("er.favorites.remove", "{\"asset_id\":\"203\"}");
        app.until("favourite 203 removed", () -> !RalmevelApp.favorites().isFavorite(203)
                && !server.account("demo").favorites.contains(203L), 10_000);
    }

    @Test
    public void aNewNotificationPushShowsItsTitleAndText() {
        mainScreen();
        // The popup is expected to show the push's title and text.
        push("er.notification.new", "{\"id\":9,\"title\":\"Tonight\",\"text\":\"The final is live at nine.\",\"date\":1700000000}");
        app.until("the popup", () -> app.texts().containsAll(Arrays.asList("Tonight", "The final is live at nine.")), 5_000);
    }

    @Test
    public void afterLoginThePushIdIsRegisteredWithTheBackEnd() {
        // The push id arrives while the app is still at the login screen, with no session yet, so
        // the app has to hold on to it until the login.
        app = AppDriver.start(false).untilScreen(LoginScreen.class, 15_000);
        // onNewToken is how the push library hands the app a new id.
        receiver().onNewToken("push-id-42");
        // The server stores the id under the key "gcm" of the account's push tokens.
        app.logIn("demo", "demo1").untilScreen(MainScreen.class, 60_000)
                .until("the push subscription", () -> "push-id-42".equals(server.account("demo").pushTokens.get("gcm")), 10_000);
        // The next start gets no new token: signing in again there withdraws the subscription and sends the token again.
        app.close();
        // The saved session takes this second start straight to MainScreen.
        app = AppDriver.start(false).untilScreen(MainScreen.class, 60_000);
        // The authorization tile in Settings opens LoginScreen again for a new sign-in.
        app.click(app.tile("Settings")).untilScreen(SettingScreen.class, 15_000)
                .click(app.tile(LF.tr(SettingScreen.class, "authorization"))).untilScreen(LoginScreen.class, 15_000);
        // The id is expected again after this login even though onNewToken was not called, so the
        // app must have kept it from the first start.
        app.logIn("demo", "demo1").untilScreen(MainScreen.class, 60_000)
                .until("the push subscription again", () -> "push-id-42".equals(server.account("demo").pushTokens.get("gcm")), 10_000);
    }
}
