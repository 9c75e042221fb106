/*
 * Runs in the background: posts an empty parameter map to the preload endpoint and stores the
 * results in the shared ConstApplication. It saves the cache interval and cache time, then the
 * home, alimi and add-product links from response.result.appMenuLink. It returns a map holding the
 * status code and message when the code is "200", and null otherwise. IntroActivity moves on to
 * device info only when the result is non-null.
 */
package id.co.quasalix.so.intro;

import android.content.Context;

import id.co.quasalix.so.ConstApplication;
import id.co.quasalix.so.ConstDefUrl;
import id.co.quasalix.so.base.AbstractActivity;
import id.co.quasalix.so.base.AbstractTask;
import id.co.quasalix.so.base.OnTaskListener;
import id.co.quasalix.so.net.HttpMethodFactory;
import id.co.quasalix.so.util.CUtil;
import id.co.quasalix.so.util.LogHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class PreLoadTask extends AbstractTask {

	public PreLoadTask(Context ctx, OnTaskListener listener, Object[] params) {
		super(ctx, listener, params);

		// The context must be an AbstractActivity, or this cast throws ClassCastException. The
		// ConstApplication obtained here is written to later from doInBackground.
		mConstApplication = ((AbstractActivity) ctx).getConstApp();
	}

	@Override
	protected Object doInBackground(Object... params) {

		Object rtObject = null;
		Map<String, String> paramMap = new HashMap<String, String>();

		HttpMethodFactory httpFactory = new HttpMethodFactory();

		// A timeout or any other exception is only printed. rtObject stays null and the task
		// returns null, which brings up the retry-or-exit dialog.
		try {
			rtObject = httpFactory.doServicePost(mContext, ConstDefUrl.API_PRELOAD, paramMap);
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Map<String, Object> returnMap = null;

		if (rtObject != null) {
			Map<String, Object> result = (Map<String, Object>) rtObject;

			Map<String, Object> object = (Map<String, Object>) result.get("status");
			LogHelper.e(getClassName(), "status code : " + object.get("code").toString());

			returnMap = new HashMap<String, Object>();
			returnMap.put("code", CUtil.convertToString(object, "code"));
			returnMap.put("message", CUtil.convertToString(object, "message"));

			// Any status other than "200" returns null before the cache and link values are
			// written, so ConstApplication keeps its earlier values.
			if (object.get("code").toString().equals("200") == false) {
				return null;
			}

			Map<String, Object> cache = (Map<String, Object>) result.get("cache");
			LogHelper.e(getClassName(), "cache interval : " + cache.get("interval").toString() + ", cacheTime : "
					+ cache.get("cacheTime").toString());

			// 30 is passed as the fallback argument for the interval.
			mConstApplication.setPreLoadInterval(CUtil.convertToInt(cache, "interval", 30));
			mConstApplication.setPreLoadCacheTime(CUtil.convertToString(cache, "cacheTime"));

			Map<String, Object> response = (Map<String, Object>) result.get("response");
			Map<String, Object> resultData = (Map<String, Object>) response.get("result");
			Map<String, Object> appMenuLink = (Map<String, Object>) resultData.get("appMenuLink");

			mConstApplication.setHomeUrl(CUtil.convertToString(appMenuLink,
							"homeUrl"));
			mConstApplication.setAlimiUrl(CUtil.convertToString(appMenuLink,
							"alimiUrl"));
			mConstApplication.setAddProductUrl(CUtil.convertToString(
					appMenuLink, "addProductUrl"));
		}

		return returnMap;
	}

	// 공용
	private ConstApplication mConstApplication;

}
