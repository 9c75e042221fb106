/*
 * Posts the app's notification with a message and checks its title, its text and the intent its
 * tap sends. It then builds the activity that the tap opens, each time against a chosen list of
 * running tasks. In every case that activity finishes. It starts the intro screen when no listed
 * task has the main activity as its base, and starts nothing when one does.
 */
package id.co.quasalix.so;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import id.co.quasalix.so.gcm.CustomNotificationManager;
import id.co.quasalix.so.gcm.StartFromNotificationActivity;
import id.co.quasalix.so.intro.IntroActivity;
import id.co.quasalix.so.main.MainActivity;

/** The app's own notification and the screen that its tap opens. */
public class NotificationTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Only the base activity is set, because that is the one field the cases vary.
     */
    private static ActivityManager.RunningTaskInfo task(String pkg, String cls) {
        ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
        info.baseActivity = new ComponentName(pkg, cls);
        return info;
    }

    /** Taps the notification with the given running tasks; returns the activity that it started. */
    private Intent tap(Intent intent, ActivityManager.RunningTaskInfo... tasks) {
        List<ActivityManager.RunningTaskInfo> list = new ArrayList<>();
        for (ActivityManager.RunningTaskInfo t : tasks) {
            list.add(t);
        }
        // The given list replaces the tasks the activity manager reports, so each tap sees only
        // those tasks.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(list);
        Activity screen = Robolectric.buildActivity(StartFromNotificationActivity.class, intent).setup().get();
        // The screen finishes during setup whatever it starts; the started activity is read from
        // its shadow and is null if there is none.
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void theNotificationShowsTheMessageAndItsTapStartsTheAppOnlyWhenItIsNotRunning() {
        CustomNotificationManager manager = new CustomNotificationManager(app);
        manager.setPushMessage("Your product was approved.");
        manager.notiMessage();

        // The notification is posted under id 10.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10);
        assertEquals("Seller Office", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your product was approved.", n.extras.getString(Notification.EXTRA_TEXT));
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(StartFromNotificationActivity.class.getName(), intent.getComponent().getClassName());

        String self = StartFromNotificationActivity.class.getName();
        assertEquals(IntroActivity.class.getName(), tap(intent).getComponent().getClassName());
        // A task whose base is the notification screen itself does not count as the app running.
        assertEquals(IntroActivity.class.getName(), tap(intent, task("id.co.quasalix.so", self)).getComponent().getClassName());
        // The main activity counts even when its task is not the first in the list.
        assertNull(tap(intent, task("id.co.quasalix.so", self), task("com.example.other", "Other"),
                task("id.co.quasalix.so", MainActivity.class.getName())));
        assertNull(tap(intent, task("id.co.quasalix.so", MainActivity.class.getName())));
    }
}
