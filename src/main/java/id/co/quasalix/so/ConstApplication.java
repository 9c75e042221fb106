/*
 * Holds app-wide startup work and shared values for the running process: onCreate registers
 * Crashlytics through Fabric, and the fields hold a device width, a preload interval and cache
 * time, and three URLs. Each value stays at 0 or an empty string until a caller sets it through
 * its paired setter.
 */
package id.co.quasalix.so;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * Application 초기화<br>
 */
public class ConstApplication extends Application {

	/** 앱 패키지명 */
	public static final String APP_PACKAGE_NAME = "id.co.quasalix.so";
	public static final boolean IS_DEBUG_LOG = true;
	public static final String REGISTRATION_COMPLETE = "registrationComplete";
    /** Project Number */
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";


	/**
	 * These are instance fields, so the values live only as long as this Application object and
	 * are not persisted; a read before any setter call returns 0 or an empty string.
	 */
	private int mDeviceWidth = 0;
	private int mPreloadDataInterval = 0;
	private String mPreloadDataCacheTime = "";

    private String mHomeUrl = "";
	private String mAlimiUrl = "";
	private String mAddProductUrl = "";

	@Override
	public void onCreate() {
		// The superclass call comes first so the base Application is set up before Fabric is
		// attached to it.
		super.onCreate();
        // Crashlytics Init
        Fabric.with(this, new Crashlytics());
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		System.gc();
		super.onTerminate();
	}

	public void setDeviceWidth(int width) {
		this.mDeviceWidth = width;
	}
	public int getDeviceWidth() {
		return this.mDeviceWidth;
	}

	public void setPreLoadInterval(int val) {
		mPreloadDataInterval = val;
	}
	public int getPreLoadInterval() {
		return mPreloadDataInterval;
	}

	public void setPreLoadCacheTime(String time) {
		mPreloadDataCacheTime = time;
	}
	public String getPreLoadCacheTime() {
		return mPreloadDataCacheTime;
	}

    public void setHomeUrl(String homeUrl) {
        mHomeUrl = homeUrl;
    }
    public String getHomeUrl() {
        return mHomeUrl;
    }

	public void setAlimiUrl(String alimiUrl) {
		mAlimiUrl = alimiUrl;
	}
	public String getAlimiUrl() {
		return mAlimiUrl;
	}

	public void setAddProductUrl(String addProductUrl) {
		mAddProductUrl = addProductUrl;
	}
	public String getAddProductUrl() { return mAddProductUrl; }
}
