/*
 * Holds one Apache DefaultHttpClient set up for HTTP/1.1, UTF-8, 10-second timeouts and a
 * thread-safe connection manager for http on 80 and https on 443. All GET and POST helpers build a
 * request and funnel it into request(), which sets the user agent, executes it, logs the request
 * headers and reads the whole body into memory as a string. Parameter maps are joined by
 * convertToParamsString and either posted as the body or appended to the URL. Cookie posts turn a
 * cookie string into a BasicCookieStore and install it on the shared client before executing.
 */
package id.co.quasalix.so.net;

import android.content.Context;

import id.co.quasalix.so.util.QuasalixUtil;
import id.co.quasalix.so.util.LogHelper;
import id.co.quasalix.so.util.UserAgentManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class HttpRequestHandler {
    /**
     * Milliseconds; 10 * 1000 is 10 seconds to establish a connection.
     */
    public static final int HTTP_CONN_TIMEOUT = 10 * 1000;
    /**
     * Set as SO_TIMEOUT, the longest wait for data on an open socket before the read fails.
     */
    public static final int HTTP_SOCKET_TIMEOUT = 10 * 1000;
    /**
     * Mutable and public; requestPostCookie appends it as the Domain attribute to cookie strings
     * that lack one.
     */
    public static String API_DOMAIN_URL=".QUASALIX.CO.ID";
    
    public static final String ENCODE_TYPE = "UTF-8";

    /**
     * The instance returned by getInstance and replaced by newInstance.
     */
    private static HttpRequestHandler mInstance;
    private DefaultHttpClient mClient;

    /**
     * Before replacing the instance it closes the old client's expired connections; the new
     * instance gets a fresh client and connection manager.
     */
    public static HttpRequestHandler newInstance(Context ctx) {
        if (mInstance != null) {
            mInstance.closeConnections();
        }
        mInstance = new HttpRequestHandler(ctx);
        return mInstance;
    }

    /**
     * Created lazily on first use; ctx matters only then, to set the client's user agent, and is
     * ignored on later calls.
     */
    public static HttpRequestHandler getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new HttpRequestHandler(ctx);
        }
        return mInstance;
    }

    private HttpRequestHandler(Context ctx) {
        HttpParams params = new BasicHttpParams();

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // The thread-safe manager lets the one client serve requests from several threads at once.
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

        mClient = new DefaultHttpClient(conMgr, params);
        // With expect-continue off, a POST sends its body at once instead of first waiting for a
        // 100 Continue reply.
        mClient.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
        mClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, HTTP_CONN_TIMEOUT);
        mClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, HTTP_SOCKET_TIMEOUT);

        // If setting the user agent fails, the trace is printed and the client is still built and
        // used without it.
        try {
            UserAgentManager.getInstance().setUserAgentForApp(ctx, mClient);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void closeConnections() {
        // Only connections whose keep-alive period has run out are closed; live pooled connections
        // stay open.
        mClient.getConnectionManager().closeExpiredConnections();
    }

    /**
     * encodeType picks the charset for decoding the response; null means UTF-8. I/O failures from
     * execute or reading propagate to the caller.
     */
    private String request(Context ctx, HttpClient client, HttpUriRequest request, String encodeType) throws IOException {
        HttpResponse response = null;
        try {
            // Sets the user agent on each request as well as on the client, before it is sent.
            UserAgentManager.getInstance().setUserAgentForApp(ctx, request);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        response = client.execute(request);

        // These are the request's headers, read after execution.
        Header header[] = request.getAllHeaders();
        String headerLog = "";
        for (int i = 0; i < header.length; i++) {
            headerLog += (header[i].getName() + " : " + header[i].getValue() + "\n");
        }
        LogHelper.i("nettrace", "HTTP HEADER = " + headerLog);

        HttpEntity entity = response.getEntity();
        BufferedInputStream input = new BufferedInputStream(entity.getContent(), 8192);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 at end of stream, which ends the loop; the body is buffered in full
        // before decoding.
        while ((read = input.read(buffer)) > 0) {
            output.write(buffer, 0, read);
        }
        String result = "";
        // An unknown charset name makes toString throw UnsupportedEncodingException, an
        // IOException.
        if(encodeType == null)
        	result = output.toString(ENCODE_TYPE);
        else
        	result = output.toString(encodeType);
        return result;
    }

    public String requestPostWithJson(Context ctx, String url, JSONObject objJson) throws Exception {
        LogHelper.d("nettrace", "### httpUrl : " + url + "\n### objJson : " + objJson.toString());

        HttpPost httppost = new HttpPost(url);
        try {
            // The JSON text is encoded as UTF-8 for the body.
            StringEntity se = new StringEntity(objJson.toString(), ENCODE_TYPE);
            se.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
            httppost.setEntity(se);
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        return request(ctx, mClient, httppost, null);
    }

    /**
     * The body is sent as given, encoded as UTF-8 and labelled as form data; the reply is decoded
     * as UTF-8.
     */
    public String requestPost(Context ctx, String url, String body) throws IOException {
        LogHelper.d("nettrace", "### httpUrl : " + url + "\n### httpParams : " + body);

        HttpPost httppost = new HttpPost(url);
        httppost.addHeader("Content-Encoding", "SFCYPER");
        httppost.addHeader("Content-Type", "application/x-www-form-urlencoded;");
        StringEntity entity = new StringEntity(body, ENCODE_TYPE);
        httppost.setEntity(entity);

        return request(ctx, mClient, httppost, null);
    }
    
    public String requestGet(Context ctx, String url) throws IOException {
        LogHelper.d("nettrace", "### httpUrl : " + url);

        HttpGet httpget = new HttpGet(url);
        return request(ctx, mClient, httpget, null);
    }
    
    public String requestGet(Context ctx, String url, String encode) throws IOException {
        LogHelper.d("nettrace", "### httpUrl : " + url);

        HttpGet httpget = new HttpGet(url);
        return request(ctx, mClient, httpget, encode);
    }

    // requestPost
    public String requestPost(Context ctx, String httpUrl, Map<String, String> paramMap) throws IOException {
        
        // A null or empty map becomes "", which posts an empty body.
        String httpParamsStr = convertToParamsString(paramMap);

        return requestPost(ctx, httpUrl, httpParamsStr);
    }
    
    // requestGet
    public String requestGet(Context ctx, String httpUrl, Map<String, String> paramMap) throws IOException {
        
        String httpParamsStr = convertToParamsString(paramMap);
        LogHelper.d("nettrace", "### httpUrl : " + httpUrl + "\n### httpParams : " + httpParamsStr);

        // For a map {a=1, b=2} the URL becomes "url?a=1&b=2"; an empty map still appends a bare
        // '?'.
        return requestGet(ctx, httpUrl+"?"+httpParamsStr);
    }

    /**
     * Joins entries as "key=value" with '&' in the map's iteration order, adding no URL encoding;
     * a null value is written as "null" by string concatenation. For example {a=1, b=2} gives
     * "a=1&b=2".
     */
    public String convertToParamsString(Map<String, String> paramMap) {
        String strKey, strValue;
        String httpParamsStr = "";

        if (paramMap != null && !paramMap.isEmpty()) {
            boolean isFirst = true;
            for (Iterator<String> iterator = paramMap.keySet().iterator();  iterator.hasNext(); ) {
                strKey = iterator.next();
                strValue = paramMap.get(strKey);

                if (isFirst) {
                    isFirst = false;
                } else {
                    httpParamsStr += "&";
                }
                httpParamsStr += (strKey + "=" + strValue);
            }
        }
        return httpParamsStr;
    }
    
    /**
     * Same request as requestPost(ctx, url, body); only the charset used to decode the reply
     * differs.
     */
    public String requestPostEncodeType(Context ctx, String url, String body, String encodeType) throws IOException {
        
        LogHelper.d("nettrace", "### httpUrl : " + url + "\n### httpParams : " + body);

        HttpPost httppost = new HttpPost(url);
        httppost.addHeader("Content-Encoding", "SFCYPER");
        httppost.addHeader("Content-Type", "application/x-www-form-urlencoded;");
        StringEntity entity = new StringEntity(body, ENCODE_TYPE);
        httppost.setEntity(entity);

        return request(ctx, mClient, httppost, encodeType);
    }
    
    public String requestPostCookie(Context ctx, String urlWithBody, String cookie) throws IOException {
        String[] url_body = urlWithBody.split("\\?", 2);
        
        return requestPostCookie(ctx, url_body[0], url_body.length > 1 ? url_body[1] : "", cookie);
    }
    
    public String requestPostCookie(Context ctx, String url, Map<String, String> paramMap, String cookie) throws IOException {
        
        String httpParamsStr = convertToParamsString(paramMap);

        return requestPostCookie(ctx, url, httpParamsStr, cookie);
    }
    
    public String requestPostCookie(Context ctx, String url, String body, String cookie) throws IOException {
        
        LogHelper.d("nettrace", "### httpUrl : " + url + "\n### httpParams : " + body);
        // cookie must not be null. A cookie string such as "sid=1" (as CookieManager gives it) or
        // "sid=1;" becomes "sid=1;Path=/; Domain=.QUASALIX.CO.ID;".
        if(!cookie.contains("Domain=")){
            cookie += (cookie.trim().endsWith(";") ? "" : ";") + "Path=/; Domain="+API_DOMAIN_URL+";";
        }
        HttpPost httppost = new HttpPost(url);
        httppost.addHeader("Content-Encoding", "SFCYPER");
        httppost.addHeader("Content-Type", "application/x-www-form-urlencoded;");
        // Cookie domains come from QuasalixUtil.getDomain(url), since getCookieStore discards the
        // Path and Domain pieces.
        BasicCookieStore lCS = getCookieStore(cookie, QuasalixUtil.getDomain(url));
        // Replaces the client's cookie store, which then stays in effect for every later request
        // on this client, not just this POST.
        mClient.setCookieStore(lCS);
        // A null or empty body sends the POST with no entity.
        if(body != null && !body.equals("") ){
            StringEntity entity = new StringEntity(body, ENCODE_TYPE);
            httppost.setEntity(entity);
        }

        return request(ctx, mClient, httppost, null);
    }

    /**
     * Each ";"-separated piece becomes one cookie scoped to the given domain, but for the Path and
     * Domain attributes, which are no cookies. A piece splits at its first "=" into the trimmed name
     * and the value, e.g. "a=1; b" yields a=1 and b with a null value.
     */
    public BasicCookieStore getCookieStore(String cookies, String domain) {
        // String.split drops trailing empty pieces, so "sid=1;Path=/; Domain=X;" yields "sid=1",
        // "Path=/" and " Domain=X", and only sid becomes a cookie.
        String[] cookieValues = cookies.split(";");
        BasicClientCookie cookie;
        BasicCookieStore cs = new BasicCookieStore();
        for (int i = 0; i < cookieValues.length; i++) {
            String[] split = cookieValues[i].split("=", 2);
            String name = split[0].trim();
            if (name.equals("Path") || name.equals("Domain")) {
                continue;
            }
            if (split.length == 2) {
                cookie = new BasicClientCookie(name, split[1]);
            } else {
                cookie = new BasicClientCookie(name, null);
            }
            cookie.setDomain(domain);
            cs.addCookie(cookie);
        }
        return cs;
    }
}
