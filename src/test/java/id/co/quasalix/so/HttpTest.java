/*
 * Drives the app's HTTP helper against the recording server. GET, form POST, JSON POST and cookie
 * POST calls are checked by walking each parsed reply, and the recorded request lines are checked
 * for the cookie header and the app's user-agent. A second test calls the request handler's
 * parameter joining and cookie parsing directly. The last test runs the image download task to its
 * end and reads the path that its finish callback receives, which is either a file under external
 * storage or null.
 */
package id.co.quasalix.so;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Environment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import id.co.quasalix.so.base.AbstractTask;
import id.co.quasalix.so.base.OnTaskListener;
import id.co.quasalix.so.net.HttpMethodFactory;
import id.co.quasalix.so.net.HttpRequestHandler;
import id.co.quasalix.so.photo.ImageDownloadTask;

/** HTTP calls and image download. */
public class HttpTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final HttpMethodFactory http = new HttpMethodFactory();

    /**
     * Walks a reply parsed into nested maps, one key per level; the path response, result, info,
     * pushKey returns the pushKey of the info map. A key that is absent at a middle level leaves
     * null, and the next cast and get then throws NullPointerException, so a wrong path fails the
     * test.
     */
    @SuppressWarnings("unchecked")
    private static Object at(Object json, String... path) {
        for (String key : path) {
            json = ((Map<String, Object>) json).get(key);
        }
        return json;
    }

    @Test
    public void getPostJsonAndCookieCallsReachTheServerWithTheAppsUserAgent() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("pushMsgNo", "1002");
        // The reply nests the message title five levels deep, so the path names each level in
        // order.
        assertEquals("New order", at(http.doServiceGet(app, ConstDefUrl.API_PUSH_DETAIL, params),
                "response", "result", "info", "messageDtlCont", "title"));

        params.put("deviceId", "dev-1");
        params.put("mode", "update");
        params.put("pushKey", "key-1");
        assertEquals("key-1", at(http.doServicePost(app, ConstDefUrl.API_PUSH_KEY, params), "response", "result", "info", "pushKey"));
        // This is the same key as the POST just before, now sent in the query string of a POST
        // that has no params map.
        assertEquals("key-1", at(http.doServicePost(app, ConstDefUrl.API_PUSH_KEY + "?deviceId=dev-1&mode=select"),
                "response", "result", "info", "pushKey"));

        // The JSON POST is checked on status.code as the string "200", while the cookie calls'
        // numbers come back as Long, so the expected values differ in type.
        assertEquals("200", at(http.doServicePost(app, ConstDefUrl.API_PRELOAD, new JSONObject()), "status", "code"));
        assertEquals(1L, at(http.doServiceCookiePost(app, ConstDefUrl.COUNT_BADGE_URL, new HashMap<String, String>(), "JSESSIONID=seller01; lang=en"), "status"));
        // the added Path and Domain are no cookies of their own
        assertTrue(server.requests.get(4), server.requests.get(4).endsWith("| Cookie: JSESSIONID=seller01; lang=en"));
        // A trailing semicolon in the cookie string is dropped from the sent header, as the next
        // assertion shows.
        assertEquals(2L, at(http.doServiceCookiePost(app, ConstDefUrl.COUNT_BADGE_URL, "JSESSIONID=seller01;"), "docs"));
        assertTrue(server.requests.get(5), server.requests.get(5).endsWith("| Cookie: JSESSIONID=seller01"));

        // Every request of the test must carry the app's user-agent suffix, whichever helper sent
        // it.
        for (String request : server.requests) {
            assertTrue(request, request.contains(" CP_QUASALIX_SO (02; 1.0.0; playstore; 160)"));
        }
    }

    @Test
    public void paramsAreJoinedAsTheyAreAndCookiesSplitIntoNamesAndValues() {
        HttpRequestHandler handler = HttpRequestHandler.getInstance(app);
        Map<String, String> params = new java.util.LinkedHashMap<>();
        params.put("a", "1");
        params.put("b", null);
        // Values go in unencoded and in the map's order, and a null value becomes the text null;
        // the LinkedHashMap fixes the order so that the string can be compared.
        assertEquals("a=1&b=null", handler.convertToParamsString(params));
        // A null map yields the empty string rather than an exception.
        assertEquals("", handler.convertToParamsString(null));

        // A pair without = still becomes a cookie, here named b with a null value, and each cookie
        // gets the given domain.
        org.apache.http.impl.client.BasicCookieStore store = handler.getCookieStore("a=1;b", "shop.example");
        assertEquals("a", store.getCookies().get(0).getName());
        assertEquals("1", store.getCookies().get(0).getValue());
        assertNull(store.getCookies().get(1).getValue());
        assertEquals("shop.example", store.getCookies().get(1).getDomain());
    }

    /**
     * Runs the download task and settles queued work, then returns what onFinish received. The
     * one-element array lets the anonymous listener write the result, and the "none" start value
     * shows if onFinish never ran.
     */
    private String download(String url) throws Exception {
        final String[] path = { "none" };
        new ImageDownloadTask(app, new OnTaskListener() {
            public void onReady(AbstractTask task) { }
            public void onNetworkError(Context context, AbstractTask task) { }
            public void onFinish(AbstractTask task, Object result, boolean isRefresh, Object... args) {
                path[0] = (String) result;
            }
            public void onCanceled(AbstractTask task) { }
        }, new Object[] { url }).execute();
        AppHost.settle();
        return path[0];
    }

    @Test
    public void anImageDownloadsToExternalStorage() throws Exception {
        // These bytes are served as product.jpg by the server and compared byte for byte after the
        // download.
        byte[] picture = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 };
        server.uploads.add(new Object[] { "product.jpg", picture });

        String path = download("http://msoffice.shop.example/files/0/product.jpg");
        assertTrue(path, path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + "/download_img_"));
        assertArrayEquals(picture, Files.readAllBytes(new File(path).toPath()));

        // A file the server does not hold and a malformed URL both reach onFinish with null, not
        // the "none" start value.
        assertNull(download("http://msoffice.shop.example/files/5/missing.jpg"));
        assertNull(download("not a url"));
    }
}
