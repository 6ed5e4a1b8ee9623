package tv.wifilive.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralmevel.cloud.android.jwplayer.JWPlayerActivity;

import org.junit.After;
import org.junit.Before;

import tv.wifilive.app.AppDriver;
import tv.wifilive.server.StandInServer;

/** What the job tests share: the back-end stand-in for each test, the app a test starts, and the player it opens. */
public abstract class JobTestBase {
    protected StandInServer server;
    protected AppDriver app;

    @Before
    public void startServer() {
        server = StandInServer.start();
    }

    /** Runs after a subclass's own @After (a player it built is gone first). */
    @After
    public void leave() {
        try {
            if (app != null) app.close();
        } finally {
            if (server != null) server.stop();
        }
    }

    /** The player the app starts (within 15 s). */
    protected Intent playerStarted() {
        app.until("the player started", () -> shadowOf(app.launcher.get()).peekNextStartedActivity() != null, 15_000);
        Intent intent = shadowOf(app.launcher.get()).getNextStartedActivity();
        assertEquals(JWPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
