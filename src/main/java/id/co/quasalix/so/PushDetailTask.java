/*
 * Fetches one push message's details in the background and flattens them into a single map. The
 * constructor takes the message number and type from args and reads the device's ANDROID_ID.
 * doInBackground sends these with a fixed appId as a GET to API_PUSH_DETAIL, then walks status,
 * response.result.info and its messageDtlCont in the reply. It returns a nine-entry map when the
 * status code is 200, and null when the call fails or another code comes back.
 */
package id.co.quasalix.so;

import android.content.Context;
import android.provider.Settings;

import id.co.quasalix.so.base.AbstractTask;
import id.co.quasalix.so.base.OnTaskListener;
import id.co.quasalix.so.net.HttpMethodFactory;
import id.co.quasalix.so.util.CUtil;
import id.co.quasalix.so.util.LogHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * 푸시메세지 정보 조회
 *
 */
public class PushDetailTask extends AbstractTask {

    /**
     * These keys name fields in the server reply and are reused as the keys of the returned map,
     * so renaming one changes both what is read and what callers such as the GCM listener look up.
     */
    public final static String RT_MSG_ID = "msgId";
    public final static String RT_MSG_TYP_CD = "msgTypCd";
    public final static String RT_MESSAGE = "message";

    public final static String RT_PUSH_MSG_NO = "pushMsgNo";
    public final static String RT_APP_KD_CD = "appKdCd";
    public final static String RT_TITLE = "title";
    public final static String RT_ADD_CONTENT = "addContent";
    public final static String RT_MEM_NO = "memNo";
    public final static String RT_URL = "url";
    
    public final static String RT_MESSAGE_DTL_CONT = "messageDtlCont";

    /********************************************************************
     * Member Variables
     ********************************************************************/
    private String deviceId;
    private String pushMsgNo;
    private String type;

    /********************************************************************
     * Constructor
     ********************************************************************/
    public PushDetailTask(Context context, OnTaskListener callback, Object[] args) {
        super(context, callback, args);

        // args must hold at least two Strings; a value of another type here fails the cast when
        // the task is built.
        pushMsgNo = (String)args[0];
        type = (String)args[1];
        // ANDROID_ID is read once, here on the thread that builds the task, not in the background.
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /********************************************************************
     * Override Method
     ********************************************************************/
    @Override
    protected Object doInBackground(Object... arg0) {

        // 파라메터 정보 구성
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("appId", "02");
        paramMap.put("pushMsgNo", pushMsgNo);
        paramMap.put("type", type);
        paramMap.put("deviceId", deviceId);

        LogHelper.e(getClassName(), "PushDetailTask paramMap : " + paramMap.toString());

        // API 호출
        Object rtObject = null;
        Map<String, Object> returnMap = null;

        HttpMethodFactory httpFactory = new HttpMethodFactory();

        try{
            // Any exception is only printed, leaving rtObject null so the method falls through to
            // return null.
            rtObject = httpFactory.doServiceGet(mContext, ConstDefUrl.API_PUSH_DETAIL, paramMap);
        }catch (TimeoutException te) {
            te.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, Object> messageDtlCont = null;
        if( rtObject != null ) {
            Map<String, Object> map = (Map<String, Object>)rtObject;

            Map<String, Object> status = (Map<String, Object>)map.get("status");
            // The code is compared as text, so an integer 200 or the string 200 both match after
            // toString.
            String stCode = status.get("code").toString();

            LogHelper.e(getClassName(), "status code : " + status.get("code").toString());

            // 푸시 상세정보 수신
            if(stCode.equals("200")) {
                // The details sit under response, then result, then info, and then messageDtlCont
                // inside info.
                Map<String, Object> response = (Map<String, Object>)map.get("response");
                Map<String, Object> result = (Map<String, Object>)response.get("result");
                Map<String, Object> info = (Map<String, Object>)result.get("info");
                messageDtlCont = (Map<String, Object>)info.get(RT_MESSAGE_DTL_CONT);

                LogHelper.e(getClassName(), RT_PUSH_MSG_NO + " : " + CUtil.convertToString( info.get(RT_PUSH_MSG_NO) ));

                returnMap = new HashMap<String, Object>();
                // The first five entries come from info and the last four from messageDtlCont,
                // each passed through CUtil.convertToString.
                returnMap.put(RT_PUSH_MSG_NO, CUtil.convertToString( info.get(RT_PUSH_MSG_NO) ));       // 푸시메세지 번호
                returnMap.put(RT_MSG_ID,CUtil.convertToString( info.get(RT_MSG_ID) ) );
                returnMap.put(RT_MESSAGE, CUtil.convertToString( info.get(RT_MESSAGE) ) );
                returnMap.put(RT_APP_KD_CD, CUtil.convertToString( info.get(RT_APP_KD_CD) ) );
                returnMap.put(RT_MSG_TYP_CD, CUtil.convertToString( info.get(RT_MSG_TYP_CD) ) );
                returnMap.put(RT_TITLE, CUtil.convertToString( messageDtlCont.get(RT_TITLE) ) );
                returnMap.put(RT_ADD_CONTENT, CUtil.convertToString( messageDtlCont.get(RT_ADD_CONTENT) ) );
                returnMap.put(RT_MEM_NO, CUtil.convertToString( messageDtlCont.get(RT_MEM_NO) ) );
                returnMap.put(RT_URL, CUtil.convertToString( messageDtlCont.get(RT_URL) ) );

                return returnMap;
            }

        }
        // Reached when the request fails or the status is anything other than 200; callers must
        // treat null as no details.
        return null;
    }
}
