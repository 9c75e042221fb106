/*
 * Wraps one private SharedPreferences file in static helpers that read and write booleans, ints
 * and strings, and names the keys the app stores, such as GCM token state, badge count, capture
 * path and login id. Every helper goes through getSharedPreferences, which opens the file once and
 * reuses it for the life of the process.
 */
package id.co.quasalix.so;

import android.content.Context;
import android.content.SharedPreferences;

public final class MobilePreferences {

	/** GCM 토큰 **/
	public static final String GCM_TOKEN = "gcmToken";
	/** gcm registration id */
	public static final String KEY_REGISTRATION_ID = "registration_id"; //registration_id
    public static final String KEY_COUNT_BADGE = "count_badge"; //count_badge
    /** GCM 토큰 서버 등록 여부 **/
	public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    // 이미지 촬영경로
	public static final String PROPERTY_IMAGE_CAPTURE_PATH = "imageCapturePath";
	/** 로그인 사용자 아이디 */
	public static final String LOGIN_USER_ID = "loginUserId";

	/**
	 * Cached after the first call, so the context passed on later calls is not used to open the
	 * file.
	 */
	private static SharedPreferences preference;
	private static final String PREFERENCE_NAME = "id.co.quasalix.so.preference";

	public static SharedPreferences getSharedPreferences(Context context) {
		if (preference == null) {
			preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		}
		return preference;
	}

	public static void putBoolean(Context c, String keyName, boolean value) {
		SharedPreferences p = getSharedPreferences(c);
		SharedPreferences.Editor editor = p.edit();
		editor.putBoolean(keyName, value);
		// commit writes synchronously before returning, so a read right after sees the value; its
		// boolean result is ignored.
		editor.commit();
	}

	public static boolean getBoolean(Context c, String keyName, boolean defaultV) {
		SharedPreferences p = getSharedPreferences(c);
		return p.getBoolean(keyName, defaultV);
	}

	public static void putInt(Context c, String keyName, int value) {
		SharedPreferences p = getSharedPreferences(c);
		SharedPreferences.Editor editor = p.edit();
		editor.putInt(keyName, value);
		editor.commit();
	}

	/**
	 * Returns 0 when the key is absent, the same as getInt(c, key, 0).
	 */
	public static int getInt(Context c, String keyName) {
		SharedPreferences p = getSharedPreferences(c);
		return p.getInt(keyName, 0);
	}

	public static int getInt(Context c, String keyName, int defaultV) {
		SharedPreferences p = getSharedPreferences(c);
		return p.getInt(keyName, defaultV);
	}

	public static void putString(Context c, String keyName, String value) {
		SharedPreferences p = getSharedPreferences(c);
		SharedPreferences.Editor editor = p.edit();
		editor.putString(keyName, value);
		editor.commit();
	}

	public static String getString(Context c, String keyName, String defValue) {
		SharedPreferences p = getSharedPreferences(c);
		return p.getString(keyName, defValue);
	}
}
