package id.co.quasalix.so;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.CookieManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import id.co.quasalix.so.main.MainActivity;
import id.co.quasalix.so.photo.ImageEditActivity;
import id.co.quasalix.so.photo.ImageUploader;

/** Photo upload from the page, through the album or the camera and the photo editor. */
public class PhotoUploadTest extends AppTest {

    /**
     * The storage permissions asked for the album; the camera request puts CAMERA before these
     * two.
     */
    static final String[] STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };


    /** The gallery's part: the media store, holding the pictures in {@link #pictures}. */
    public static class Gallery extends ContentProvider {
        /**
         * A shared static list that is cleared before each test; row ids are one-based, so id 1 is
         * the first path.
         */
        static final java.util.List<String> pictures = new java.util.ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The id comes from the first selection argument when there is one, and otherwise from
            // the URI's last segment, as in .../media/1. An id beyond the list's end gives an
            // empty cursor, and each row holds one value, so the projection should name one
            // column.
            int id = args != null ? Integer.parseInt(args[0]) : Integer.parseInt(uri.getLastPathSegment());
            if (id <= pictures.size()) {
                cursor.addRow(new Object[] { pictures.get(id - 1) });
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** A 400x300 picture, red on its left half and blue on its right. */
    static void makePicture(OutputStream out) throws Exception {
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.RED);
        // Red fills the whole canvas first; the clip then limits the blue fill to x 200 to 400,
        // the right half.
        canvas.clipRect(200, 0, 400, 300);
        canvas.drawColor(Color.BLUE);
        picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        // The stream is closed here, so each call needs a stream of its own.
        out.close();
    }

    static File makePicture(String name) throws Exception {
        // The file is placed at the external storage root under the given name.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        makePicture(new FileOutputStream(file));
        return file;
    }

    @Before
    public void open() throws Exception {
        Gallery.pictures.clear();
        Robolectric.buildContentProvider(Gallery.class).create("media");
        openMain();
    }

    private void page(String link, String json) throws Exception {
        // The JSON is URL-encoded and appended to the link, which is passed to the WebView client
        // the way a page link would be.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link + URLEncoder.encode(json, "UTF-8"));
        AppHost.settle();
    }

    /** Picks the chooser's item and answers the permission request. */
    private ShadowActivity.IntentForResult choose(int item, int requestCode, String[] permissions, boolean granted) throws Exception {
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The chooser must list exactly two items with Album first: item 0 picks from the album
        // and item 1 uses the camera.
        assertEquals(2, shadowOf(chooser).getItems().length);
        assertEquals("Album", shadowOf(chooser).getItems()[0]);
        shadowOf(chooser).clickOnItem(item);
        AppHost.settle();
        return grant(requestCode, permissions, granted);
    }

    static ShadowActivity.IntentForResult grant(Activity main, int requestCode, String[] permissions, boolean granted) throws Exception {
        // the system's part: the permission dialog, answered
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        assertArrayEquals(permissions, request.requestedPermissions);
        int[] results = new int[permissions.length];
        // Every permission gets the same answer, and a grant is also applied to the application so
        // that later permission checks pass.
        java.util.Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        }
        main.onRequestPermissionsResult(requestCode, permissions, results);
        // Returns the activity the app starts after the answer, or null when it starts none, as
        // after a refusal.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private ShadowActivity.IntentForResult grant(int requestCode, String[] permissions, boolean granted) throws Exception {
        return grant(main, requestCode, permissions, granted);
    }

    /** Opens the photo editor that MainActivity started, taps the given buttons, and hands its result back. */
    private Activity edit(ShadowActivity.IntentForResult editing, int... buttons) throws Exception {
        assertEquals(ImageEditActivity.class.getName(), editing.intent.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(ImageEditActivity.class, editing.intent).setup().get();
        AppHost.settle();
        for (int button : buttons) {
            editor.findViewById(button).performClick();
            AppHost.settle();
        }
        // Hands the editor's result code and intent back to the main activity, as the system does
        // for the request that started the editor.
        shadowOf(main).receiveResult(editing.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        return editor;
    }

    static Bitmap uploaded(stub.SellerOfficeServer server, int index) {
        // Each upload entry holds a file name at index 0 and bytes at index 1; the bytes are
        // decoded into a bitmap, which is null if they are not an image.
        byte[] bytes = (byte[]) server.uploads.get(index)[1];
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void anAlbumPhotoIsCroppedUploadedAndHandedToThePage() throws Exception {
        Gallery.pictures.add(makePicture("gallery.jpg").getAbsolutePath());
        page("app://camera/show/", "{\"uploadUrl\":\"http://msoffice.shop.example/upload/image.do?prdNo=77\",\"targetId\":\"prdImage\"}");
        ShadowActivity.IntentForResult pick = choose(0, 1000, STORAGE, true);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // The gallery's answer points at row 1, the picture added above.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        ShadowActivity.IntentForResult editing = shadowOf(main).getNextStartedActivityForResult();
        // The editor receives a copy of the picture rather than the gallery file, and the final
        // check shows that the copy is deleted after the upload.
        File copy = new File(editing.intent.getStringExtra("image-path"));
        assertTrue(copy.exists());
        // The page's targetId is appended to its upload URL.
        assertEquals("http://msoffice.shop.example/upload/image.do?prdNo=77&targetId=prdImage", editing.intent.getStringExtra(MainActivity.IMAGE_UPLOAD_URL));

        // A cookie set for the upload URL must reach the upload request.
        CookieManager.getInstance().setCookie("http://msoffice.shop.example/upload/image.do", "JSESSIONID=seller01");
        Activity editor = edit(editing, R.id.ep_btn_ratio, R.id.ep_btn_ratio_4by3, R.id.ep_btn_accept);
        assertTrue(editor.isFinishing());
        String upload = server.requests.get(server.requests.size() - 1);
        assertTrue(upload, upload.startsWith("POST /upload/image.do?prdNo=77&targetId=prdImage "));
        assertTrue(upload, upload.endsWith(" | Cookie: JSESSIONID=seller01"));
        Bitmap sent = uploaded(server, 0);
        // The prdImage target is saved at 1000x1000 whatever the 4:3 frame cut.
        assertEquals(1000, sent.getWidth());
        assertEquals(1000, sent.getHeight());
        String answer = shadowOf(web).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:setImage({"));
        // The JSON in the script escapes its slashes, so the URL appears with backslash-slash
        // pairs in the loaded text.
        assertTrue(answer, answer.contains("\"url\":\"http:\\/\\/msoffice.shop.example\\/files\\/0\\/"));
        assertTrue(answer, answer.contains("\"targetId\":\"prdImage\""));
        assertFalse(copy.exists());
    }

    @Test
    public void aCameraPhotoOpensTheEditorAndItsCancelDeletesIt() throws Exception {
        page("app://camera/show/", "{\"uploadUrl\":\"https://msoffice.shop.example/upload/image.do?prdNo=77\",\"targetId\":\"prdImage2\"}");
        ShadowActivity.IntentForResult capture = choose(1, 1001,
                new String[] { Manifest.permission.CAMERA, STORAGE[0], STORAGE[1] }, true);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());

        // the camera's part: it writes the photo where the app asked
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the picture to the output URI that the capture intent named, as the
        // camera would.
        makePicture(RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output));
        // A camera result carries no data, so the app reads the file it named itself.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult editing = shadowOf(main).getNextStartedActivityForResult();
        File photo = new File(editing.intent.getStringExtra("image-path"));
        assertTrue(photo.getPath(), photo.exists());
        assertEquals("https://msoffice.shop.example/upload/image.do?prdNo=77&targetId=prdImage2", editing.intent.getStringExtra(MainActivity.IMAGE_UPLOAD_URL));

        // Cancelling in the editor deletes the captured photo and uploads nothing.
        edit(editing, R.id.ep_btn_cancel);
        assertFalse(photo.exists());
        assertTrue(server.uploads.isEmpty());
    }

    @Test
    public void refusedPermissionsOpenNothing() throws Exception {
        page("app://camera/show/", "{\"uploadUrl\":\"http://msoffice.shop.example/upload/image.do\"}");
        // With storage refused, the app starts nothing after the answer.
        assertNull(choose(0, 1000, STORAGE, false));
    }

    @Test
    public void aLinkWithoutUploadUrlFailsWithTheUploadToast() throws Exception {
        Gallery.pictures.add(makePicture("gallery.jpg").getAbsolutePath());
        page("app://camera/show/", "{\"targetId\":\"prdImage\"}");
        ShadowActivity.IntentForResult pick = choose(0, 1000, STORAGE, true);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));

        // Without an uploadUrl the save fails: the upload-failure toast shows, the editor stays
        // open and no upload is recorded.
        Activity editor = edit(shadowOf(main).getNextStartedActivityForResult(), R.id.ep_btn_accept);
        assertEquals(main.getString(R.string.msg_upload_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertTrue(server.uploads.isEmpty());
    }

    @Test
    public void twoUploadsStartedTogetherEachSendTheirOwnFile() throws Exception {
        File first = new File(Environment.getExternalStorageDirectory(), "first.jpg");
        File second = new File(Environment.getExternalStorageDirectory(), "second.jpg");
        java.nio.file.Files.write(first.toPath(), new byte[] { 1, 1, 1 });
        java.nio.file.Files.write(second.toPath(), new byte[] { 2, 2 });
        ImageUploader uploader = new ImageUploader();
        // Both uploads start before any settling, so they are in flight together, and each must
        // send its own file's bytes under a name ending in that file's name.
        uploader.uploadImage("http://msoffice.shop.example/upload/image.do?targetId=a", first.getPath());
        uploader.uploadImage("http://msoffice.shop.example/upload/image.do?targetId=b", second.getPath());
        AppHost.settle();

        assertEquals(2, server.uploads.size());
        assertTrue(((String) server.uploads.get(0)[0]).endsWith("_first.jpg"));
        assertArrayEquals(new byte[] { 1, 1, 1 }, (byte[]) server.uploads.get(0)[1]);
        assertTrue(((String) server.uploads.get(1)[0]).endsWith("_second.jpg"));
        // The last recorded request belongs to the second call.
        assertTrue(server.requests.get(server.requests.size() - 1).contains("targetId=b"));
    }
}
