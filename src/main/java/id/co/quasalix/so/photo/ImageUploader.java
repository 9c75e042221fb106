/*
 * Uploads a local image file to a server URL as a multipart/form-data POST on a background
 * AsyncTask and reports the outcome to an ImageUploaderListener. uploadImage checks the URL and
 * file, calls onStart, stores url and file in fields and starts an ImageUploadTask, which copies
 * those fields when it is built. The task calls uploadPhotoWithURL, which runs uploadPhoto for the
 * HTTP exchange, URL-decodes the response and wraps it as a javascript:setImage(...) call string.
 * onPostExecute then hands that string to onFinish, or reports a failure when any step yielded
 * null. The background thread reads the boundary field while it writes the request body.
 */
package id.co.quasalix.so.photo;

import android.os.AsyncTask;
import android.webkit.CookieManager;

import id.co.quasalix.so.util.CUtil;
import id.co.quasalix.so.util.LogHelper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;
import org.json.simple.JSONValue;

/**
 * to upload image by using multi-part form after getting upload path. 
 *
 */
public class ImageUploader {

    private static final String TAG                 = ImageUploader.class.getSimpleName();
    /**
     * Timeouts are in milliseconds: 60 s to connect and 40 s to wait for data while reading the
     * response.
     */
    public static final int     TIMEOUT_CONNECTION  = 60000;
    public static final int     TIMEOUT_READ        = 40000;
    
    private ImageUploadTask imageUploadTask;
    private ImageUploaderListener listener;
    /**
     * Separator between multipart parts; uploadPhoto writes it into both the Content-Type header
     * and the body, so it must not occur inside the file bytes or the targetId value.
     */
    private String boundary = "---------------------------7dc328101020616";
    private String url = null;
    private File file = null;

    /**
     * Callbacks for one upload. onFinish comes either synchronously from uploadImage when a check
     * fails, or from onPostExecute on the main thread. On success imageInfo holds the setImage
     * call string, and otherwise it is null.
     */
    interface ImageUploaderListener {
        void onStart();
        void onFinish(boolean success, String message, String imageInfo);
    }
    
    public ImageUploaderListener getListener() {
        return listener;
    }

    public void setListener(ImageUploaderListener listener) {
        this.listener = listener;
    }

    public String getBoundary() {
        return boundary;
    }

    public void setBoundary(String boundary) {
        this.boundary = boundary;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * doInBackground runs off the main thread and onPostExecute runs on the main thread. The task
     * takes the url and file fields when it is made, so both must be set before, and a later
     * uploadImage does not change this upload.
     */
    class ImageUploadTask extends AsyncTask<Void, Void, String> {
        private final String url = ImageUploader.this.url;
        private final File file = ImageUploader.this.file;

        @Override
        protected String doInBackground(Void... params) {
            String uploadedImageInfo = null;
            
            // Any exception from the upload is logged and leaves the result null, which
            // onPostExecute reports as a failure.
            try {
                uploadedImageInfo = uploadPhotoWithURL(file.getAbsolutePath(), url);
            } catch (Exception e) {
                LogHelper.e(TAG, e.getMessage(), e);
            }
            
            return uploadedImageInfo;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            
            if (listener != null) {
                // A null result stands for every failure path, because uploadPhoto and
                // uploadPhotoWithURL catch their own exceptions and return null.
                if (result != null) {
                    listener.onFinish(true, "success", result);
                } else {
                    listener.onFinish(false, "fail", result);
                }
            }
        }

    }
    
    /**
     * @param url
     * 
     */
    public void uploadImage(String url, String filePath) {
        // Each failed check reports through onFinish and returns before onStart is called, so a
        // listener can receive onFinish without a prior onStart.
        if (url == null || url.length() == 0) {
            if (listener != null) {
                listener.onFinish(false, "invalid url", null);
            }
            return ;
        }
        
        if (filePath == null || filePath.length() == 0) {
            if (listener != null) {
                listener.onFinish(false, "invalid filePath", null);
            }
            return ;
        }
        
        File file = new File(filePath);
        // An empty file gets the same message as a missing one, because both cases are tested
        // together here.
        if (!file.exists() || file.length() == 0) {
            if (listener != null) {
                listener.onFinish(false, "File is not exist.", null);
            }
            return ;
        }
        
        if (listener != null) {
            listener.onStart();
        }

        this.url = url;
        this.file = file;
        
        imageUploadTask = new ImageUploadTask();
        // execute runs doInBackground off the main thread; each call builds a new task, and
        // imageUploadTask keeps only the latest one.
        imageUploadTask.execute();
    }

    /**
     * write the response as a JSON literal to be passed to the page script.
     *
     */
    private static String toScriptArgument(String value) {
        // JSONValue.parse returns null for text that is not valid JSON. Valid JSON is therefore
        // re-serialized, while other text becomes a quoted JSON string. The literal text null is
        // checked separately because it also parses to null. For example {"id":5} stays {"id":5},
        // ok becomes "ok", and null stays null.
        Object parsed = JSONValue.parse(value);
        String json = (parsed != null || "null".equals(value.trim()))
                ? JSONValue.toJSONString(parsed)
                : JSONValue.toJSONString(value);
        return json.replace("%", "\\u0025");
    }

    /**
     * get cookie from WebKit
     * 
     */
    private String getCookieFromWebKit(String url) {
        String   cookieStr = null;
        
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            // Passing the upload URL returns the cookies the WebView cookie store holds for that
            // URL, so the upload carries the same session as pages in the WebView; null means none
            // were found or the lookup threw.
            cookieStr = cookieManager.getCookie(url);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        
        return cookieStr;
    }

    /**
     *
     * @param srcPath : path of the image file
     * @param url : url to be uploaded
     * @param parametersValue
     * @return
     * @throws Exception
     */
    private String uploadPhoto(String srcPath, String url, String parametersValue) throws Exception {
        LogHelper.d(TAG, "uploadPhoto url: " + url);

        String             result = null;
        InputStream        is = null; 
        FileInputStream    fileInputStream = null;
        
        try {
            // The timestamp prefix is 14 digits of local time, so photo.jpg is sent as
            // <yyyyMMddHHmmss>_photo.jpg, and uploads of the same file in different seconds get
            // different names.
            String  timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            File    file = new File(srcPath);
            String  fileName = timeStamp + "_" + file.getName();
            String parametersKey = "attach_file";

            fileInputStream = new FileInputStream(file);
            URL connectURL = new URL(url);
            HttpURLConnection  conn= (HttpURLConnection)connectURL.openConnection();
            conn.setConnectTimeout(TIMEOUT_CONNECTION);
            conn.setReadTimeout(TIMEOUT_READ);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);

            String cookieStr = getCookieFromWebKit(url);
            if (cookieStr != null) {
                conn.setRequestProperty("Cookie", cookieStr);
            }

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

            // The optional targetId text part goes before the file part; uploadPhotoWithURL passes
            // null, so on that path the file part is sent alone.
            if (parametersValue != null) {
                LogHelper.d(TAG, "parameters : " + parametersValue);

                dos.writeBytes("--" + boundary + "\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"targetId\"\r\n");
                dos.writeBytes("Content-Type: text/plain;charset=UTF-8\r\n");
                dos.writeBytes("\r\n");
                dos.writeBytes(parametersValue);
                dos.writeBytes("\r\n");
            }

            dos.writeBytes("--" + boundary + "\r\n");
            // The file name goes out in UTF-8 (writeBytes would keep only the low byte of each char).
            dos.write(("Content-Disposition: form-data; name=\"" + parametersKey + "\";filename=\"" + fileName + "\"\r\n").getBytes("UTF-8"));
            dos.writeBytes("Content-Type: application/octet-stream\r\n");
            dos.writeBytes("\r\n");

            // Chunks are sized min(available(), 1024). For a 2500-byte file the reads take 1024,
            // 1024 and 452 bytes; then available() gives 0, the next zero-length read returns 0,
            // and the loop stops.
            int bytesAvailable = fileInputStream.available();

            int maxBufferSize = 1024;
            int bufferSize    = Math.min(bytesAvailable, maxBufferSize);

            byte[] buffer      = new byte[bufferSize];
            int    bytesRead   = fileInputStream.read(buffer, 0, bufferSize);

            while (bytesRead > 0) {
                dos.write(buffer, 0, bytesRead);
                bytesAvailable = fileInputStream.available();
                bufferSize     = Math.min(bytesAvailable, maxBufferSize);
                bytesRead      = fileInputStream.read(buffer, 0, bufferSize);
            }

            // The CRLF ends the file data, and the boundary with a trailing -- closes the
            // multipart body.
            dos.writeBytes("\r\n");
            dos.writeBytes("--" + boundary + "--" + "\r\n");

            fileInputStream.close();
            dos.flush();

            is = conn.getInputStream();

            //retrieve the response from server
            byte[] bufferResponse = new byte[maxBufferSize];
            
            LogHelper.e("aaa", "inStream.available() = " + is.available());
            // The response is read to end of stream in 1024-byte pieces; available() only sets the
            // starting capacity, and the buffer grows as pieces are appended.
            ByteArrayBuffer outBuffer = new ByteArrayBuffer(is.available());
            while (true) {
                bytesRead = is.read(bufferResponse, 0, bufferResponse.length);
                if (bytesRead == -1) {
                    break;
                }
                outBuffer.append(bufferResponse, 0 , bytesRead);
            }
            is.close(); is = null;
            
            // The body is decoded as UTF-8 only after all of it is read, so a multibyte character
            // split across two reads stays intact.
            result = new String(outBuffer.toByteArray(), "UTF-8");
            
            LogHelper.d(TAG, "response : " + result);
        } catch (Exception ex) {
            // Failures inside the try are logged and turn into a null result instead of
            // propagating.
            LogHelper.e(TAG, "Fail to uploadPhoto: " + ex.getMessage(), ex);
        } finally {
            try { if (is != null) { is.close(); }} catch (Exception e) {}
            try { if (fileInputStream != null) { fileInputStream.close(); }} catch (Exception e) {}
        }
        
        return  result;
    }

    /**
     * upload the image with url which parsed from json-string
     *
     * @param srcPath
     * @param jsonStr : string in JSON format
     * @return
     */
    private String uploadPhotoWithParam(String srcPath, String jsonStr) throws Exception {
        LogHelper.d(TAG, "uploadPhotoWithJSON json: " + jsonStr);

        String  response  = null;
        String  url       = null;
        String  targetId  = null;
        String  jsResult  = null;

        try {
            // A jsonStr that is not a JSON object makes the cast or containsKey throw, which the
            // catch below turns into a null result; a missing uploadUrl becomes an empty string.
            Map<String, Object> obj = (Map) JSONValue.parse(jsonStr);

            url = CUtil.convertToString(obj, "uploadUrl");

            if (obj.containsKey("targetId")) {
                targetId = CUtil.convertToString(obj, "targetId");
            }

            response = uploadPhoto(srcPath, url, targetId);

            if (response != null) {
                // The response is decoded and wrapped the same way as in uploadPhotoWithURL.
                String decodedString = URLDecoder.decode(response, "UTF-8");
                LogHelper.d(TAG, "decoded string : " + decodedString);

                jsResult = "javascript:setImage(" + toScriptArgument(decodedString) + ")";
            }
        } catch (Exception ex) {
            LogHelper.e(TAG, "Fail to uploadPhotoWithJSON: " + ex.getMessage(), ex);
        }

        return jsResult;
    }

    /**
     * upload the image to the given url
     *
     * @param srcPath
     * @param url
     * @return
     */
    private String uploadPhotoWithURL(String srcPath, String url) throws Exception {
        LogHelper.d(TAG, "uploadPhoto url: " + url);

        String response = null;
        String jsResult = null;

        try {
            // A null parametersValue leaves out the targetId part.
            response = uploadPhoto(srcPath, url, null);

            if (response != null) {
                // URLDecoder turns %XX escapes into UTF-8 characters and + into spaces, so a
                // response a%20b+c becomes a b c, which toScriptArgument then quotes as "a b c".
                String decodedString = URLDecoder.decode(response, "UTF-8");
                LogHelper.d(TAG, "decoded string : " + decodedString);

                jsResult = "javascript:setImage(" + toScriptArgument(decodedString) + ")";
            }
        } catch (Exception ex) {
            LogHelper.e(TAG, "Fail to uploadPhotoWithJSON: " + ex.getMessage(), ex);
        }

        return jsResult;
    }

}
