/*
 * Static helpers that read device state through Android system services and build strings:
 * connection status, local IP, device identifiers, phone number cleanup, display size and density,
 * and current date text. isConnectivity reduces the status code from getConnectStatus to a
 * boolean, while the other methods stand alone and keep no state. Methods taking a Context or
 * Activity query the system service again on each call.
 */
package id.co.quasalix.so.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

public class DeviceUtil {

	/**
	 * Status codes returned by getConnectStatus; this interface is separate from
	 * QuasalixUtil.NetworkType even though the values 0 to 3 match.
	 */
	public interface NetworkType {
		int DISCONNECTION = 0;
		int CONNECTED_MOBILE = 1;
		int CONNECTED_WIFI = 2;
		int CONNECTED_4G = 3;
	}

	/**
	 * Each of the three connected codes yields true; DISCONNECTION or any code outside the switch
	 * leaves the flag false.
	 */
	public static boolean isConnectivity(Context ctx) {
		boolean connectivityFlag = false;

		switch (getConnectStatus(ctx)) {
			case NetworkType.CONNECTED_MOBILE:
			case NetworkType.CONNECTED_WIFI:
			case NetworkType.CONNECTED_4G:
				connectivityFlag = true;
				break;
			case NetworkType.DISCONNECTION:
				connectivityFlag = false;
				break;
		}
		return connectivityFlag;
	}

	/**
	 * Checks wifi, then mobile, then WiMAX and returns the first that is connected, so a device
	 * with both wifi and mobile up reports CONNECTED_WIFI; a null NetworkInfo for a type counts as
	 * not connected.
	 */
	public static int getConnectStatus(Context ctx) {


		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = null;
		NetworkInfo mobile = null;
		NetworkInfo wimax = null;


		wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi != null && wifi.isConnected()) {
			return NetworkType.CONNECTED_WIFI;
		}

		mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobile != null && mobile.isConnected()) {
			return NetworkType.CONNECTED_MOBILE;
		}


		wimax = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		if (wimax != null && wimax.isConnected()) {
			return NetworkType.CONNECTED_4G;
		}

		return NetworkType.DISCONNECTION;
	}


	public static boolean isConnectedWifi(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return !(wifi == null || !wifi.isConnected());

	}

	/**
	 * Returns the first non-loopback address in interface enumeration order, which may be IPv4 or
	 * IPv6; returns null when none is found or the interfaces cannot be listed.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			LogHelper.e("We got Exception here", ex.toString());
		}
		return null;
	}


	/**
	 * Parses with oriformat and formats with changeformat, both in the default locale. Returns null
	 * when date does not match oriformat.
	 */
	public static String getChangeDateFormat(String date, String oriformat, String changeformat) {
		SimpleDateFormat sdf = new SimpleDateFormat(oriformat);
		Date currentTime = null;
		try {
			currentTime = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		sdf = new SimpleDateFormat(changeformat);
		return sdf.format(currentTime);
	}

	public static String getDeviceId(Context ctx) {
		TelephonyManager telephonyMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String devId = telephonyMgr.getDeviceId();
		return devId;
	}

	public static String getAndroidId(Activity activity) {
		String androidID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidID;
	}

	/**
	 * URL-encodes str in the EUC-KR charset; if that charset is unavailable the exception is
	 * swallowed and an empty string is returned.
	 */
	public static String getKREncoding(String str) {
		String encoded = "";
		try {
			String ENCODE_TYPE = "EUC-KR";
			encoded = URLEncoder.encode(str, ENCODE_TYPE);
		} catch (UnsupportedEncodingException e) {
		}

		return encoded;
	}

	public static String getTelephoneNumber(Context ctx) {
		TelephonyManager telephonyMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String myNumber = telephonyMgr.getLine1Number();
		// null when the SIM does not report its own number
		if (myNumber == null) {
			return null;
		}
		// Only numbers starting with +82 are rewritten: every +82 becomes 0 and dashes are
		// removed, so +82-1-2 gives 012; any other number is only trimmed and keeps its dashes.
		if (myNumber.startsWith("+82")) {
			myNumber = myNumber.replace("+82", "0").replaceAll("-", "");
		}
		return myNumber.trim();
	}

	/**
	 * Unlike the Context overload, dashes and dots are removed from every number, and +82 becomes
	 * 0 only when the number starts with it, so 1.2-3 gives 123; number must not be null.
	 */
	public static String getTelephoneNumber(String number) {
		if (number.startsWith("+82")) {
			String temp = number.replace("+82", "0");
			if (temp.contains("-")) {
				temp = temp.replaceAll("-", "");
			}
			if (temp.contains(".")) {
				temp = temp.replace(".", "");
			}
			number = temp;

		} else {
			String temp = number;
			if (temp.contains("-")) {
				temp = temp.replaceAll("-", "");
			}
			if (temp.contains(".")) {
				temp = temp.replace(".", "");
			}
			number = temp;
		}

		return number.trim();
	}

	public static String getMacAddress(Context ctx) {
		WifiManager mngr = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifi = mngr.getConnectionInfo();
		return wifi.getMacAddress();
	}


	public static int getDisplayWidth(Context ctx) {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
	}

	public static String getToday() {

		Calendar cal = Calendar.getInstance();
		SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd");

		return date.format(cal.getTime());
	}

	public static String getCurrentTime() {

		Calendar cal = Calendar.getInstance();
		// Uses Locale.KOREAN, while QuasalixUtil.getCurrentTime uses the default locale with the
		// same pattern; both use the default time zone.
		SimpleDateFormat date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREAN);

		return date.format(cal.getTime());
	}

	public static String getDate(String format) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat date = new SimpleDateFormat(format);

		return date.format(cal.getTime());
	}

	/**
	 * Multiplies dp by the display density and truncates through the cast, so 3 dp at density 1.5
	 * gives 4.5 and returns 4.
	 */
	public static int convertToPx(Context ctx, int dpSize) {

		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpSize, ctx.getResources().getDisplayMetrics());
	}


	public static boolean isTablet(Context context) {
		// Masks the size bits of screenLayout and compares them with LARGE, so both large and
		// xlarge layouts count as tablets.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
