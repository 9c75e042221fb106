/*
 * Static helpers for views, display measurements, connectivity, app version, URL host extraction
 * and per-page image sizes. Display values live in shared static fields that the load methods fill
 * once and later calls read, so loadDisplayDensityScale must run before getPixel. getConnectStatus
 * probes network types in a fixed order and isConnectivity folds its code into a boolean.
 * getImageSize picks sizes by comparing the type against pageType entries by position.
 */
package id.co.quasalix.so.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class QuasalixUtil {

	public interface NetworkType {
		int DISCONNECTION = 0;
		int CONNECTED_MOBILE = 1;
		int CONNECTED_WIFI = 2;
		
		int CONNECTED_4G = 3;
		
        int CONNECTED_BLUETOOTH = 4;

	}
	
	/**
	 * Zero marks a field as not loaded; each load method fills its field only while it is still
	 * zero and never refreshes it.
	 */
	protected static float densityScale = 0.0f;
	protected static int displayWidth = 0;
	protected static int displayHeight = 0;
	
	
	/**
	 * getImageSize refers to these entries by position, so reordering or changing them changes
	 * which sizes each page type receives.
	 */
	public static String[] pageType={"LP","LPI","Deals","Top100","Promo","HDeals","HTop","HService"};

	/**
	 * Reads all four paddings before setBackgroundResource, which can replace the padding with the
	 * new drawable's, then restores them.
	 */
	public static void setViewBackgroundWithoutResettingPadding(
			final View v, final int backgroundResId) {
		final int paddingBottom = v.getPaddingBottom(), paddingLeft = v
				.getPaddingLeft();
		final int paddingRight = v.getPaddingRight(), paddingTop = v
				.getPaddingTop();
		v.setBackgroundResource(backgroundResId);

		v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}
	
	/**
	 * Any exception is swallowed and leaves displayWidth at zero, so the next call tries again.
	 */
	public static void loadDisplayPixel(Context context) {
		if (displayWidth == 0) {
			try {
				DisplayMetrics dm = new DisplayMetrics();
				
				WindowManager wm = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
							
				wm.getDefaultDisplay().getMetrics(dm);
				displayWidth = dm.widthPixels;
				displayHeight = dm.heightPixels;
			} catch (Exception e) {
			}
		}
	}
	
	public static void loadDisplayDensityScale(Context context) {
		if (densityScale == 0.0f) {
			densityScale = context.getResources().getDisplayMetrics().density;
		}
	}
	
	/**
	 * Rounds rather than truncates, so 3 dp at density 1.25 gives 3.75 and returns 4; before
	 * loadDisplayDensityScale runs the scale is zero and every result is 0.
	 */
	public static int getPixel(float dp) {
		return Math.round(densityScale * dp);
	}
	
	public static boolean isConnectivity(Context ctx) {
		boolean connectivityFlag = false;

		switch (getConnectStatus(ctx)) {
		case NetworkType.CONNECTED_MOBILE:
		case NetworkType.CONNECTED_WIFI:
		case NetworkType.CONNECTED_4G:
        case NetworkType.CONNECTED_BLUETOOTH:
			connectivityFlag = true;
			break;
		case NetworkType.DISCONNECTION:
			connectivityFlag = false;
			break;
		}
		return connectivityFlag;
	}
	
	/**
	 * Same order as DeviceUtil.getConnectStatus with Bluetooth checked last, so it is reported
	 * only when wifi, mobile and WiMAX are all down.
	 */
	public static int getConnectStatus(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = null;

		ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (ni != null && ni.isConnected()) {
			return NetworkType.CONNECTED_WIFI;
		}

		ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (ni != null && ni.isConnected()) {
			return NetworkType.CONNECTED_MOBILE;
		}
		
		ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		if (ni != null && ni.isConnected()) {
			return NetworkType.CONNECTED_4G;
		}
		
        ni = cm.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);
        if (ni != null && ni.isConnected()) {
            return NetworkType.CONNECTED_BLUETOOTH;
        }
		return NetworkType.DISCONNECTION;
	}
	
	/**
	 * On API levels above HONEYCOMB_MR1 the width comes from Display.getSize, otherwise from
	 * Display.getWidth; the initial 1 is overwritten in both branches.
	 */
	public static int getDeviceWidth(Activity ctx) {
		int deviceWidth = 1;
		if (Build.VERSION_CODES.HONEYCOMB_MR1 < Build.VERSION.SDK_INT) {
			Point p = new Point();
			ctx.getWindowManager().getDefaultDisplay().getSize(p);

			deviceWidth = p.x;
		} else {
			WindowManager wm = ctx.getWindowManager();
			Display display = wm.getDefaultDisplay();
			deviceWidth = display.getWidth();
		}
		return deviceWidth;
	}

	public static int getDeviceHeight(Activity ctx) {
		int deviceHeight = 1;
		if (Build.VERSION_CODES.HONEYCOMB_MR1 < Build.VERSION.SDK_INT) {
			Point p = new Point();
			ctx.getWindowManager().getDefaultDisplay().getSize(p);

			deviceHeight = p.y;
		} else {
			WindowManager wm = ctx.getWindowManager();
			Display display = wm.getDefaultDisplay();
			deviceHeight = display.getHeight();
		}
		return deviceHeight;
	}
	


	public static String getCurrentTime() {

		Calendar cal = Calendar.getInstance();
		SimpleDateFormat date = new SimpleDateFormat("yyyyMMddHHmmss");

		return date.format(cal.getTime());
	}

	/**
	 * Returns null when the package manager cannot find this app's own package.
	 */
	public static String getVersionName(Context context) {
		String versionName = null;
		PackageInfo pi;
		try {
			pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = pi.versionName;

		} catch (PackageManager.NameNotFoundException e) {

		}

		return versionName;

	}

	public static String getDomain(String url) {

		String domainName = url;
		int index = domainName.indexOf("://");

		if (index != -1) {
			domainName = domainName.substring(index + 3);
		}
		index = domainName.indexOf('/');
		if (index != -1) {
			domainName = domainName.substring(0, index);
		}

		return domainName;
	}
	
	
	
	/**
	 * HDeals, LPI and Top100 get 201 by 201, HTop and LP 142 by 142, HService 45 by 51, Deals 144
	 * by 144 and Promo 480 by 150; any other type returns 0 by 0, and type must not be null.
	 */
	public static int[] getImageSize(Activity ctx,  String type) {

		int[] imageSize = new int[2];
		
		getDeviceWidth(ctx);
		
		if (type.equals(pageType[5]) || type.equals(pageType[1]) ||  type.equals(pageType[3]) ) {
			imageSize[0] = 201;
			imageSize[1] = 201;

		} else if (type.equals(pageType[6]) || type.equals(pageType[0]) ) {
			imageSize[0] = 142;
			imageSize[1] = 142;
			
		} else if (type.equals(pageType[7])) {
			imageSize[0] = 45;
			imageSize[1] = 51;
			
		} else if (type.equals(pageType[2])) {
			imageSize[0] = 144;
			imageSize[1] = 144;
			
		} else if (type.equals(pageType[4])) {
			imageSize[0] = 480;
			imageSize[1] = 150;
		}


		return imageSize;
	}


}
