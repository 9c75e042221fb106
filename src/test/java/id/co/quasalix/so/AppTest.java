package id.co.quasalix.so;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import id.co.quasalix.so.badge.BadgeReceiver;
import id.co.quasalix.so.net.HttpRequestHandler;
import stub.SellerOfficeServer;

/**
 * Base of the app's tests: a fresh app on a phone with Play services and mounted external storage,
 * the stand-in server at the app's domain, and the app's own static caches emptied (Robolectric keeps
 * classes loaded across tests, where a device would have started a new process).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowPlayServices.class)
public abstract class AppTest {

    protected SellerOfficeServer server;
    /** the main screen and its WebView, once {@link #openMain()} has run */
    protected android.app.Activity main;
    protected android.webkit.WebView web;

    @Before
    public void startServer() throws Exception {
        for (Object[] field : new Object[][] { { MobilePreferences.class, "preference" },
                { BadgeReceiver.class, "instance" }, { HttpRequestHandler.class, "mInstance" } }) {
            java.lang.reflect.Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        AppHost.opened.clear();
        // the device's part: its external storage is mounted
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        server = new SellerOfficeServer().start(80);
    }

    /** Starts the app and waits on its main screen, the start-up's own activity starts done with. */
    protected void openMain() throws Exception {
        main = AppHost.launch("");
        web = AppHost.find(main.getWindow().getDecorView(), android.webkit.WebView.class);
        while (org.robolectric.Shadows.shadowOf(main).getNextStartedActivityForResult() != null) {
            // they stay listed for results
        }
    }

    /** Taps a button of the dialog on top and lets the app settle. */
    protected static android.app.AlertDialog press(int which) throws InterruptedException {
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        AppHost.settle();
        return dialog;
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
