/*
 * Stand-in for the seller-office API server (ConstDefUrl's domain), which can't be had here. A small
 * HTTP server on the JDK's own: it answers the paths that the app calls, from the data file
 * stubs/seller-office.json (another one by -Dstub.data=FILE) and from what the app has sent it
 * (push keys, uploaded files). Run alone: java -cp ... stub.SellerOfficeServer [port], port 80 by
 * default; point the app's domain at it with a JVM hosts file (stubs/hosts).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SellerOfficeServer {

    public static final String DOMAIN = "http://msoffice.shop.example";

    /** the data file, as read; a run may change it */
    public final JSONObject data;
    private HttpServer server;
    /** deviceId -> {pushKey, userId}, as the app last sent it with mode=update */
    public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    /** uploaded files, in order: name and bytes; a file is served at /files/{index}/{name} */
    public final List<Object[]> uploads = new CopyOnWriteArrayList<>();
    /** each request's method, path with query, User-Agent and cookies, in order */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public SellerOfficeServer() throws IOException {
        try (Reader in = new FileReader(System.getProperty("stub.data", "stubs/seller-office.json"), StandardCharsets.UTF_8)) {
            data = (JSONObject) JSONValue.parse(in);
        }
    }

    public static void main(String[] args) throws IOException {
        new SellerOfficeServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
    }

    public SellerOfficeServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("User-Agent")
                + (cookie == null ? "" : " | Cookie: " + cookie));
        byte[] body = readAll(ex.getRequestBody());
        Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
        }
        try {
            if (path.equals("/api/main/getAppPreloadData.do")) {
                JSONObject res = ok(map("appMenuLink", data.get("appMenuLink")));
                res.put("cache", data.get("cache"));
                send(ex, 200, res.toJSONString());
            } else if (path.equals("/api/device/getDeviceInfoData.do")) {
                send(ex, 200, ok(map("updateInfo", data.get("updateInfo"))).toJSONString());
            } else if (path.equals("/api/push/key.do")) {
                send(ex, 200, pushKey(params).toJSONString());
            } else if (path.equals("/api/push/pushDetail.do")) {
                send(ex, 200, pushDetail(params.get("pushMsgNo")).toJSONString());
            } else if (path.equals("/api/v2/qna/unanswered.do")) {
                send(ex, 200, unanswered(cookie).toJSONString());
            } else if (path.startsWith("/upload/") && ex.getRequestMethod().equals("POST")) {
                upload(ex, type, body, params);
            } else if (path.startsWith("/files/")) {
                String[] parts = path.split("/");
                int index = Integer.parseInt(parts[2]);
                if (index >= uploads.size()) {
                    send(ex, 404, "not found");
                } else {
                    sendBytes(ex, 200, (byte[]) uploads.get(index)[1]);
                }
            } else {
                send(ex, 404, "not found");
            }
        } catch (RuntimeException e) {
            send(ex, 500, String.valueOf(e));
        }
    }

    private JSONObject pushKey(Map<String, String> params) {
        String deviceId = params.get("deviceId");
        if ("update".equals(params.get("mode"))) {
            Map<String, String> device = new HashMap<>();
            device.put("pushKey", params.get("pushKey"));
            device.put("userId", params.get("userId"));
            devices.put(deviceId, device);
        }
        Map<String, String> device = devices.get(deviceId);
        if (device == null) {
            return status("404", "unknown device");
        }
        return ok(map("info", map("deviceId", deviceId, "pushKey", device.get("pushKey"))));
    }

    private JSONObject pushDetail(String pushMsgNo) {
        for (Object o : (JSONArray) data.get("pushMessages")) {
            Map<?, ?> m = (Map<?, ?>) o;
            if (m.get("pushMsgNo").equals(pushMsgNo)) {
                JSONObject info = map("pushMsgNo", pushMsgNo, "msgId", m.get("msgId"), "message", m.get("message"),
                        "appKdCd", m.get("appKdCd"), "msgTypCd", m.get("msgTypCd"));
                info.put("messageDtlCont", map("title", m.get("title"), "addContent", m.get("addContent"),
                        "memNo", m.get("memNo"), "url", m.get("url")));
                return ok(map("info", info));
            }
        }
        return status("404", "no such message");
    }

    /** the JSESSIONID cookie names the signed-in seller; docs counts that seller's unanswered questions */
    private JSONObject unanswered(String cookieHeader) {
        String seller = null;
        for (String c : cookieHeader == null ? new String[0] : cookieHeader.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv[0].equals("JSESSIONID") && kv.length == 2) {
                seller = kv[1];
            }
        }
        if (seller == null) {
            return map("status", -1, "docs", 0);
        }
        int count = 0;
        for (Object o : (JSONArray) data.get("questions")) {
            Map<?, ?> q = (Map<?, ?>) o;
            if (seller.equals(q.get("seller")) && Boolean.FALSE.equals(q.get("answered"))) {
                count++;
            }
        }
        return map("status", 1, "docs", count);
    }

    /** stores the multipart part attach_file and answers, URL-encoded, its name, size and URL */
    private void upload(HttpExchange ex, String type, byte[] body, Map<String, String> params) throws IOException {
        String boundary = type == null || !type.contains("boundary=") ? null : type.substring(type.indexOf("boundary=") + 9);
        byte[] file = null;
        String name = null;
        if (boundary != null) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd > 0 && part.substring(0, headerEnd).contains("name=\"attach_file\"")) {
                    String headers = part.substring(0, headerEnd);
                    int f = headers.indexOf("filename=\"");
                    name = f < 0 ? "file" : new String(headers.substring(f + 10, headers.indexOf('"', f + 10))
                            .getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    String content = part.substring(headerEnd + 4, part.length() - 2);
                    file = content.getBytes(StandardCharsets.ISO_8859_1);
                }
            }
        }
        if (file == null) {
            send(ex, 400, "no attach_file");
            return;
        }
        uploads.add(new Object[] { name, file });
        JSONObject answer = map("fileName", name, "size", file.length,
                "url", DOMAIN + "/files/" + (uploads.size() - 1) + "/" + name);
        if (params.containsKey("targetId")) {
            answer.put("targetId", params.get("targetId"));
        }
        send(ex, 200, URLEncoder.encode(answer.toJSONString(), "UTF-8"));
    }

    private static JSONObject ok(JSONObject result) {
        JSONObject res = status("200", "OK");
        res.put("response", map("result", result));
        return res;
    }

    private static JSONObject status(String code, String message) {
        return map("status", map("code", code, "message", message));
    }

    @SuppressWarnings("unchecked")
    private static JSONObject map(Object... keyValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.put(keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        sendBytes(ex, code, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int code, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
