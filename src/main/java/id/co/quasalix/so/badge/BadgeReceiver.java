package id.co.quasalix.so.badge;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import id.co.quasalix.so.base.AbstractTask;
import id.co.quasalix.so.base.OnTaskListener;

import org.json.simple.JSONObject;

/**
 * The system builds its own receiver object for each broadcast. Alarm state is kept only in the
 * static instance, so it is lost when the process ends.
 */
public class BadgeReceiver extends BroadcastReceiver {

	private static BadgeReceiver instance;

	public AlarmManager alarmManager;
	public PendingIntent alarmIntent;

	private static BadgeReceiver getInstance() {
		if (instance == null) {
			instance = new BadgeReceiver();
		}
		return instance;
	}

	public static void setAlarm(Context ctx) {
		BadgeReceiver bc = BadgeReceiver.getInstance();
		// A non-null alarmManager means the alarm is already scheduled, so repeated calls do
		// nothing.
		if (bc == null || bc.alarmManager != null) {
			return;
		}
		bc.alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(ctx, BadgeReceiver.class);
		bc.alarmIntent = PendingIntent.getBroadcast(ctx, 0, intent, 0);
		// The first run is PULL_INTERVAL from now and it repeats every 60 * 1000 = 60000 ms.
		// RTC_WAKEUP wakes the device for it.
		bc.alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (BadgeProvider.PULL_INTERVAL * 1000), (BadgeProvider.PULL_INTERVAL * 1000), bc.alarmIntent);
	}

	public static void cancelAlarm(Context ctx) {
		BadgeReceiver bc = BadgeReceiver.getInstance();
		if (bc == null || bc.alarmManager == null || bc.alarmIntent == null) {
			return;
		}
		bc.alarmManager.cancel(bc.alarmIntent);
		// Clearing alarmManager lets setAlarm schedule the alarm again.
		bc.alarmManager = null;
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BadgeReceiver");
		// The lock is held until the request has finished and the badge is set.
		wl.acquire();

		BadgeReceiver bc = BadgeReceiver.getInstance();
		if (bc != null) {
			final OnTaskListener tListener = new OnTaskListener() {
				@Override
				public void onReady(AbstractTask task) {
				}

				@Override
				public void onNetworkError(Context cntx, AbstractTask task) {
				}

				@Override
				@SuppressWarnings("unchecked")
				public void onFinish(AbstractTask task, Object response, boolean isRefresh, Object... args) {
					if (response != null) {
						JSONObject jsonResult = (JSONObject) response;
						// Both keys must be present and non-null, and the values are cast to Long.
						// Status 1 applies docs as the count, and any other status clears the
						// badge to 0. A null response leaves the badge as it is.
						if (jsonResult.containsKey("status") && jsonResult.get("status") != null && jsonResult.containsKey("docs") && jsonResult.get("docs") != null) {
							int status = ((Long) jsonResult.get("status")).intValue();
							if (status == 1) {
								int count = ((Long) jsonResult.get("docs")).intValue();
								BadgeProvider.update(context, count);
							} else {
								BadgeProvider.update(context, 0);
							}
						}
					}
					wl.release();
				}

				@Override
				public void onCanceled(AbstractTask task) {
				}
			};

			BadgeTask bTask = new BadgeTask(context, tListener);
			bTask.execute();
		}
	}
}
