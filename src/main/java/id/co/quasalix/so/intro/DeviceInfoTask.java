/*
 * Runs in the background: posts an empty parameter map to the device-info endpoint and extracts
 * the server's update information. The parsed response is walked through status and then
 * response.result.updateInfo. The major version, minor version and update URL are copied as
 * strings into a map under the RT_ keys, which IntroActivity's listener reads.
 */
package id.co.quasalix.so.intro;

import android.content.Context;

import id.co.quasalix.so.ConstDefUrl;
import id.co.quasalix.so.base.AbstractTask;
import id.co.quasalix.so.base.OnTaskListener;
import id.co.quasalix.so.net.HttpMethodFactory;
import id.co.quasalix.so.util.CUtil;
import id.co.quasalix.so.util.LogHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class DeviceInfoTask extends AbstractTask {
	public static final String RT_DEVICE_MAJOR_VERSION = "major_version";
	public static final String RT_DEVICE_MINOR_VERSION = "minor_version";
	public static final String RT_DEVICE_DOWNLOAD_PATH = "updateURL";

	public DeviceInfoTask(Context ctx, OnTaskListener listener, Object[] params) {
		super(ctx, listener, params);
	}

	@Override
	protected Object doInBackground(Object... params) {

		Object rtObject = null;
		Map<String, String> paramMap = new HashMap<String, String>();

		HttpMethodFactory httpFactory = new HttpMethodFactory();

		// A timeout or any other exception is only printed. rtObject then stays null, so the task
		// returns null.
		try {
			rtObject = httpFactory.doServicePost(mContext, ConstDefUrl.API_DEVICE_INFO, paramMap);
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

			// A status code other than "200" returns null. IntroActivity treats that like a failed
			// request and moves straight on to the push-key step.
			if (object.get("code").toString().equals("200") == false) {
				return null;
			}

			Map<String, Object> response = (Map<String, Object>) result.get("response");
			Map<String, Object> resultData = (Map<String, Object>) response.get("result");
			Map<String, Object> updatedata = (Map<String, Object>) resultData.get("updateInfo");

			LogHelper.e(getClassName(), "majorVersion : " + CUtil.convertToString(updatedata.get("majorVersion")));
			LogHelper.e(getClassName(), "minorVersion : " + CUtil.convertToString(updatedata.get("minorVersion")));
			LogHelper.e(getClassName(),
					"androidUpdateUrl : " + CUtil.convertToString(updatedata.get("androidUpdateUrl")));

			returnMap = new HashMap<String, Object>();
			returnMap.put(RT_DEVICE_MAJOR_VERSION, CUtil.convertToString(updatedata.get("majorVersion")));
			returnMap.put(RT_DEVICE_MINOR_VERSION, CUtil.convertToString(updatedata.get("minorVersion")));

			returnMap.put(RT_DEVICE_DOWNLOAD_PATH, CUtil.convertToString(updatedata.get("androidUpdateUrl")));
		}

		return returnMap;
	}

}
