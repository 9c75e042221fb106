/*
 * Drives the app's push flow from outside. A web page's device link registers the stored push
 * token with the SellerOfficeServer for the signed-in user. Intents shaped like GCM deliveries
 * start MyGcmListenerService, and its posted notifications are read back from the shadow
 * NotificationManager. Registration is checked for a first sign-in, a repeat by the same user and
 * a change of user. Messages are checked for their title, their text and the URL that their tap
 * opens.
 */
package id.co.quasalix.so;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import id.co.quasalix.so.intro.IntroActivity;

/** Login device registration and push messages. */
public class PushTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aLoginRegistersThePushKeyForThatUserOnce() throws Exception {
        openMain();
        // The token is read before the link is followed, so the assertion below shows that
        // registration sent the token the app already held.
        String token = MobilePreferences.getString(app, MobilePreferences.GCM_TOKEN, null);

        // Calling the client's shouldOverrideUrlLoading acts as the page navigating to the device
        // link with a userId.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://device?userId=seller01");
        AppHost.settle();
        // The server keys devices by deviceId, so with this one device there is a single entry to
        // read.
        Map<String, String> device = server.devices.values().iterator().next();
        assertEquals("seller01", device.get("userId"));
        assertEquals(token, device.get("pushKey"));
        assertTrue(MobilePreferences.getBoolean(app, MobilePreferences.SENT_TOKEN_TO_SERVER, false));
        assertEquals("seller01", MobilePreferences.getString(app, MobilePreferences.LOGIN_USER_ID, ""));

        // A second sign-in by the same user must send nothing, so the request count before and
        // after it must match.
        int sent = server.requests.size();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://device?userId=seller01");
        AppHost.settle();
        assertEquals(sent, server.requests.size());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://device?userId=seller02");
        AppHost.settle();
        // With mode=update the server puts a new record under the same deviceId, so the only entry
        // now carries the new user.
        assertEquals("seller02", server.devices.values().iterator().next().get("userId"));
        assertEquals("seller02", MobilePreferences.getString(app, MobilePreferences.LOGIN_USER_ID, ""));
    }

    /** GCM's part: a message with msgID and msgType reaches the app's listener service. */
    private List<Notification> receive(String msgId, String msgType) throws Exception {
        // "from" carries the sender id. The GcmListenerService base removes it from the extras
        // before onMessageReceived, which leaves msgID and msgType as the message data.
        Intent message = new Intent(app, MyGcmListenerService.class)
                .putExtra("from", ConstApplication.GCM_SENDER_ID).putExtra("msgID", msgId).putExtra("msgType", msgType);
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
        AppHost.settle();
        // This returns every notification posted so far in the test, not only this message's, so a
        // caller that receives twice must pick out its own.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aPushMessageIsShownAndItsTapOpensItsUrl() throws Exception {
        List<Notification> shown = receive("1003", "01");
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Notice", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The seller office opens a new menu.", n.extras.getString(Notification.EXTRA_TEXT));

        // The saved intent is what a tap would fire. It targets IntroActivity, so the URL reaches
        // MainActivity only through the normal start-up path.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(IntroActivity.class.getName(), tap.getComponent().getClassName());
        AppHost.opened.add(AppHost.start(tap));
        AppHost.follow();
        // Index 0 is the tapped intro and index 1 is the activity it went on to.
        Activity main = AppHost.opened.get(1).get();
        assertTrue(AppHost.screen(main).contains("web: http://msoffice.shop.example/notice/view.do?no=7"));
    }

    @Test
    public void messagesWithoutUrlOpenTheirListAndUnknownOnesShowNothing() throws Exception {
        // This id is expected to match no message, so nothing is posted, and because nothing was
        // posted earlier the list is empty.
        assertTrue(receive("9999", "01").isEmpty());
        Notification question = receive("1001", "03").get(0);
        assertEquals(ConstDefUrl.QNA_URL, shadowOf(question.contentIntent).getSavedIntent().getStringExtra("url"));
        // The list also holds the question's notification, hence the title filter. PendingIntents
        // that match on intent and request code can share extras, which is what the re-check below
        // guards against.
        for (Notification n : receive("1002", "55")) {
            if (n.extras.getString(Notification.EXTRA_TITLE).equals("New order")) {
                assertEquals(ConstDefUrl.ORDER_URL, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("url"));
            }
        }
        // the question's notification still opens the question list
        assertEquals(ConstDefUrl.QNA_URL, shadowOf(question.contentIntent).getSavedIntent().getStringExtra("url"));
    }
}
