/*
 * Receives GCM messages, fetches each message's details from the server, and turns them into a
 * notification that opens the app. onMessageReceived takes msgID and msgType from the payload,
 * hands them to PushDetailTask in that order, and runs it. The listener's onFinish then calls
 * sendNotification only when the result carries a non-empty title and addContent. The notification
 * opens IntroActivity with a url extra chosen from the result or from the message type.
 */
package id.co.quasalix.so;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import id.co.quasalix.so.base.AbstractTask;
import id.co.quasalix.so.base.OnTaskListener;
import id.co.quasalix.so.intro.IntroActivity;

import java.util.Map;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        final String pushMsgNo = data.getString("msgID");
        final String type = data.getString("msgType");
        Log.d(TAG, "GCM From: " + from);
        Log.d(TAG, "GCM data.toString: " + data.toString());

        // Order matters: PushDetailTask's constructor reads index 0 as the message number and
        // index 1 as the type.
        String[] args = {
                pushMsgNo
                , type
        };

        PushDetailTask pushtask = new PushDetailTask(this, new OnTaskListener() {

            @Override
            public void onReady(AbstractTask task) {
            }

            @Override
            public void onCanceled(AbstractTask task) {
            }

            @Override
            public void onFinish(AbstractTask task, Object result, boolean isRefresh, Object... args) {
                if(result != null){
                    Map<String, String> resultMap = (Map<String, String>)result;
                    if(resultMap != null){
                        String title = resultMap.get("title");
                        String addContent = resultMap.get("addContent");
                        String url = resultMap.get("url");
                        // A message with a missing or empty title or body shows nothing; an empty
                        // url is allowed and is handled in sendNotification.
                        if(title != null && !title.equals("") && addContent != null && !addContent.equals("")){
                            sendNotification(title, addContent, type, url);
                        }
                    }
                }
            }

            @Override
            public void onNetworkError(Context ctx, AbstractTask task) {
            }

        }, args);
        pushtask.execute();
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     */
    private void sendNotification(String title, String addContent, String msgType, String url) {
        Intent intent = new Intent(this, IntroActivity.class);
        // CLEAR_TOP closes any activities above an IntroActivity already in the task before that
        // activity receives this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A url from the server takes precedence; otherwise type 03 maps to QNA_URL and type 55 to
        // ORDER_URL, and any other type leaves no url extra. For example, type 55 with an empty
        // url gives ORDER_URL.
        if (url != null && url.length() > 0) {
            intent.putExtra("url", url);
        } else if ("03".equalsIgnoreCase(msgType)) {
            intent.putExtra("url", ConstDefUrl.QNA_URL);
        } else if ("55".equalsIgnoreCase(msgType)) {
            intent.putExtra("url", ConstDefUrl.ORDER_URL);
        }

        // a request code of its own, so that each notification keeps its own url
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_ONE_SHOT);

        // The launcher icon is cast to BitmapDrawable to get the bitmap used as the large icon.
        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher);
        Bitmap bitmap = drawable.getBitmap();

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.gcm_smaill_icon)
                .setLargeIcon(bitmap)
                .setContentTitle(title)
                .setContentText(addContent)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(addContent))
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The id is the clock in milliseconds modulo 10000, so it ranges from 0 to 9999; e.g.
        // 1234567 gives 4567. Two notifications whose times differ by a multiple of 10000 ms get
        // the same id, and the later one replaces the earlier.
        notificationManager.notify((int) (System.currentTimeMillis() % 10000) /* ID of notification */, notificationBuilder.build());
    }
}
