package id.co.quasalix.so.badge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.qs.samsungbadger.Badge;

import id.co.quasalix.so.MobilePreferences;

import java.util.List;

public class BadgeProvider {
	// 클래스명 등록
	private static final String CLASS_NAME = "id.co.quasalix.so.intro.IntroActivity";
	// 패키지명 등록
	private static final String PACKAGE_NAME = "id.co.quasalix.so";
	// 알림 소리 켜기/끄기
	public static final boolean NOTIF_SOUND = true;
	// 배지 확인 in sec
	public static final int PULL_INTERVAL = 60;

	// 삼성, 소니, LG 순서로 지원되는 단말기를 찾아 배지 count를 update
	public static void update(Context context, int count) {
		// Samsung is tried first, Sony only when Samsung is unsupported, and LG only when both
		// are, so at most one provider posts the badge and plays the sound.
		if (!samsung(context, count) && !sony(context, count)) {
			lg(context, count);
		}
	}

	private static void notif(Context context, int count) {
		// The sound plays only when the count rises above the stored one and is positive. For
		// example, stored 3 and new 5 plays; stored 5 and new 2 stays silent. The new count is
		// stored either way, even if playback throws.
		int lastcount = MobilePreferences.getInt(context, MobilePreferences.KEY_COUNT_BADGE);
		// 마지막으로 기록된 카운트보다 현재 카운트가 크다면 알림음 재생
		if (lastcount < count && count > 0) {
			Uri notification;
			try {
				notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone r = RingtoneManager.getRingtone(context, notification);
				r.play();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 마지막 뱃지 카운트 기록
		MobilePreferences.putInt(context, MobilePreferences.KEY_COUNT_BADGE, count);
	}

	// 소니 단말기용 provider
	private static boolean sony(Context context, int count) {
		final String ACTION_UPDATE_BADGE = "com.sonyericsson.home.action.UPDATE_BADGE";
		boolean isSuportedRecords = isBroadcastReceiverAvailable(context, ACTION_UPDATE_BADGE);

		if (isSuportedRecords) {
			Intent sonybadge = new Intent(ACTION_UPDATE_BADGE);
			sonybadge.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", CLASS_NAME);
			// SHOW_MESSAGE is false for 0 or below, which hides the badge; the number is still
			// sent as the message.
			sonybadge.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", count > 0);
			sonybadge.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(count));
			sonybadge.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", PACKAGE_NAME);
			context.sendBroadcast(sonybadge);
			// 알림음 처리
			notif(context, count);
		}
		return isSuportedRecords;
	}

	// LG 단말기용 provider
	private static boolean lg(Context context, int count) {
		final String ACTION_UPDATE_BADGE = "android.intent.action.BADGE_COUNT_UPDATE";
		boolean isSuportedRecords = isBroadcastReceiverAvailable(context, ACTION_UPDATE_BADGE);

		if (isSuportedRecords) {
			Intent lgbadge = new Intent(ACTION_UPDATE_BADGE);
			lgbadge.putExtra("badge_count_package_name", PACKAGE_NAME);
			lgbadge.putExtra("badge_count_class_name", CLASS_NAME);
			lgbadge.putExtra("badge_count", count);
			context.sendBroadcast(lgbadge);
			// 알림음 처리
			notif(context, count);
		}
		return isSuportedRecords;
	}

	// 삼성 단말기용 provider
	private static boolean samsung(Context context, int count) {
		boolean isSuportedRecords = false;
		// Every Badge call is inside this try, so a SecurityException from any of them means the
		// device is treated as unsupported and the Sony and LG checks run next.
		try {
			// SecurityException이 발생할 경우 예외처리 한다.
			if (Badge.isBadgingSupported(context)) {
				Badge.deleteAllBadges(context);
				Badge badge = new Badge();
				badge.mPackage = PACKAGE_NAME;
				// Launcher Activity
				badge.mClass = CLASS_NAME;
				badge.mBadgeCount = count;
				badge.save(context);
				// 알림음 처리
				notif(context, count);
				isSuportedRecords = true;
			}
		} catch (SecurityException se) {
			// 그냥 update 미지원 단말로 판단한다.
		}
		return isSuportedRecords;
	}

	// BroadCast 인텐트가 날아갈 수 있는지 확인한다.
	private static boolean isBroadcastReceiverAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		// The action counts as supported only if at least one receiver is registered for it.
		List<ResolveInfo> list = packageManager.queryBroadcastReceivers(intent, 0);
		int size = list.size();
		if (size > 0) {
			return true;
		} else {
			return false;
		}
	}
}
