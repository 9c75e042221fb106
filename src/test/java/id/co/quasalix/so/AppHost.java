package id.co.quasalix.so;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import stub.SellerOfficeServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host (Android's part, played by Robolectric): with the stand-in server running,
 * it launches the manifest's launcher activity, as a tap on the app's icon would (with -Durl=... as
 * the url extra of a push tap), lets the start-up settle, follows each activity that the app starts,
 * and prints what the screen shows. Tests use its helpers to run the app the same way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowPlayServices.class)
public class AppHost {

    /** the activities that the app opened, in order */
    public static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        SellerOfficeServer server = new SellerOfficeServer().start(80);
        try {
            launch(System.getProperty("url", ""));
            for (ActivityController<? extends Activity> activity : opened) {
                System.out.print(screen(activity.get()));
            }
            System.out.println("gcmToken: " + MobilePreferences.getString(RuntimeEnvironment.getApplication(), MobilePreferences.GCM_TOKEN, null));
        } finally {
            server.stop();
        }
    }

    /** Starts the launcher activity and follows the app from there. */
    public static Activity launch(String url) throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (!url.isEmpty()) {
            intent.putExtra("url", url);
        }
        opened.add(start(intent));
        return follow();
    }

    public static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Lets the app settle, runs each service that it started and opens, in the order started, each
     * activity of it that was started; an activity that finished is destroyed once the next one shows.
     */
    public static Activity follow() throws Exception {
        ActivityController<? extends Activity> current = opened.get(opened.size() - 1);
        Deque<Intent> pending = new ArrayDeque<>();
        while (true) {
            settle();
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                Robolectric.buildService(type, service).create().startCommand(0, 1);
                continue;
            }
            Deque<Intent> started = new ArrayDeque<>();
            for (Intent intent; (intent = shadowOf(current.get()).getNextStartedActivity()) != null; ) {
                started.addFirst(intent);
            }
            pending.addAll(started);
            Intent next = pending.poll();
            if (next == null) {
                if (current.get().isFinishing() && !current.get().isDestroyed()) {
                    current.pause().stop().destroy();
                }
                return current.get();
            }
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(current.get().getPackageName())) {
                ActivityController<? extends Activity> shown = start(next);
                if (current.get().isFinishing()) {
                    current.pause().stop().destroy();
                }
                current = shown;
                opened.add(current);
            }
        }
    }

    /** Runs the loopers until no AsyncTask is running and nothing is due on the main looper. */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 30000;
        do {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
            Thread.sleep(20);
        } while ((pool.getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Google Play services as on a phone that has them (Robolectric's device lacks them). */
    @Implements(GoogleApiAvailability.class)
    public static class ShadowPlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** What the screen shows: the activity, the dialog on top and the WebView's URL. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("activity: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : "") + "\n");
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog == null ? null : dialog.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        if (dialog instanceof AlertDialog && dialog.isShowing() && owner == activity) {
            AlertDialog alert = (AlertDialog) dialog;
            out.append("dialog: ").append(shadowOf(alert).getTitle()).append(" / ").append(shadowOf(alert).getMessage());
            for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
                Button button = alert.getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    out.append(" [").append(button.getText()).append("]");
                }
            }
            out.append("\n");
        }
        WebView web = find(activity.getWindow().getDecorView(), WebView.class);
        if (web != null) {
            out.append("web: ").append(shadowOf(web).getLastLoadedUrl()).append("\n");
        }
        return out.toString();
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
