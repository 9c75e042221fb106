package id.co.quasalix.so.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Constructor;
import java.net.URLConnection;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.CoreProtocolPNames;

/**
 * WebView User-Agent를 설정을 담당하는 클래스
 */
public class UserAgentManager {

	public static final String TAG = UserAgentManager.class.getSimpleName();
	
	/** 스토어 이름을 나타냅니다. Google playstore */
	public static final String STORE_NAME_PLAYSTORE = "playstore";
	
	/** 스토어 이름을 나타냅니다. T-store */
	public static final String STORE_NAME_TSTORE = "tstore";
	
	/** 스토어 이름을 나타냅니다. (기본값은 Google playstore) */
	public static String STORE_NAME = STORE_NAME_PLAYSTORE;
	
	public static final String APP_NAME = "CP_QUASALIX_SO";
	
	public static final String APP_ID = "02";
	
	/**
	 * One shared instance, created on first use. Both user-agent fields persist across all
	 * callers.
	 */
	private static UserAgentManager instance = null;

	private String mDefaultUserAgent = null;
	
	/**
	 * Once this is set it is never rebuilt. Every setter reuses it.
	 */
	private String mUserAgent = null;
	
	private UserAgentManager() {
		
	}
	
	public static synchronized UserAgentManager getInstance() {
		if (instance == null) {
			instance = new UserAgentManager();
		}
		return instance;
	}
	
	/**
	 * 앱에서 사용할 User-Agent를 생성합니다.<br>
	 * Activity 또는 Background Thread 에서 호출 해 주시기 바랍니다.<br>
	 * WebView를 사용하기 전에 호출 해 주셔야 하며, 가장 먼저 호출 하시는 것을 권장합니다.
	 */
	public void generateUserAgentForApp(final Activity activity) {
		
		final Context runContext = activity;
		
		// API 17 이상에서는 WebSettings.getDefaultUserAgent 를 사용합니다.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			
			LogHelper.v(TAG, "Generate User-Agent with new API above Android verion 16.");
			
			// On API 17 and later the value is built right away, on the calling thread.
			mDefaultUserAgent = getDefaultUserAgentFromNewAPI(runContext);
			
			mUserAgent = getUserAgentForApp(runContext, mDefaultUserAgent, APP_NAME, APP_ID, STORE_NAME);
			
		} else {
			
			// Below API 17 the fields are set only after this runnable runs on the UI thread.
			// Until then they may be null, and getDefaultUserAgent throws.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					// 기본 User-Agent를 생성합니다.
					try {
						// This reads a hidden WebSettings constructor. If that fails, a throwaway
						// WebView is created instead, which is why the work runs on the UI thread.
						Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
						constructor.setAccessible(true);
						try {
							WebSettings settings = constructor.newInstance(runContext, null);
							mDefaultUserAgent = settings.getUserAgentString();
							LogHelper.v(TAG, "Generate User-Agent using reflection.");
						} finally {
							constructor.setAccessible(false);
						}
					} catch (RuntimeException e) {
						LogHelper.v(TAG, "Generate User-Agent with WebView. RuntimeException occured.");
						mDefaultUserAgent = new WebView(runContext).getSettings().getUserAgentString();
					} catch (Exception e) {
						LogHelper.v(TAG, "Generate User-Agent with WebView. Exception occured.");
						mDefaultUserAgent = new WebView(runContext).getSettings().getUserAgentString();
					} finally {
						// This sits in finally, so the app string is built from whichever path
						// produced the default.
						mUserAgent = getUserAgentForApp(runContext, mDefaultUserAgent, APP_NAME, APP_ID, STORE_NAME);
					}
				}
			});
		}
	}
	
	
	/**
	 * WebView에 User-Agent를 설정합니다.
	 */
	public void setUserAgentForApp(final WebView webView) {
		
		// * WebSettings 는 WebView가 생성된 후 사용 가능
		WebSettings settings = webView.getSettings();
		
		// 앱에서 처음 사용할 경우 mUserAgent 값이 null입니다.
		if (mUserAgent == null) {
			// On first use, the WebView's current string becomes the default.
			mDefaultUserAgent = settings.getUserAgentString();
			
			
			// User-Agent를 생성합니다. 
			mUserAgent = getUserAgentForApp(webView.getContext(), mDefaultUserAgent, APP_NAME, APP_ID, STORE_NAME);
			
		}
		
		settings.setUserAgentString(mUserAgent);
	}
	
	/**
	 * URLConnection 에 UserAgent를 설정합니다.<br>
	 * URLConnection 에서만 사용할 때 호출 하시면 됩니다. UserAgent 생성 및 저장만 하고 싶을 경우는 해당 method 를 호출하지 않으셔도 됩니다.
	 */
	public void setUserAgentForApp(Context context, URLConnection conn) throws IllegalAccessException {
		
		// 앱에서 처음 사용할 경우 mUserAgent 값이 null입니다.
		if (mUserAgent == null) {
			
			mDefaultUserAgent = getDefaultUserAgent(context);
			
			// User-Agent를 생성합니다.
			mUserAgent = getUserAgentForApp(context, mDefaultUserAgent, APP_NAME, APP_ID, STORE_NAME);
		}	
		
		conn.setRequestProperty("User-Agent", mUserAgent);
	}
	
	/**
	 * HTTP UserAgent 값을 설정합니다.<br>
	 * HttpUriRequest 버전에 따라서 사용됩니다.<br><br>
	 * 
	 * <b>HttpGet</b><br>
	 * <b>HttpPost</b>
	 */
	public void setUserAgentForApp(Context context, HttpUriRequest request) throws IllegalAccessException {
		
		if (mUserAgent == null) {
			
			mDefaultUserAgent = getDefaultUserAgent(context);
						
			mUserAgent = getUserAgentForApp(context, mDefaultUserAgent, APP_NAME, APP_ID, STORE_NAME);
		}
		
		request.setHeader("User-Agent", mUserAgent);
	}
	
	/**
	 * HTTP UserAgent 값을 설정합니다.<br>
	 * HttpClient 버전에 따라서 사용됩니다.
	 */
	public void setUserAgentForApp(Context context, HttpClient httpClient) throws IllegalAccessException {
		
		if (mUserAgent == null) {

			mDefaultUserAgent = getDefaultUserAgent(context);
			
			mUserAgent = getUserAgentForApp(context, mDefaultUserAgent, APP_NAME, APP_ID, STORE_NAME);
		}
		
		httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, mUserAgent);
	}
	
	/**
	 * App Name을 이용해서 UserAgent를 변경한 값을 리턴합니다.
	 * @param context App 의 Context 를 넘겨 주셨을 경우 PackageInfo 의 versionName 값을 이용하여 User-Agent 안의 version 정보를 교체합니다.
	 * @param defautUserAgent 기본 User-Agent 값을 넣어주시면 됩니다.
	 * @param appName App 명을 동일하게 입력 해 주세요.<br>
	 * <b> *** App Name = "CP_QUASALIX_SO"</b><br><br>
	 * @param appId App ID 값을 입력 해 주세요.<br>
	 * <b>APP ID = "02"</b><br>
	 * @param storeName Store 이름을 입력해 주세요.<br>
	 * 
	 * @return 변경된 User-Agent 값
	 */
	private String getUserAgentForApp(Context context, String defautUserAgent, String appName, String appId, String storeName) {
		
		// The cached value wins. Once mUserAgent is set, all arguments are ignored.
		if (mUserAgent == null) {
		
			// defaultUserAgent already has app information.
			if (defautUserAgent.contains(appName)
					&& defautUserAgent.endsWith(")")) { // Safari User-Agent ends with ")".
				
				// A default that already contains appName and ends with ")" is used as is, so the
				// app suffix is never appended twice.
				mUserAgent = defautUserAgent;
				
			} else {
				
				// This value is kept when the package lookup fails.
				String versionName = "1.0.0";
				
				if (context != null) {
					try {
						PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);	
						versionName = packageInfo.versionName;
					} catch (PackageManager.NameNotFoundException e) {
						LogHelper.e(TAG, "Fail to getVersionName." + e.toString());
						// do nothing. and use default value. "1.0.0"
					}
				}
				
				// For example, default "X", versionName "2.1.0", store "playstore" and densityDpi
				// 480 give "X CP_QUASALIX_SO (02; 2.1.0; playstore; 480)".
				String dpi = String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
				
				// Default User-Agent 뒤에 App 정보를 추가해서 생성합니다.
				mUserAgent = String.format("%s %s (%s; %s; %s; %s)", defautUserAgent, appName, appId, versionName, storeName, dpi);
			}
		}
		
		return mUserAgent;
	}
	
	private String getDefaultUserAgent(Context context) throws IllegalAccessException {
		if (mDefaultUserAgent == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				mDefaultUserAgent = getDefaultUserAgentFromNewAPI(context);
			} else {
				// Below API 17 only an earlier generateUserAgentForApp call can supply the
				// default.
				throw new IllegalAccessException("Must call generateUserAgentForApp function before use.");
			}
		}
		
		return mDefaultUserAgent;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private String getDefaultUserAgentFromNewAPI(Context context) {
		return WebSettings.getDefaultUserAgent(context);
	}
}
