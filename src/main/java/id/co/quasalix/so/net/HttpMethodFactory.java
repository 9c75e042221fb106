/*
 * Wraps the shared HttpRequestHandler so callers get a parsed JSON value instead of a raw response
 * string. Each method fetches the handler through getInstance(ctx), sends a GET or POST, and, in
 * the doService* methods, parses a non-empty response with json-simple's JSONValue.parse. The
 * doServiceNoParsePost methods return the raw string unparsed. The "url?body" overloads split the
 * string at its first '?' and delegate to the matching three-argument form, so every call runs
 * through one handler instance and its client.
 */
package id.co.quasalix.so.net;

import android.content.Context;
import android.text.TextUtils;

import id.co.quasalix.so.util.LogHelper;

import java.util.Map;

import org.json.JSONObject;
import org.json.simple.JSONValue;

public class HttpMethodFactory {
    public Object doServicePost(Context ctx, String httpUrl, JSONObject objJson) throws Exception {
        HttpRequestHandler httpReqHandler = HttpRequestHandler.getInstance(ctx);
        String strResponse = httpReqHandler.requestPostWithJson(ctx, httpUrl, objJson);
        LogHelper.d("nettrace", "doServicePost = " + strResponse);

        Object resObj = null;
        // TextUtils.isEmpty is true for both null and "", so an empty reply returns null and is
        // never handed to the parser.
        if (!TextUtils.isEmpty(strResponse)) {
            resObj = JSONValue.parse(strResponse);
        }
        return resObj;
    }

    public Object doServicePost(Context ctx, String httpUrl, String body) throws Exception {
        HttpRequestHandler httpReqHandler = HttpRequestHandler.getInstance(ctx);
        String strResponse = httpReqHandler.requestPost(ctx, httpUrl, body);
        LogHelper.d("nettrace", "doServicePost = " + strResponse);

        Object resObj = null;
        if (!TextUtils.isEmpty(strResponse)) {
            resObj = JSONValue.parse(strResponse);
        }
        return resObj;
    }
    
    /**
     * Takes a URL and form body joined by '?', as a GET URL would be, and posts the part after it
     * as the body.
     */
    public Object doServicePost(Context ctx, String urlWithBody) throws Exception {
        String[] url_body = urlWithBody.split("\\?", 2);
        for(String item : url_body){
            LogHelper.i("nettrace", "url split = " + item);
        }
        return doServicePost(ctx, url_body[0], url_body.length > 1 ? url_body[1] : "");
    }
    
    /**
     * The handler splits httpUrl at its first '?' and posts the part after it as the body, so the
     * URL may carry its parameters.
     */
    public Object doServiceCookiePost(Context ctx, String httpUrl, String cookie) throws Exception {
        HttpRequestHandler httpReqHandler = HttpRequestHandler.getInstance(ctx);
        String strResponse = httpReqHandler.requestPostCookie(ctx, httpUrl, cookie);
        LogHelper.d("nettrace", "doServicePost = " + strResponse);

        Object resObj = null;
        if (!TextUtils.isEmpty(strResponse)) {
            resObj = JSONValue.parse(strResponse);
        }
        return resObj;
    }
    
    /**
     * The map is joined into "k=v&k=v" by the handler and posted with the cookie store built from
     * the cookie string.
     */
    public Object doServiceCookiePost(Context ctx, String httpUrl, Map<String,String> paramMap, String cookie) throws Exception {
        HttpRequestHandler httpReqHandler = HttpRequestHandler.getInstance(ctx);
        String strResponse = httpReqHandler.requestPostCookie(ctx, httpUrl, paramMap, cookie);
        LogHelper.d("nettrace", "doServicePost = " + strResponse);

        Object resObj = null;
        if (!TextUtils.isEmpty(strResponse)) {
            resObj = JSONValue.parse(strResponse);
        }
        return resObj;
    }

    public Object doServicePost(Context ctx, String httpUrl, Map<String, String> paramMap) throws Exception {
        HttpRequestHandler httpReqHandler = HttpRequestHandler.getInstance(ctx);
        String strResponse = httpReqHandler.requestPost(ctx, httpUrl, paramMap);
        LogHelper.d("nettrace", "doServicePost = " + strResponse);

        Object resObj = null;
        if (!TextUtils.isEmpty(strResponse)) {
            resObj = JSONValue.parse(strResponse);
        }
        return resObj;
    }

    /**
     * The map is joined and appended to httpUrl after '?'; unlike the POST methods, the GET
     * methods do not log the response.
     */
    public Object doServiceGet(Context ctx, String httpUrl, Map<String, String> paramMap) throws Exception {
        HttpRequestHandler httpReqHandler = HttpRequestHandler.getInstance(ctx);
        String strResponse = httpReqHandler.requestGet(ctx, httpUrl, paramMap);

        Object resObj = null;
        if (!TextUtils.isEmpty(strResponse)) {
            resObj = JSONValue.parse(strResponse);
        }
        return resObj;
    }

    public Object doServiceGet(Context ctx, String httpUrl) throws Exception {
        HttpRequestHandler httpReqHandler = HttpRequestHandler.getInstance(ctx);
        String strResponse = httpReqHandler.requestGet(ctx, httpUrl);

        Object resObj = null;
        if (!TextUtils.isEmpty(strResponse)) {
            resObj = JSONValue.parse(strResponse);
        }
        return resObj;
    }
    
    /**
     * encode names the charset used to decode the response bytes; it does not change how the
     * request is sent.
     */
    public Object doServiceGet(Context ctx, String httpUrl, String encode) throws Exception {
        HttpRequestHandler httpReqHandler = HttpRequestHandler.getInstance(ctx);
        String strResponse = httpReqHandler.requestGet(ctx, httpUrl, encode);

        Object resObj = null;
        if (!TextUtils.isEmpty(strResponse)) {
            resObj = JSONValue.parse(strResponse);
        }
        return resObj;
    }
    
    public String doServiceNoParsePost(Context ctx, String urlWithBody) throws Exception {
        String[] url_body = urlWithBody.split("\\?", 2);
        for(String item : url_body){
            LogHelper.i("nettrace", "url split = " + item);
        }
        return doServiceNoParsePost(ctx, url_body[0], url_body.length > 1 ? url_body[1] : "");
    }
    
    /**
     * Pins the response charset to "utf-8" rather than leaving it to the handler's default.
     */
    public String doServiceNoParsePost(Context ctx, String httpUrl, String body) throws Exception {
        HttpRequestHandler httpReqHandler = HttpRequestHandler.getInstance(ctx);
        String strResponse = httpReqHandler.requestPostEncodeType(ctx, httpUrl, body, "utf-8");
        LogHelper.d("nettrace", "doServicePost = " + strResponse);

        return strResponse;
    }
    
    /**
     * encode affects only how the reply is decoded; the request body is always encoded as UTF-8 by
     * requestPostEncodeType.
     */
    public String doServiceNoParsePost(Context ctx, String httpUrl, String body, String encode) throws Exception {
        HttpRequestHandler httpReqHandler = HttpRequestHandler.getInstance(ctx);
        String strResponse = httpReqHandler.requestPostEncodeType(ctx, httpUrl, body, encode);
        LogHelper.d("nettrace", "doServicePost = " + strResponse);
        return strResponse;
    }
}
