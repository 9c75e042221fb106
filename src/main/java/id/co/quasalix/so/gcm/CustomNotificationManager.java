/*
 * Builds and posts one status-bar notification showing a stored push message, which opens
 * StartFromNotificationActivity when tapped. A caller creates the manager with a Context, sets the
 * text with setPushMessage, then calls notiMessage. The message is used as both the content text
 * and the ticker, so calling notiMessage first posts them as null.
 */
package id.co.quasalix.so.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import id.co.quasalix.so.R;

public class CustomNotificationManager {

	private static final int NOTI_ICON = R.drawable.ic_launcher;
	private Bitmap NOTI_BIG_ICON;
	/**
	 * Every notification is posted under this one ID, so each new push replaces the previous
	 * notification instead of stacking.
	 */
	private final int notifyID = 10;
	private Context mContext = null;
	private String mPushMessage = null;


	public CustomNotificationManager(Context context) {
		mContext = context;
	}

	public void setPushMessage(String message) {
		mPushMessage = message;
	}

	public void notiMessage() {
		// The large icon is decoded again from resources on every call.
		NOTI_BIG_ICON = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.ic_launcher);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				mContext);

		mBuilder.setContentTitle(mContext.getString(R.string.app_name));
		mBuilder.setContentText(mPushMessage);
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		mBuilder.setLargeIcon(NOTI_BIG_ICON);
		mBuilder.setTicker(mPushMessage);
		mBuilder.setAutoCancel(true);

		Intent resultIntent = new Intent(mContext,
				StartFromNotificationActivity.class);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0 for this
		// activity before the new one is created.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(
				mContext,
				0,
				resultIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		mBuilder.setContentIntent(resultPendingIntent);

		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		mNotificationManager.notify(notifyID, mBuilder.build());
	}

}
