/*
 * Builds the service URLs from one domain chosen by a fixed Mode: the static block replaces the
 * default domain according to mode, then the URL constants below are concatenated from it. Java
 * runs static initializers in text order, so the block must stay above the constants; moved below
 * them, every URL would be built from the default domain.
 */
package id.co.quasalix.so;

import id.co.quasalix.so.util.LogHelper;

/**
 * 서비스 경로를 정의한 스트링값을 가지고 있는 클래스<br>
 */
public class ConstDefUrl {
    private static final String LOG_TAG = "ConstDefURL";
    public enum Mode {
        Real, Test, Stage, Verify, Production
    }

    ////////////////////////////////////////////////////////////////
    /** 접근서버 정의 하기 전환시 하기 도메인 수정할것 */
    private static String API_QUASALIX_DOMAIN = "http://si-m.soffice.shop.example";
    /**
     * Set to Real, so the block picks the msoffice domain; in the code here, changing this
     * constant and rebuilding is the only way to switch servers.
     */
    private static final Mode mode = Mode.Real;	// Real, Test, Stage

    static {
        switch (mode) {
            // Real and Production share one branch, and both log the name Real.
            case Real:
            case Production:
            {
                LogHelper.d(LOG_TAG, "Connection Mode = "+Mode.Real.name());
                API_QUASALIX_DOMAIN = "http://msoffice.shop.example";
            }
            break;
            case Test:
            {
                LogHelper.d(LOG_TAG, "Connection Mode = "+Mode.Test.name());
                API_QUASALIX_DOMAIN = "http://test-m.soffice.shop.example";
            }
            break;

            case Stage: {
                LogHelper.d(LOG_TAG, "Connection Mode = "+Mode.Stage.name());
                API_QUASALIX_DOMAIN = "http://stage-m.soffice.shop.example";
            }
            break;

            case Verify:
            {
                LogHelper.d(LOG_TAG, "Connection Mode = "+Mode.Verify.name());
                API_QUASALIX_DOMAIN = "http://verify-m.soffice.shop.example";
            }
            break;
        }
    }

    ////////////////////////////////////////////////////////////////
    // 초기 데이터 전용
    ////////////////////////////////////////////////////////////////
    public static final String API_PRELOAD = ConstDefUrl.makeFullUrl(API_QUASALIX_DOMAIN, "/api/main/getAppPreloadData.do");
    /**
     * Only this constant and API_PRELOAD go through makeFullUrl, which also logs the result; the
     * others join domain and path directly, giving the same kind of string, e.g. the domain
     * followed by /api/push/key.do.
     */
    public static final String API_DEVICE_INFO = ConstDefUrl.makeFullUrl(API_QUASALIX_DOMAIN, "/api/device/getDeviceInfoData.do");
    public static final String COUNT_BADGE_URL = API_QUASALIX_DOMAIN + "/api/v2/qna/unanswered.do";
    public static final String API_PUSH_KEY = API_QUASALIX_DOMAIN + "/api/push/key.do";
    public static final String API_PUSH_DETAIL = API_QUASALIX_DOMAIN + "/api/push/pushDetail.do";
    public static final String QNA_URL = API_QUASALIX_DOMAIN + "/board/qna/getQnaList.do";
    public static final String ORDER_URL = API_QUASALIX_DOMAIN + "/DeliveryAction/deliveryMngVew.do";

    /**
     * Concatenates without adding or trimming a slash, so every path must start with one.
     */
    private static String makeFullUrl(String sDomain, String sPath) {
        String fullURL = sDomain + sPath;

        LogHelper.d(LOG_TAG, "[ConstDefURL] makeFullUrl() : " + fullURL);
        return fullURL;
    }
}
