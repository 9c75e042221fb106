/*
 * Tests the unanswered-question badge from start to finish. Launching the app schedules a
 * repeating alarm aimed at BadgeReceiver. Firing that alarm makes the app read the session cookie
 * for COUNT_BADGE_URL, ask the server for the count, store it under KEY_COUNT_BADGE and pass it to
 * the launcher, either by broadcast or through a badge provider. Each test installs a launcher,
 * launches the app, sets or omits a cookie and fires the alarm.
 */
package id.co.quasalix.so;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.CookieManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import id.co.quasalix.so.badge.BadgeReceiver;

/** The launcher badge. */
public class BadgeTest extends AppTest {

    private static final String LG_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
    private final Context app = RuntimeEnvironment.getApplication();

    /** The launcher's part: an LG launcher that takes badge broadcasts. */
    private void installLauncher(String action) {
        // Registers a receiver component with an intent filter for the given action, so that a
        // broadcast query for that action finds a launcher.
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter(action));
    }

    /** The alarm that the app's start set goes off. */
    private ShadowAlarmManager.ScheduledAlarm fireAlarm() throws Exception {
        // Peeking leaves the alarm scheduled, so a second call fires the same alarm again.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        alarm.operation.send();
        AppHost.settle();
        return alarm;
    }

    private List<Intent> badgeBroadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        // This searches every broadcast sent since the test began, not just the ones from the
        // latest alarm.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void theAppsStartPollsTheUnansweredCountEveryMinuteIntoTheBadge() throws Exception {
        installLauncher(LG_ACTION);
        AppHost.launch("");
        CookieManager.getInstance().setCookie(ConstDefUrl.COUNT_BADGE_URL, "JSESSIONID=seller01");

        ShadowAlarmManager.ScheduledAlarm alarm = fireAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(60000, alarm.interval);
        assertEquals(BadgeReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(server.requests.get(server.requests.size() - 1).startsWith("POST /api/v2/qna/unanswered.do"));

        List<Intent> sent = badgeBroadcasts(LG_ACTION);
        assertEquals(1, sent.size());
        // The server counts 2 for session seller01, and that value is both broadcast and stored.
        assertEquals(2, sent.get(0).getIntExtra("badge_count", -1));
        assertEquals("id.co.quasalix.so.intro.IntroActivity", sent.get(0).getStringExtra("badge_count_class_name"));
        assertEquals(2, MobilePreferences.getInt(app, MobilePreferences.KEY_COUNT_BADGE));
    }

    @Test
    public void anUnknownSessionClearsTheBadgeAndNoCookieSendsNothing() throws Exception {
        installLauncher("com.sonyericsson.home.action.UPDATE_BADGE");
        AppHost.launch("");
        // With no cookie at all, firing the alarm must send no request and no broadcast.
        int before = server.requests.size();
        fireAlarm();
        assertEquals(before, server.requests.size());
        assertTrue(badgeBroadcasts("com.sonyericsson.home.action.UPDATE_BADGE").isEmpty());

        // Storing 4 first shows that the next firing overwrites the count and does not keep it.
        MobilePreferences.putInt(app, MobilePreferences.KEY_COUNT_BADGE, 4);
        CookieManager.getInstance().setCookie(ConstDefUrl.COUNT_BADGE_URL, "lang=en");
        fireAlarm();
        // get(0) is this firing's broadcast, because the first firing sent none.
        Intent sony = badgeBroadcasts("com.sonyericsson.home.action.UPDATE_BADGE").get(0);
        // A cookie without JSESSIONID gives a count of 0, sent as the string "0" with the message
        // hidden.
        assertEquals("0", sony.getStringExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE"));
        assertFalse(sony.getBooleanExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", true));
        assertEquals(0, MobilePreferences.getInt(app, MobilePreferences.KEY_COUNT_BADGE));
    }

    /** The launcher's part: a Samsung launcher's badge provider. */
    public static class SamsungBadges extends ContentProvider {
        /**
         * These are static so the test can read what the provider instance received; saved is
         * cleared before use.
         */
        static final List<ContentValues> saved = new ArrayList<>();
        static int deletes;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            saved.add(values);
            return uri;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Counts delete calls so the test can check how many were made for one badge write.
            deletes++;
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void aSamsungLauncherTakesTheBadgeBeforeSonyAndLg() throws Exception {
        SamsungBadges.saved.clear();
        // The provider at authority com.sec.badge is created before launch, so it already exists
        // when the alarm fires.
        Robolectric.buildContentProvider(SamsungBadges.class).create("com.sec.badge");
        installLauncher(LG_ACTION);
        AppHost.launch("");
        CookieManager.getInstance().setCookie(ConstDefUrl.COUNT_BADGE_URL, "JSESSIONID=seller02");
        fireAlarm();

        // There is one insert with count 1 for this package, one delete and no broadcast, so the
        // provider takes the badge even though the broadcast launcher is installed too.
        assertEquals(1, SamsungBadges.saved.size());
        assertEquals(1, (int) SamsungBadges.saved.get(0).getAsInteger("badgecount"));
        assertEquals("id.co.quasalix.so", SamsungBadges.saved.get(0).getAsString("package"));
        assertEquals(1, SamsungBadges.deletes);
        assertTrue(badgeBroadcasts(LG_ACTION).isEmpty());
    }
}
