/*
 * Drives search, favourites and watch history through the TV app's grids, and compares what is
 * shown with the test server's account data. results and result read only tiles on the current
 * stage, so the lists a screen shows can be compared in order. search types into the focused input
 * field, and each backspace in its text removes one earlier character. Favourites and history are
 * seeded straight into the server account before login, and the tests then check how the app
 * lists, filters, adds to and orders them.
 */
package tv.wifilive.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.google.gson.JsonObject;
import com.ralmevel.cloud.gui.actor.TileActor;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.channels.ChannelActor;
import com.ralmevel.cloud.gui.actor.common.InputActor;
import com.ralmevel.cloud.gui.actor.common.LabelImageActor;
import com.ralmevel.cloud.gui.screen.ChooseOperatorScreen;
import com.ralmevel.cloud.gui.screen.FavoriteScreen;
import com.ralmevel.cloud.gui.screen.HistoryScreen;
import com.ralmevel.cloud.gui.screen.LoginScreen;
import com.ralmevel.cloud.gui.screen.MainScreen;
import com.ralmevel.cloud.gui.screen.MovieScreen;
import com.ralmevel.cloud.gui.screen.OneMovieScreen;
import com.ralmevel.cloud.gui.screen.SearchScreen;
import com.ralmevel.cloud.gui.screen.SettingScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.wifilive.app.AppDriver;

/** Search, favourites and the history of watched titles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.TV)
public class SearchFavHistoryJobTest extends JobTestBase {

    private void mainScreen() {
        app = AppDriver.startLoggedIn("demo", server.logIn("demo"));
        // Waiting for the Series text makes sure the showcase tiles have loaded before a test
        // focuses one of them.
        app.untilScreen(MainScreen.class, 60_000).until("the showcase tiles", () -> app.texts().contains("Series"), 30_000);
    }


    /** Titles of the movie and channel tiles of the grid. */
    private List<String> results() {
        List<String> out = new ArrayList<>();
        for (BaseActor t : app.actors(BaseActor.class)) {
            // Only actors on the app's current stage count, so tiles from elsewhere do not enter
            // the comparison.
            if (t.getStage() != app.stage()) continue;
            // Movie tiles give their movie title and channel actors give their channel title, in
            // app.actors order, which the list equality checks in the tests depend on.
            if (t instanceof TileActor) out.add(((TileActor) t).getMovie().title);
            if (t instanceof ChannelActor) out.add(((ChannelActor) t).getChannel().title);
        }
        return out;
    }

    private BaseActor result(String title) {
        for (BaseActor t : app.actors(BaseActor.class)) {
            if (t.getStage() != app.stage()) continue;
            // Same filter and matching as results, returning the first tile whose title is equal.
            if (t instanceof TileActor && title.equals(((TileActor) t).getMovie().title)) return t;
            if (t instanceof ChannelActor && title.equals(((ChannelActor) t).getChannel().title)) return t;
        }
        throw new AssertionError("no result " + title + " on " + app.describe());
    }

    /** Opens the search field (OK on a remote whose OK is Enter), types the text and confirms it. */
    private void search(String keys) {
        // Enter on the focused field opens it for typing, and the appended newline confirms the
        // text: search("train") sends Enter, the letters t r a i n, and then a newline.
        app.focus(app.actors(InputActor.class).get(0)).key(KeyEvent.KEYCODE_ENTER).type(keys + "\n");
    }

    @Test
    public void searchShowsMatchesThatOpenTheCardOrPlayTheChannel() {
        mainScreen();
        app.focus(app.tile("Search")).ok().untilScreen(SearchScreen.class, 15_000);
        // On an Android TV that is no Fire TV, the on-screen keyboard sends the text and its action key as key events.
        app.focus(app.actors(InputActor.class).get(0)).key(KeyEvent.KEYCODE_ENTER).type("news").key(KeyEvent.KEYCODE_ENTER);
        // Exactly two channels whose titles contain news are expected, in this order.
        app.until("the channels found", () -> results().equals(Arrays.asList("News 24", "World News")), 15_000);
        app.focus(result("News 24")).ok();
        // The channel's LCN reaches the player as channel_er_lcn; the default of -1 makes a
        // missing extra fail the check.
        assertEquals(2, playerStarted().getLongExtra("channel_er_lcn", -1));

        // Four backspaces erase the four letters of news and leave the field empty.
        search("\b\b\b\b");
        // With no text, the grid must list more than the two earlier matches.
        app.until("everything, once the text is cleared", () -> results().size() > 2, 15_000);
        search("train");
        app.until("the movie found", () -> results().equals(Arrays.asList("Night Train")), 15_000);
        app.focus(result("Night Train")).ok().untilScreen(OneMovieScreen.class, 15_000)
                .until("its card", () -> app.texts().stream().anyMatch(t -> t.contains("A thriller on a train.")), 15_000);

        // A text without match, after ones with matches, still says so.
        app.back().untilScreen(SearchScreen.class, 15_000);
        // Five backspaces erase the five letters of train, and the new word is typed after them.
        search("\b".repeat(5) + "zeppelin");
        app.until("nothing found", () -> results().isEmpty() && app.texts().contains("Nothing found"), 15_000);
        // Films found come newest first, the default sort.
        search("\b".repeat(8) + "comedy");
        app.until("the comedies, newest first", () -> results().equals(Arrays.asList("Summer Jokes", "Laugh Out Loud")), 15_000);
    }

    @Test
    public void favouritesListWhatTheCardAddsWithTheFilters() {
        // Channel 2 becomes a favourite on the server before login, so the first visit lists it.
        server.account("demo").favorites.add(2L);
        mainScreen();
        app.focus(app.tile("Favourites")).ok().untilScreen(FavoriteScreen.class, 15_000)
                .until("the favourite channel", () -> results().equals(Arrays.asList("News 24")), 15_000);
        app.back().untilScreen(MainScreen.class, 15_000);
        app.focus(app.tile("Movies")).ok().untilScreen(MovieScreen.class, 15_000)
                .until("the movies", () -> results().contains("Laugh Out Loud"), 20_000);
        app.focus(result("Laugh Out Loud")).ok().untilScreen(OneMovieScreen.class, 15_000)
                .until("the card", () -> app.texts().contains("Add to favourites"), 15_000).frames(60);
        app.focus(app.tile("Add to favourites")).ok()
                .until("the favourite added", () -> app.texts().contains("Remove from favourites"), 15_000);
        // The server keeps favourites in insertion order: the seeded 2 first, then 202 added from
        // the card.
        assertEquals(Arrays.asList(2L, 202L), server.account("demo").favorites);

        app.back().untilScreen(MovieScreen.class, 15_000).back().untilScreen(MainScreen.class, 15_000);
        app.focus(app.tile("Favourites")).ok().untilScreen(FavoriteScreen.class, 15_000)
                .until("both favourites", () -> results().equals(Arrays.asList("Laugh Out Loud", "News 24")), 15_000);
        app.focus(app.tile("Movies")).ok().until("the movies only", () -> results().equals(Arrays.asList("Laugh Out Loud")), 15_000);
        app.focus(app.tile("Live TV")).ok().until("the channels only", () -> results().equals(Arrays.asList("News 24")), 15_000);
    }

    @Test
    public void aNewLoginAsAnotherSubscriberShowsNoneOfTheFormerFavourites() {
        // Only the demo account gets asset 202 as a favourite.
        server.account("demo").favorites.add(202L);
        mainScreen();
        app.focus(app.tile("Settings")).ok().untilScreen(SettingScreen.class, 15_000);
        app.focus(app.tile("Sign in again")).ok().untilScreen(LoginScreen.class, 15_000);
        // The multi account first has to choose an operator and then log in a second time, which
        // is why LoginScreen appears twice.
        app.logIn("multi", "multi1").untilScreen(ChooseOperatorScreen.class, 20_000)
                .until("the operators", () -> app.texts().contains("CityNet TV"), 10_000);
        // findFirst().get() throws if no label carries the operator's name, and the test fails
        // there.
        LabelImageActor operator = app.actors(LabelImageActor.class).stream().filter(a -> "CityNet TV".equals(a.getText1())).findFirst().get();
        app.focus(operator).ok();
        app.untilScreen(LoginScreen.class, 10_000);
        app.logIn("multi", "multi1").untilScreen(MainScreen.class, 60_000)
                .until("the showcase tiles", () -> app.texts().contains("Movies"), 30_000);
        app.focus(app.tile("Movies")).ok().untilScreen(MovieScreen.class, 15_000)
                .until("the movies", () -> results().contains("Laugh Out Loud"), 20_000);
        app.focus(result("Laugh Out Loud")).ok().untilScreen(OneMovieScreen.class, 15_000)
                .until("the card", () -> app.texts().contains("Play"), 15_000);
        // The multi account's card must still offer Add to favourites, showing that demo's
        // favourite 202 did not carry over.
        assertTrue(app.describe(), app.texts().contains("Add to favourites"));
    }

    /** A view of the asset recorded earlier (from another device), as the stand-in keeps it: newest first. */
    private void watchedBefore(long assetId, long secondsAgo) {
        JsonObject h = new JsonObject();
        // Ids start at 900 and grow with the list size, so two calls produce 900 and 901 and never
        // repeat.
        h.addProperty("id", 900 + server.account("demo").history.size());
        h.addProperty("subscriber_id", server.account("demo").id);
        h.addProperty("asset_id", assetId);
        h.addProperty("user_agent", "stb");
        h.addProperty("ip", "127.0.0.1");
        // The timestamp is in whole seconds, counted back from now.
        h.addProperty("timestamp", System.currentTimeMillis() / 1000 - secondsAgo);
        server.account("demo").history.add(h);
    }

    @Test
    public void historyListsWhatWasPlayedOnceEachWithTheFilters() {
        // Two views of channel 2, ten minutes and two hours old; the history screen must still
        // list the channel only once.
        watchedBefore(2, 600);
        watchedBefore(2, 7200);
        mainScreen();
        app.focus(app.tile("Recently watched")).ok().untilScreen(HistoryScreen.class, 15_000)
                .until("the channel watched twice, once", () -> results().equals(Arrays.asList("News 24")), 15_000);
        app.back().untilScreen(MainScreen.class, 15_000);
        app.focus(app.tile("Movies")).ok().untilScreen(MovieScreen.class, 15_000)
                .until("the movies", () -> results().contains("Laugh Out Loud"), 20_000);
        app.focus(result("Laugh Out Loud")).ok().untilScreen(OneMovieScreen.class, 15_000)
                .until("the card", () -> app.texts().contains("Play"), 15_000).frames(60);
        app.focus(app.tile("Play")).ok();
        playerStarted();
        // Playing the movie puts asset 202 at the head of the server's history, ahead of the two
        // seeded views.
        assertEquals(202L, server.account("demo").history.get(0).get("asset_id").getAsLong());

        app.back().untilScreen(MovieScreen.class, 15_000).back().untilScreen(MainScreen.class, 15_000);
        app.focus(app.tile("Recently watched")).ok().untilScreen(HistoryScreen.class, 15_000)
                .until("the movie played, then the channel", () -> results().equals(Arrays.asList("Laugh Out Loud", "News 24")), 15_000);
        app.focus(app.tile("Movies")).ok().until("the movies only", () -> results().equals(Arrays.asList("Laugh Out Loud")), 15_000);
        app.focus(app.tile("Live TV")).ok().until("the channels only", () -> results().equals(Arrays.asList("News 24")), 15_000);
    }
}
