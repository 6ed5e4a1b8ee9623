/*
 * Walks movies and series in the TV app, from the category grid and genres to a title's card and
 * into the player. Bookmarks and parental settings are seeded in the server account before login.
 * The tests then check ordering, hidden adult titles, the playback start position, and that
 * pausing writes a new bookmark back. titles and movie read only tiles on the current stage.
 * laughOutLoudCard is the shared path to one movie's card. closePlayer ends the player activity
 * that one test builds.
 */
package tv.wifilive.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.android.jwplayer.JWPlayerActivity;
import com.ralmevel.cloud.android.utils.VideoInfoConverter;
import com.ralmevel.cloud.android.view.TimeView;
import com.ralmevel.cloud.gui.actor.TileActor;
import com.ralmevel.cloud.gui.actor.vod.InfoVODCard;
import com.ralmevel.cloud.gui.screen.GenresScreen;
import com.ralmevel.cloud.gui.screen.MainScreen;
import com.ralmevel.cloud.gui.screen.MovieScreen;
import com.ralmevel.cloud.gui.screen.OneMovieScreen;
import com.ralmevel.cloud.gui.screen.RelatedScreen;
import com.ralmevel.cloud.utils.VideoInfo;

import java.time.Duration;
import java.util.ArrayList;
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

/** Movies and series: category grid, genres, the movie card, playback from the bookmark, similar titles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppDriver.TV)
public class VodJobTest extends JobTestBase {
    /**
     * Built only by the bookmark test and closed in closePlayer.
     */
    private ActivityController<JWPlayerActivity> player;

    @After
    public void closePlayer() {
        if (player != null) player.pause().stop().destroy();
    }

    private void mainScreen() {
        app = AppDriver.startLoggedIn("demo", server.logIn("demo"));
        app.untilScreen(MainScreen.class, 60_000).until("the showcase tiles", () -> app.texts().contains("Series"), 30_000);
    }


    private List<String> titles() {
        List<String> out = new ArrayList<>();
        // Only tiles on the current stage are listed, in app.actors order, which the list
        // comparisons rely on.
        for (TileActor t : app.actors(TileActor.class)) if (t.getStage() == app.stage()) out.add(t.getMovie().title);
        return out;
    }

    private TileActor movie(String title) {
        // Throws with the screen's description instead of returning null, so a missing title
        // reports what was shown.
        for (TileActor t : app.actors(TileActor.class)) if (title.equals(t.getMovie().title) && t.getStage() == app.stage()) return t;
        throw new AssertionError("no movie " + title + " on " + app.describe());
    }

    /** From the main screen through Movies to the card of Laugh Out Loud, with its buttons shown. */
    private void laughOutLoudCard() {
        // The card is ready once both Play and Similar show; the 60 frames let its buttons settle
        // before a test focuses one.
        mainScreen();
        app.focus(app.tile("Movies")).ok().untilScreen(MovieScreen.class, 15_000)
                .until("the movies", () -> titles().contains("Laugh Out Loud"), 20_000);
        app.focus(movie("Laugh Out Loud")).ok().untilScreen(OneMovieScreen.class, 15_000)
                .until("the card", () -> app.texts().containsAll(Arrays.asList("Play", "Similar")), 15_000).frames(60);
    }

    @Test
    public void gridCardPlayResumesAtTheBookmarkAndPauseSavesIt() {
        // Every access to the bookmarks map in this class holds its lock, including the final
        // wait, since the server side reads and writes it while the app runs.
        synchronized (server.account("demo").bookmarks) {
            server.account("demo").bookmarks.put(202L, 600L);
        }
        // With parental control on and adult titles hidden by default, the grid must leave out the
        // adult title.
        server.account("demo").parentalOn = true;
        mainScreen();
        // The start's parental state comes in the background; leaving the main screen cancels what is still on its way.
        app.until("the parental state", () -> RalmevelApp.parent().isEnabled(), 15_000);
        app.focus(app.tile("Movies")).ok().untilScreen(MovieScreen.class, 15_000)
                .until("the movies by popularity", () -> titles().contains("Summer Jokes"), 20_000).frames(10);
        // Only the first three positions of the popularity order are pinned.
        assertEquals(Arrays.asList("Laugh Out Loud", "Night Train", "The Long Road"), titles().subList(0, 3));
        assertFalse("adult titles are hidden", titles().contains("Grown-up Stories"));

        app.focus(movie("Laugh Out Loud")).ok().untilScreen(OneMovieScreen.class, 15_000)
                .until("the card", () -> app.texts().stream().anyMatch(t -> t.contains("Jim Stone")), 15_000).frames(60);
        // The trailer plays as a trailer, from its start; Play afterwards plays the movie from its bookmark.
        app.focus(app.tile("Trailer")).ok();
        Intent trailer = playerStarted();
        assertEquals(VideoInfo.StreamType.TRAILER, trailer.getSerializableExtra(VideoInfoConverter.PARAM_STREAM_TYPE));
        assertTrue(trailer.getStringExtra(VideoInfoConverter.PARAM_PATH).endsWith("/trailer/202.m3u8"));
        // <= 0 accepts both an absent extra, read as -1, and an explicit start at zero.
        assertTrue(trailer.getLongExtra("current_play_time", -1) <= 0);
        app.focus(app.tile("Play")).ok();
        Intent intent = playerStarted();
        assertTrue(intent.getStringExtra(VideoInfoConverter.PARAM_PATH).endsWith("/vod/202.m3u8"));
        // The movie starts from the seeded bookmark of 600 seconds, not from zero as the trailer
        // did.
        assertEquals(600, intent.getLongExtra("current_play_time", -1));

        player = Robolectric.buildActivity(JWPlayerActivity.class, intent).setup();
        JWPlayerActivity activity = player.get();
        // Five seconds of main-looper time let the player load and draw its controls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        SeekBar seek = activity.findViewById(R.id.progressBar);
        int before = seek.getProgress();
        // 600 s of an 1800 s movie is one third, which the bar is expected to show as 33.
        assertEquals("opens at the bookmark (600 s of 1800 s)", 33, before);
        // Ninety more seconds of looper time must move the bar forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertTrue("the seek bar follows playback", seek.getProgress() > before);
        TimeView times = activity.findViewById(R.id.timeView);
        // About 600 s plus 95 s of playback is roughly 11 min 35 s, so the shown position must
        // begin with 00:11:.
        assertTrue("the position shown", ((TextView) times.getChildAt(0)).getText().toString().startsWith("00:11:"));
        // The third child shows the full length: 1800 s is 00:30:00.
        assertEquals("00:30:00", ((TextView) times.getChildAt(2)).getText().toString());

        // A down and an up event together make one press of play-pause.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        // The saved bookmark must pass 600, showing that the position reached during playback was
        // written back.
        app.until("the bookmark saved", () -> {
            synchronized (server.account("demo").bookmarks) {
                return server.account("demo").bookmarks.get(202L) > 600L;
            }
        }, 15_000);
    }

    @Test
    public void adultTitlesAreListedWhenParentalControlLetsThemThrough() {
        server.account("demo").parentalOn = true;
        // Turning hideAdult off while parental control stays on must let the adult title into the
        // grid.
        server.account("demo").hideAdult = false;
        mainScreen();
        app.until("the parental state", () -> RalmevelApp.parent().isEnabled(), 15_000);
        app.focus(app.tile("Movies")).ok().untilScreen(MovieScreen.class, 15_000)
                .until("the adult title listed", () -> titles().contains("Grown-up Stories"), 20_000);
    }

    @Test
    public void seriesGenreTileOpensTheGridOfThatGenre() {
        synchronized (server.account("demo").bookmarks) {
            server.account("demo").bookmarks.put(301L, 131L);   // the series' own id keeps no episode's position
            server.account("demo").bookmarks.put(311L, 45L);
        }
        mainScreen();
        app.focus(app.tile("Series")).ok().untilScreen(GenresScreen.class, 15_000)
                .until("the genres of series", () -> app.texts().containsAll(Arrays.asList("Drama", "Comedy", "Adventure")), 15_000);
        // Documentary is not offered among the series genres.
        assertFalse(app.texts().contains("Documentary"));
        app.focus(app.tile("Comedy")).ok().untilScreen(MovieScreen.class, 15_000)
                .until("nothing found", () -> app.texts().contains("Nothing found"), 15_000);
        // The Comedy genre has no series, so the grid stays empty and says so.
        assertTrue(titles().isEmpty());
        app.back().untilScreen(GenresScreen.class, 15_000);
        app.focus(app.tile("Drama")).ok().untilScreen(MovieScreen.class, 15_000)
                .until("the drama series", () -> titles().equals(Arrays.asList("Harbour Town")), 15_000);
        app.focus(movie("Harbour Town")).ok().untilScreen(OneMovieScreen.class, 15_000)
                .until("its seasons and episodes", () -> app.texts().containsAll(Arrays.asList("Season", "Episode")), 15_000);
        // Play plays the chosen episode (season 1, episode 1) from the episode's bookmark.
        app.focus(app.tile("Play")).ok();
        Intent intent = playerStarted();
        assertTrue(intent.getStringExtra(VideoInfoConverter.PARAM_PATH).endsWith("/vod/311.m3u8"));
        // The episode's bookmark of 45 is used, not the 131 kept under the series id.
        assertEquals(45, intent.getLongExtra("current_play_time", -1));
    }

    /** Turned to portrait, the card puts its text between the poster and the buttons; Down leaves the text for them. */
    @Test
    public void downLeavesTheTextOfAPortraitCard() {
        laughOutLoudCard();
        // Swapping width and height turns the surface to portrait; 30 frames let the layout follow
        // before Up moves the highlight onto the text.
        app.surface(AppDriver.HEIGHT, AppDriver.WIDTH).frames(30).up();
        assertTrue("the text highlighted", app.actors(InfoVODCard.class).get(0).getHighlight());
        app.down();
        // One Down from the text must land on the Add to favourites tile.
        assertEquals(app.tile("Add to favourites"), app.highlighted());
    }

    @Test
    public void similarOpensTheRelatedTitles() {
        laughOutLoudCard();
        // Exactly one related title is expected.
        app.focus(app.tile("Similar")).ok().untilScreen(RelatedScreen.class, 15_000)
                .until("the related titles", () -> titles().equals(Arrays.asList("Summer Jokes")), 15_000);
    }
}
