/*
 * Starts the keep-alive service under Robolectric and checks four things: it entered the
 * foreground with a notification on a registered channel, tapping that notification opens
 * AndroidLauncher, and destroying the service ends the foreground state.
 */
package tv.wifilive.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ralmevel.cloud.android.AndroidLauncher;
import com.ralmevel.cloud.android.KeepAliveApplicationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The keep-alive service: started, it runs in the foreground with a notification that opens the app. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveJobTest {

    @Test
    public void startedServiceRunsInTheForegroundWithItsNotification() {
        // create() and then startCommand(0, 1) run onCreate and onStartCommand with no flags and
        // start id 1, the same way startService would, so the foreground call happens during this
        // sequence.
        ServiceController<KeepAliveApplicationService> service =
                Robolectric.buildService(KeepAliveApplicationService.class).create().startCommand(0, 1);

        Notification note = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull("not in the foreground", note);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification posted to a channel that was never created is not shown on Android
        // versions that use channels, so the channel id must be registered with the
        // NotificationManager.
        assertNotNull("no channel " + note.getChannelId(), manager.getNotificationChannel(note.getChannelId()));
        // The PendingIntent's shadow returns the Intent the PendingIntent was built from, so the
        // target class can be checked without sending the intent.
        Intent opens = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(AndroidLauncher.class.getName(), opens.getComponent().getClassName());

        service.destroy();
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }
}
