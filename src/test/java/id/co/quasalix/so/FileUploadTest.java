package id.co.quasalix.so;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Map;

import org.json.simple.JSONValue;

import id.co.quasalix.so.util.FilePickUtils;

/** File upload from the page through the document picker. */
public class FileUploadTest extends AppTest {

    @Before
    public void open() throws Exception {
        // Each test starts on the main screen with its WebView ready.
        openMain();
    }

    /** The page asks for a file; returns the picker that the app opened. */
    private ShadowActivity.IntentForResult ask() throws Exception {
        return ask("http://msoffice.shop.example/upload/file.do");
    }

    private ShadowActivity.IntentForResult ask(String uploadUrl) throws Exception {
        // This is the page's request; its uploadUrl, dlvNo, ordNo, targetId and callback show up
        // later in the upload and in the answer.
        String json = "{\"uploadUrl\":\"" + uploadUrl + "\",\"mimeType\":\"application/pdf\","
                + "\"dlvNo\":\"D-5\",\"ordNo\":\"20261217-01\",\"targetId\":\"invoice\",\"callback\":\"onFile\"}";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://file/show/" + URLEncoder.encode(json, "UTF-8"));
        // Calls PhotoUploadTest.grant with request code 1002, PhotoUploadTest.STORAGE and true;
        // what it returns is the picker that the tests inspect.
        return PhotoUploadTest.grant(main, 1002, PhotoUploadTest.STORAGE, true);
    }

    @Test
    public void aPickedDocumentIsUploadedAndTheAnswerHandedToThePage() throws Exception {
        ShadowActivity.IntentForResult picker = ask();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // image/jpeg is offered alongside the application/pdf that the page asked for.
        assertArrayEquals(new String[] { "image/jpeg", "application/pdf" }, picker.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        CookieManager.getInstance().setCookie("http://msoffice.shop.example/upload/file.do", "JSESSIONID=seller01");
        // The space and apostrophe in the name exercise the encoding, and the 16-byte body becomes
        // size=16.
        File pdf = new File(Environment.getExternalStorageDirectory(), "invoice 7's.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 invoice".getBytes("UTF-8"));
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        AppHost.settle();

        assertArrayEquals("%PDF-1.4 invoice".getBytes("UTF-8"), (byte[]) server.uploads.get(0)[1]);
        String upload = server.requests.get(server.requests.size() - 1);
        // Query values are form-encoded, so the space turns into + and the apostrophe into %27.
        assertTrue(upload, upload.startsWith("POST /upload/file.do?dlvNo=D-5&ordNo=20261217-01&targetId=invoice&size=16&fileName=invoice+7%27s.pdf "));
        assertTrue(upload, upload.endsWith(" | Cookie: JSESSIONID=seller01"));
        // the page's part: the callback's argument is one string literal, the server's answer
        String answer = shadowOf(web).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:onFile(") && answer.endsWith(")"));
        // Index 18 is the length of javascript:onFile(, so the slice is the quoted literal. It is
        // parsed once to get a string and again to get the answer's JSON object, in which numbers
        // come back as Long.
        Map<?, ?> reply = (Map<?, ?>) JSONValue.parse((String) JSONValue.parse(answer.substring(18, answer.length() - 1)));
        assertEquals(16L, reply.get("size"));
        // The server puts a prefix before the stored name, so only the suffix is checked.
        assertTrue(answer, ((String) reply.get("fileName")).endsWith("_invoice 7's.pdf"));
        assertEquals("invoice", reply.get("targetId"));
    }

    @Test
    public void aSecureUploadAddressIsNotTurnedIntoPlainHttp() throws Exception {
        ShadowActivity.IntentForResult picker = ask("https://msoffice.shop.example/upload/file.do");
        File pdf = new File(Environment.getExternalStorageDirectory(), "invoice.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 invoice".getBytes("UTF-8"));
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        AppHost.settle();

        // nothing here answers TLS, and nothing went to the plain-HTTP server
        assertEquals(main.getString(R.string.msg_upload_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(server.uploads.isEmpty());
    }

    @Test
    public void anUnresolvablePickShowsThePathError() throws Exception {
        ShadowActivity.IntentForResult picker = ask();
        // FilePickUtils queries this unknown authority directly and finds nothing; the toast is
        // already shown without settling.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.cloud/doc/1")));
        assertEquals(main.getString(R.string.photo_img_path_err), ShadowToast.getTextOfLatestToast());
        assertTrue(server.uploads.isEmpty());
    }

    @Test
    public void pickedUrisResolveToTheirFiles() throws Exception {
        Robolectric.buildContentProvider(PhotoUploadTest.Gallery.class).create("media");
        PhotoUploadTest.Gallery.pictures.clear();
        PhotoUploadTest.Gallery.pictures.add("/sdcard/DCIM/receipt.jpg");
        android.content.Context app = RuntimeEnvironment.getApplication();

        assertEquals("/sdcard/Download/a.pdf", FilePickUtils.getSmartFilePath(app, Uri.parse("file:///sdcard/Download/a.pdf")));
        assertEquals(Environment.getExternalStorageDirectory() + "/Download/a.pdf", FilePickUtils.getSmartFilePath(app,
                Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Fa.pdf")));
        // A volume other than primary has no mapped directory, so the result is null.
        assertNull(FilePickUtils.getSmartFilePath(app, Uri.parse("content://com.android.externalstorage.documents/document/1A2B-3C4D%3Aa.pdf")));
        assertEquals("/sdcard/DCIM/receipt.jpg", FilePickUtils.getSmartFilePath(app,
                Uri.parse("content://com.android.providers.media.documents/document/image%3A1")));
        assertEquals("/sdcard/DCIM/receipt.jpg", FilePickUtils.getSmartFilePath(app, Uri.parse("content://media/external/images/media/1")));
        assertNull(FilePickUtils.getSmartFilePath(app, Uri.parse("content://media/external/images/media/2")));
        assertNull(FilePickUtils.getSmartFilePath(app, Uri.parse("http://msoffice.shop.example/a.pdf")));
    }
}
