/*
 * Sends this device's push token and identity to the server, either to look it up ("select") or to
 * store it ("update"). The constructor reads the mode, user id and token from objs and collects
 * the Android ID, the device type and the app version. doInBackground posts all of them to
 * API_PUSH_KEY. It returns a map with the server's deviceId and pushKey when the status code is
 * "200", and null when the request fails or the code differs.
 */
package id.co.quasalix.so.main;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import id.co.quasalix.so.ConstDefUrl;
import id.co.quasalix.so.base.AbstractTask;
import id.co.quasalix.so.base.OnTaskListener;
import id.co.quasalix.so.net.HttpMethodFactory;
import id.co.quasalix.so.util.CUtil;
import id.co.quasalix.so.util.DeviceUtil;
import id.co.quasalix.so.util.LogHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class PushKeyTask extends AbstractTask {
    public static final String RT_DEVICE_ID = "deviceId";
    public static final String RT_PUSH_KEY = "pushKey";
    private String deviceType = "02";
    private String deviceId;
    private boolean isSelect;
    private String token;
    private String userId;
    private String versionName;

    public PushKeyTask(Context context, OnTaskListener l, Object[] objs) {
        super(context, l, objs);
        // objs must hold a Boolean, a String and a String in that order; a wrong type there throws
        // ClassCastException.
        this.isSelect = (Boolean) objs[0];
        this.userId = (String) objs[1];
        this.token = (String) objs[2];
        this.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The device type is "02" by default and "04" on a tablet.
        if (DeviceUtil.isTablet(context)) {
            this.deviceType = "04";
        }
        // If the package lookup fails, versionName stays null and is sent as the appVersion value.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Object doInBackground(Object... args) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("appId", "02");
        paramMap.put("deviceType", this.deviceType);
        paramMap.put("osTypCd", "02");
        paramMap.put("osName", "Android");
        paramMap.put("osVersion", Build.VERSION.RELEASE);
        paramMap.put("appVersion", this.versionName);
        paramMap.put("deviceId", this.deviceId);
        paramMap.put("modelNm", Build.DEVICE);
        paramMap.put("deviceNm", Build.MODEL);
        // A true isSelect asks the server to read the stored key; false asks it to update it.
        paramMap.put("mode", this.isSelect ? "select" : "update");
        paramMap.put("userId", this.userId);
        paramMap.put("pushKey", this.token);
        LogHelper.e(getClassName(), "PushKeyTask paramMap : " + paramMap.toString());
        Object object = null;
        Map<String, Object> map = null;
        HttpMethodFactory httpMethodFactory = new HttpMethodFactory();
        // Both exception kinds only print a stack trace and leave object null, so the method
        // returns null.
        try {
            object = httpMethodFactory.doServicePost(this.mContext, ConstDefUrl.API_PUSH_KEY, paramMap);
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        if (object != null) {
            // The reply is read as nested maps: status.code, then response.result.info holding
            // deviceId and pushKey.
            Map<String, Object> resultMap = (Map) object;
            Map<String, Object> status = (Map) resultMap.get("status");
            LogHelper.e(getClassName(), "status code : " + status.get("code").toString());
            // The code is compared through toString, so both an Integer 200 and the string "200"
            // pass.
            if (!status.get("code").toString().equals("200")) {
                return null;
            }
            Map<String, Object> response = (Map) resultMap.get("response");
            Map<String, Object> info = (Map) ((Map) response.get("result")).get("info");
            LogHelper.e(getClassName(), "deviceIde : " + CUtil.convertToString(info.get("deviceId")));
            LogHelper.e(getClassName(), "pushKey : " + CUtil.convertToString(info.get("pushKey")));
            // Callers read the two values under RT_DEVICE_ID and RT_PUSH_KEY.
            map = new HashMap<>();
            map.put(RT_DEVICE_ID, CUtil.convertToString(info.get("deviceId")));
            map.put(RT_PUSH_KEY, CUtil.convertToString(info.get("pushKey")));
        }
        return map;
    }
}
