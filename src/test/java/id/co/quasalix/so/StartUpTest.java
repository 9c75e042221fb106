/*
 * Launches the app from IntroActivity against the SellerOfficeServer and checks each start-up
 * branch. The normal path reaches MainActivity with the preload settings, a push token and the
 * crash handler in place, and a url extra is carried through to MainActivity. The remaining tests
 * cover a failed preload with its retry and exit, forced and optional updates chosen by the
 * version pair the server returns, a missing network, and how the push-key answer sets the sent
 * flag. Tests that change an answer either edit the server's data or stop and restart the server
 * before launching.
 */
package id.co.quasalix.so;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Map;

import id.co.quasalix.so.intro.IntroActivity;
import id.co.quasalix.so.main.MainActivity;
import stub.SellerOfficeServer;

/** Start-up, push registration and crash reporting. */
public class StartUpTest extends AppTest {

    private ConstApplication app() {
        return (ConstApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Edits updateInfo in place inside the server's parsed data. getDeviceInfoData.do returns that
     * object on every request, so the change reaches the next launch without a restart. The app's
     * own version name is 1.0.0, as UtilTest checks.
     */
    @SuppressWarnings("unchecked")
    private void setVersions(String major, String minor) {
        Map<String, Object> update = (Map<String, Object>) server.data.get("updateInfo");
        update.put("majorVersion", major);
        update.put("minorVersion", minor);
    }

    /**
     * Returns the newest dialog, whichever screen showed it, so tests call it again after each
     * press to read the current one.
     */
    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void startUpReachesTheHomePageWithPreloadedSettingsAndAPushToken() throws Exception {
        Activity shown = AppHost.launch("");

        assertTrue(shown instanceof MainActivity);
        assertTrue(AppHost.screen(shown).contains("web: http://msoffice.shop.example/main/home.do"));
        assertEquals("http://msoffice.shop.example/alimi/list.do", app().getAlimiUrl());
        assertEquals("http://msoffice.shop.example/product/add.do", app().getAddProductUrl());
        assertEquals(30, app().getPreLoadInterval());
        assertEquals("20261217090000", app().getPreLoadCacheTime());
        // The order is part of what is checked: preload data first, then device info with the
        // update check, then the push key.
        assertTrue(server.requests.get(0).startsWith("POST /api/main/getAppPreloadData.do"));
        assertTrue(server.requests.get(1).startsWith("POST /api/device/getDeviceInfoData.do"));
        assertTrue(server.requests.get(2).startsWith("POST /api/push/key.do"));
        // push registration: RegistrationIntentService kept a token
        assertNotNull(MobilePreferences.getString(app(), MobilePreferences.GCM_TOKEN, null));
        // crash reporting: Crashlytics was started and catches uncaught exceptions
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith("com.crashlytics"));
    }

    @Test
    public void aUrlExtraOpensMainActivityWithThatUrl() throws Exception {
        AppHost.launch("http://msoffice.shop.example/notice/view.do?no=7");

        // Index 0 is the launched intro and index 1 is the activity it started, which should be
        // MainActivity with the url passed on unchanged.
        Activity main = AppHost.opened.get(1).get();
        assertTrue(main instanceof MainActivity);
        assertEquals("http://msoffice.shop.example/notice/view.do?no=7", main.getIntent().getStringExtra("url"));
        assertTrue(AppHost.screen(main).contains("web: http://msoffice.shop.example/notice/view.do?no=7"));
    }

    @Test
    public void preloadFailureOffersRetryAndExit() throws Exception {
        // With the server stopped the preload request fails, so start-up stops at the intro and
        // shows the failure alert.
        server.stop();
        Activity intro = AppHost.launch("");
        assertTrue(intro instanceof IntroActivity);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.txt_fail_preload_data), shadowOf(dialog()).getMessage());

        // The new server re-reads the data file and binds port 80 again. The app's http URLs name
        // no port, so they reach port 80.
        server = new SellerOfficeServer().start(80);
        // The positive button retries the preload, which now succeeds and goes on to MainActivity.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppHost.follow() instanceof MainActivity);

        server.stop();
        Activity again = AppHost.launch("");
        // The negative button gives up and finishes the intro.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(again.isFinishing());
    }

    @Test
    public void aNewerMinorVersionForcesTheUpdateAndItsCloseExits() throws Exception {
        // Minor version 1.0.1 is newer than the installed 1.0.0, which makes the update mandatory,
        // so the negative button reads Exit rather than Close.
        setVersions("1.0.0", "1.0.1");
        Activity intro = AppHost.launch("");

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.txt_app_update), shadowOf(dialog()).getMessage());
        assertEquals("Exit", dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        press(AlertDialog.BUTTON_POSITIVE);
        // getNextStartedActivity reads the intent the intro started for the app's store page.
        Intent market = shadowOf(intro).getNextStartedActivity();
        assertEquals("market://details?id=id.co.quasalix.so", market.getDataString());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void aNewerMajorVersionOffersTheUpdateAndItsCloseGoesOn() throws Exception {
        // an older minor part stops the minor comparison; the major one is newer
        setVersions("1.1", "0.9.9");
        // Major version 1.1 is newer than 1.0.0, so the optional update dialog shows.
        Activity intro = AppHost.launch("");

        assertTrue(intro instanceof IntroActivity);
        assertEquals("Close", dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        // Closing the optional dialog lets start-up go on to MainActivity.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(AppHost.follow() instanceof MainActivity);
    }

    @Test
    public void withoutNetworkAnAlertShowsAndTheAppFinishes() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wi-Fi, mobile and active networks all report DISCONNECTED, so any connectivity check
        // the app makes sees no network.
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, down);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, down);
        shadowOf(cm).setActiveNetworkInfo(down);

        Activity intro = AppHost.launch("");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.txt_disconnection), shadowOf(dialog()).getMessage());
        // The network check comes before any request, so the server has logged none.
        assertTrue(server.requests.isEmpty());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void pushKeyBookkeepingFollowsTheServersAnswer() throws Exception {
        // Fixes ANDROID_ID so that the entry put into server.devices below is keyed by the id the
        // app is expected to send as deviceId.
        android.provider.Settings.Secure.putString(app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // an unknown device (non-200 answer) leaves the flag as it is
        MobilePreferences.putBoolean(app(), MobilePreferences.SENT_TOKEN_TO_SERVER, true);
        // With no record for the device, the pushKey endpoint answers with status 404 "unknown
        // device".
        AppHost.launch("");
        assertTrue(MobilePreferences.getBoolean(app(), MobilePreferences.SENT_TOKEN_TO_SERVER, false));

        // a key on the server other than the device's token clears it
        Map<String, String> device = new java.util.HashMap<>();
        device.put("pushKey", "another-key");
        // With a record, pushKey answers 200 with "another-key". That key differs from the app's
        // token, so the flag is expected to be cleared.
        server.devices.put("a1b2c3d4", device);
        // Clearing the list makes the next launch fill it from the start, so its indexes match
        // those of a first launch.
        AppHost.opened.clear();
        AppHost.launch("");
        assertFalse(MobilePreferences.getBoolean(app(), MobilePreferences.SENT_TOKEN_TO_SERVER, true));
    }
}
