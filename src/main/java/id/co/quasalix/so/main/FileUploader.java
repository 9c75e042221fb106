/*
 * Uploads one local file to a server URL as a multipart POST and reports the outcome to a
 * listener. uploadFile checks the URL, the path and that the file exists and is non-empty, then
 * stores url and file and starts a FileUploadTask. The task reads those two fields when it is
 * created and calls uploadPhotoWithURL on a background thread. That method calls uploadPhoto,
 * which builds the request with the WebView's cookies, and then URL-decodes the reply.
 * onPostExecute turns a non-null reply into a success callback and null into a failure.
 */
package id.co.quasalix.so.main;

import android.os.AsyncTask;
import android.webkit.CookieManager;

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

import org.apache.http.util.ByteArrayBuffer;

public class FileUploader {
    private static final String TAG = FileUploader.class.getSimpleName();
    /**
     * Both are milliseconds: connecting may take up to a minute and each read may wait up to 40
     * seconds.
     */
    public static final int TIMEOUT_CONNECTION = 60000;
    public static final int TIMEOUT_READ = 40000;

    /**
     * onStart fires only after validation passes, just before the task starts; onFinish carries
     * either a short failure message with a null response or "success" with the decoded server
     * text.
     */
    interface FileUploaderListener {
        void onStart();

        void onFinish(boolean hasSuccess, String message, String response);
    }

    private FileUploaderListener listener;
    /**
     * Separates the parts of the multipart body, and the same field also goes into the
     * Content-Type header, so the two always match.
     */
    private String boundary = "---------------------------7dc328101020616";
    private FileUploadTask fileUploadTask;
    private String url = null;
    private File file = null;

    public FileUploaderListener getListener() {
        return this.listener;
    }

    public void setListener(FileUploaderListener listener) {
        this.listener = listener;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Validation failures call onFinish at once on the caller's thread, without onStart, and a
     * zero-length file is rejected like a missing one. Each accepted call overwrites url and file
     * and starts a new task.
     */
    public void uploadFile(String url, String filePath) {
        if (url == null || url.length() == 0) {
            if (this.listener != null) {
                this.listener.onFinish(false, "invalid url", null);
            }
        } else if (filePath == null || filePath.length() == 0) {
            if (this.listener != null) {
                this.listener.onFinish(false, "invalid filePath", null);
            }
        } else {
            File file = new File(filePath);
            if (!file.exists() || file.length() == 0) {
                if (this.listener != null) {
                    this.listener.onFinish(false, "File is not exist.", null);
                }
            } else {
                if (this.listener != null) {
                    this.listener.onStart();
                }
                this.url = url;
                this.file = file;
                this.fileUploadTask = new FileUploadTask();
                this.fileUploadTask.execute();
            }
        }
    }

    /**
     * Reuses the WebKit cookie store so the upload carries the same session as the web pages; it
     * returns null when no cookie is stored or CookieManager throws, and then no Cookie header is
     * sent.
     */
    private String getCookieFromWebKit(String url) {
        String cookieStr = null;
        try {
            cookieStr = CookieManager.getInstance().getCookie(url);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return cookieStr;
    }

    /**
     * Writes an optional text part named targetId holding parameters, then the file part named
     * attach_file, and returns the response body as UTF-8 text. Any Exception is logged and turned
     * into null.
     */
    private String uploadPhoto(String filePath, String serverURL, String parameters) throws Exception {
        LogHelper.d(TAG, "uploadPhoto url: " + serverURL);
        InputStream responseInputStream = null;
        FileInputStream fileInputStream = null;
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            File file = new File(filePath);
            // The name sent is a 14-digit local timestamp, an underscore and the file's own name,
            // so uploads of one file made in different seconds get different names.
            String fileName = timeStamp + "_" + file.getName();
            String inputName = "attach_file";
            fileInputStream = new FileInputStream(file);
            HttpURLConnection conn = (HttpURLConnection) new URL(serverURL).openConnection();
            conn.setConnectTimeout(TIMEOUT_CONNECTION);
            conn.setReadTimeout(TIMEOUT_READ);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + this.boundary);
            String cookie = getCookieFromWebKit(serverURL);
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }
            // getOutputStream connects, so every request property above must be set before this
            // line.
            DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
            if (parameters != null) {
                LogHelper.d(TAG, "parameters : " + parameters);
                outputStream.writeBytes("--" + this.boundary + "\r\n");
                outputStream.writeBytes("Content-Disposition: form-data; name=\"targetId\"\r\n");
                outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8\r\n");
                outputStream.writeBytes("\r\n");
                outputStream.writeBytes(parameters);
                outputStream.writeBytes("\r\n");
            }
            outputStream.writeBytes("--" + this.boundary + "\r\n");
            // Written as UTF-8 bytes rather than with writeBytes, which keeps only the low byte of
            // each char and would garble non-ASCII file names.
            outputStream.write(("Content-Disposition: form-data; name=\"" + inputName + "\";filename=\"" + fileName + "\"" + "\r\n").getBytes("UTF-8"));
            outputStream.writeBytes("Content-Type: application/octet-stream" + "\r\n");
            outputStream.writeBytes("\r\n");
            int maxBufferSize = 1024;
            // Each read asks for at most 1024 bytes, limited by available(). A zero-length request
            // reads 0, so the loop stops when available() reports nothing or the stream ends with
            // -1.
            int bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
            byte[] buffer = new byte[bufferSize];
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            while (bytesRead > 0) {
                outputStream.write(buffer, 0, bytesRead);
                bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }
            outputStream.writeBytes("\r\n");
            // The trailing "--" after the boundary marks the end of the multipart body.
            outputStream.writeBytes("--" + this.boundary + "--\r\n");
            fileInputStream.close();
            outputStream.flush();
            // This sends the request and waits for the reply; an HTTP error status makes it throw,
            // which ends in the null return below.
            responseInputStream = conn.getInputStream();
            byte[] bufferResponse = new byte[maxBufferSize];
            LogHelper.e("aaa", "inStream.available() = " + responseInputStream.available());
            // available() only sets the starting capacity; the buffer grows with each appended
            // chunk until read returns -1.
            ByteArrayBuffer baf = new ByteArrayBuffer(responseInputStream.available());
            while (true) {
                bytesRead = responseInputStream.read(bufferResponse, 0, bufferResponse.length);
                if (bytesRead == -1) {
                    break;
                }
                baf.append(bufferResponse, 0, bytesRead);
            }
            responseInputStream.close();
            responseInputStream = null;
            String result = new String(baf.toByteArray(), "UTF-8");
            LogHelper.d(TAG, "response : " + result);
            return result;
        } catch (Exception e) {
            LogHelper.e(TAG, "Fail to uploadPhoto: " + e.getMessage(), e);
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e2) {
                }
            }
            if (responseInputStream != null) {
                try {
                    responseInputStream.close();
                } catch (Exception e2) {
                }
            }
            return null;
        } catch (Throwable th) {
            if (responseInputStream != null) {
                try {
                    responseInputStream.close();
                } catch (Exception e3) {
                }
            }
            throw th;
        }
    }

    /**
     * Decodes the raw reply, so "a%20b+c" becomes "a b c". A failed upload or a decoding error
     * leaves the result null.
     */
    private String uploadPhotoWithURL(String filePath, String serverURL) throws Exception {
        LogHelper.d(TAG, "uploadPhoto url: " + serverURL);
        String result = null;
        try {
            String responseString = uploadPhoto(filePath, serverURL, null);
            if (responseString != null) {
                result = URLDecoder.decode(responseString, "UTF-8");
                LogHelper.d(TAG, "decoded string : " + result);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "Fail to uploadPhotoWithJSON: " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * Runs the upload off the main thread; AsyncTask then calls onPostExecute on the main thread,
     * so the listener hears the result there.
     */
    class FileUploadTask extends AsyncTask<Void, Void, String> {
        // taken when the task is made, so that a later uploadFile does not change this upload
        private final File file = FileUploader.this.file;
        private final String url = FileUploader.this.url;

        @Override
        protected String doInBackground(Void... params) {
            String responseJson = null;
            try {
                responseJson = uploadPhotoWithURL(this.file.getAbsolutePath(), this.url);
                return responseJson;
            } catch (Exception e) {
                LogHelper.e(TAG, e.getMessage(), e);
                return responseJson;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (listener != null) {
                // Any non-null reply counts as success, even an empty string.
                if (result != null) {
                    listener.onFinish(true, "success", result);
                } else {
                    listener.onFinish(false, "fail", result);
                }
            }
        }
    }
}
