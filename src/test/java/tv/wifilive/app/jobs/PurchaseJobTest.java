/*
 * Drives the TV app from a logged-in start through the services showcase to a package's purchase
 * card, then checks what the card shows and what the test server records when the card's button is
 * used. packageCard moves one screen at a time and waits at each step for both the screen class
 * and a visible text. It returns the first PurchaseCard once that card holds the package's title
 * and a button. texts and buyButton read the card by walking every actor that descends from it.
 * One test expects a purchase that the billing side turns down, and the other expects an active
 * package to be cancelled.
 */
package tv.wifilive.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.galleza.localization.LF;
import com.google.gson.JsonObject;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.purchase.PurchaseCard;
import com.ralmevel.cloud.gui.screen.MainScreen;
import com.ralmevel.cloud.gui.screen.services.CloudPackagesScreen;
import com.ralmevel.cloud.gui.screen.services.ServerShowcaseScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.wifilive.app.AppDriver;

/** Services: from the main screen to a package's card; buying is answered unpaid, turning off cancels at the back end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.TV)
public class PurchaseJobTest extends JobTestBase {

    /** Main screen → services → packages → the package's card. */
    private PurchaseCard packageCard(String title) {
        // Assigns the shared app field that texts and buyButton read, so packageCard has to run
        // before either of them.
        app = AppDriver.startLoggedIn("demo", server.logIn("demo"));
        app.untilScreen(MainScreen.class, 30_000).until("the services tile",
                () -> app.texts().contains(LF.tr(MainScreen.class, "services")), 15_000);
        app.focus(app.tile(LF.tr(MainScreen.class, "services"))).ok().untilScreen(ServerShowcaseScreen.class, 10_000)
                .until("the services showcase", () -> app.texts().contains("Packages"), 15_000);
        app.focus(app.tile("Packages")).ok().untilScreen(CloudPackagesScreen.class, 10_000)
                .until("the packages", () -> app.texts().contains(title), 15_000);
        // The wait covers both the card appearing and its labels and button being attached;
        // checking only for the card could return one whose MenuActor is still missing, and
        // buyButton would then give null.
        app.focus(app.tile(title)).ok().until("the card with the package's title and price", () -> !app.actors(PurchaseCard.class).isEmpty()
                && texts(app.actors(PurchaseCard.class).get(0)).contains(title) && buyButton(app.actors(PurchaseCard.class).get(0)) != null, 10_000);
        return app.actors(PurchaseCard.class).get(0);
    }

    @Test
    public void buyingIsAnsweredUnpaidAndGrantsNothing() {
        // Premium TV is the package the billing side refuses, so its card starts in the buy state.
        PurchaseCard card = packageCard("Premium TV");
        assertTrue(texts(card).toString(), texts(card).containsAll(Arrays.asList("Premium TV", "499RUB/month")));
        assertEquals(LF.tr(PurchaseCard.class, "buy"), buyButton(card).getHeaderText());

        // The remote reaches Buy from the card's first tile.
        app.right().ok().until("the billing answer", () -> server.billingRequests().size() == 2, 10_000).frames(30);
        List<JsonObject> billing = server.billingRequests();
        assertEquals("purchase", billing.get(0).get("op").getAsString());
        assertEquals(402, billing.get(0).get("asset_id").getAsLong());
        assertEquals("insufficient balance", billing.get(1).get("answer").getAsString());
        // No purchase with asset 402 may reach the account, and the header still reading buy shows
        // that the card kept its state.
        assertTrue(server.account("demo").purchases.stream().noneMatch(p -> p.get("asset_id").getAsLong() == 402));
        assertEquals(LF.tr(PurchaseCard.class, "buy"), buyButton(card).getHeaderText());
    }

    @Test
    public void turningOffAnActivePackageCancelsItAtTheBackEnd() {
        PurchaseCard card = packageCard("Base TV");
        // An active package shows disable instead of buy, which is what puts this test on the
        // cancel path.
        assertEquals(LF.tr(PurchaseCard.class, "disable"), buyButton(card).getHeaderText());

        app.click(buyButton(card)).until("the card turned to enable",
                () -> LF.tr(PurchaseCard.class, "enable").equals(buyButton(card).getHeaderText()), 10_000);
        // Only one billing request is expected here, so the cancel sits at index 0.
        JsonObject cancel = server.billingRequests().get(0);
        assertEquals("subscription_cancel", cancel.get("op").getAsString());
        assertEquals(401, cancel.get("asset_id").getAsLong());
    }

    private List<String> texts(PurchaseCard card) {
        List<String> out = new ArrayList<>();
        // The order follows app.actors, so callers test membership with contains rather than
        // comparing against a fixed list.
        for (Label l : app.actors(Label.class)) if (l.isDescendantOf(card)) out.add(l.getText().toString());
        return out;
    }

    private MenuActor buyButton(PurchaseCard card) {
        // Returns the first MenuActor under the card, or null when none is attached yet;
        // packageCard relies on that null to keep waiting.
        for (MenuActor m : app.actors(MenuActor.class)) if (m.isDescendantOf(card)) return m;
        return null;
    }
}
