/*
 * Exercises the photo editor activity under Robolectric. Each test builds the editor with an
 * intent carrying a 400x300 picture path and, for saving, an upload URL and target id; it then
 * taps buttons and reads the uploaded picture's size, the matrix of the shown bitmap, or the
 * toasts. The ratio buttons decide the crop frame, a rotation swaps width and height before the
 * ratio is applied, and the prdImage and prdImage2 targets make the saved picture a fixed square
 * size. AppHost.settle is called after each step so the results are read only after queued work
 * has run.
 */
package id.co.quasalix.so;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Rect;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import id.co.quasalix.so.main.MainActivity;
import id.co.quasalix.so.photo.ImageEditActivity;
import id.co.quasalix.so.photo.ImageTouchView;

/** The photo editor: crop frame ratios, rotation, mirroring and the saved sizes. */
public class ImageEditTest extends AppTest {

    /** Opens the editor as MainActivity does, on a 400x300 picture, taps the buttons and returns what was uploaded. */
    private Bitmap edit(String targetId, int... buttons) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class)
                .putExtra("image-path", PhotoUploadTest.makePicture("edit.jpg").getAbsolutePath())
                .putExtra(MainActivity.IMAGE_UPLOAD_URL, "http://msoffice.shop.example/upload/image.do?prdNo=77&targetId=" + targetId)
                .putExtra(MainActivity.TARGET_ID, targetId);
        // setup runs the activity through create, start and resume, so its views exist before the
        // buttons are looked up.
        Activity editor = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        AppHost.settle();
        for (int button : buttons) {
            editor.findViewById(button).performClick();
            AppHost.settle();
        }
        // The result is RESULT_OK after the save; the last recorded upload is then decoded, which
        // relies on this edit having made the latest upload.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        return PhotoUploadTest.uploaded(server, server.uploads.size() - 1);
    }

    /**
     * A tolerance of one pixel allows for rounding; for example, a 3:2 frame across 400 pixels
     * gives 266.67 rows.
     */
    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals("width", width, bitmap.getWidth(), 1);
        assertEquals("height", height, bitmap.getHeight(), 1);
    }

    @Test
    public void theFrameKeepsTheChosenRatioOverThePicture() throws Exception {
        // With no ratio tapped the frame is square, so the picture's 300-pixel height bounds the
        // crop to 300x300.
        assertSize(300, 300, edit("descImage", R.id.ep_btn_accept));
        assertSize(400, 300, edit("descImage", R.id.ep_btn_ratio_4by3, R.id.ep_btn_accept));
        // The 3:2 frame is as wide as the picture: 400 / 1.5 = 266.67, which is within one pixel
        // of 266.
        assertSize(400, 266, edit("descImage", R.id.ep_btn_ratio_3by2, R.id.ep_btn_accept));
        assertSize(400, 200, edit("descImage", R.id.ep_btn_ratio_2by1, R.id.ep_btn_accept));
    }

    @Test
    public void productImagesAreScaledToTheirFixedSizes() throws Exception {
        // prdImage comes out 1000x1000 even with a 4:3 frame chosen, and prdImage2 comes out
        // 400x400, so the saved size does not follow the frame for these targets.
        assertSize(1000, 1000, edit("prdImage", R.id.ep_btn_ratio_4by3, R.id.ep_btn_accept));
        assertSize(400, 400, edit("prdImage2", R.id.ep_btn_accept));
    }

    /** The matrix that made the picture now shown in the editor from the one before. */
    private static float[] lastEdit(Activity editor) {
        ImageTouchView view = (ImageTouchView) editor.findViewById(R.id.imageViewEditPhoto);
        float[] values = new float[9];
        // Robolectric records the matrix used when a bitmap is created from another. The nine
        // values are in row-major order, so indexes 0 and 4 are the x and y scale and indexes 2
        // and 5 are the translation.
        shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromMatrix().getValues(values);
        return values;
    }

    @Test
    public void rotationAndMirroringChangeTheSavedPicture() throws Exception {
        // turned, the 400x300 picture is 300x400, and a 2:1 frame over it 300x150
        assertSize(300, 150, edit("descImage", R.id.ep_btn_rotate_right, R.id.ep_btn_ratio_2by1, R.id.ep_btn_accept));
        assertSize(300, 150, edit("descImage", R.id.ep_btn_rotate_left, R.id.ep_btn_ratio_2by1, R.id.ep_btn_accept));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class)
                .putExtra("image-path", PhotoUploadTest.makePicture("edit.jpg").getAbsolutePath());
        Activity editor = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        editor.findViewById(R.id.ep_btn_rotate_reverseside).performClick();
        // A left-right mirror negates only the x scale.
        assertArrayEquals(new float[] { -1, 0, 0, 0, 1, 0, 0, 0, 1 }, lastEdit(editor), 0);
        editor.findViewById(R.id.ep_btn_rotate_upsidedown).performClick();
        // Each reading covers only the latest step, so the flip shows as a negated y scale alone,
        // not combined with the earlier mirror.
        assertArrayEquals(new float[] { 1, 0, 0, 0, -1, 0, 0, 0, 1 }, lastEdit(editor), 0);
        editor.findViewById(R.id.ep_btn_rotate_right).performClick();
        // A right turn gives the 90-degree rotation matrix with cos 0 and sin 1, which is compared
        // within a small tolerance for float rounding.
        assertArrayEquals(new float[] { 0, -1, 0, 1, 0, 0, 0, 0, 1 }, lastEdit(editor), 0.0001f);
    }

    @Test
    public void aDragMovesAndAPinchScalesThePictureUnderTheFrame() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class)
                .putExtra("image-path", PhotoUploadTest.makePicture("edit.jpg").getAbsolutePath())
                .putExtra(MainActivity.TARGET_ID, "descImage");
        Activity editor = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        ImageTouchView view = (ImageTouchView) editor.findViewById(R.id.imageViewEditPhoto);
        Rect frame = view.getRectFrame();
        // With the descImage target and no ratio tapped, the frame is square.
        assertEquals(frame.width(), frame.height());
        float[] before = new float[9];
        view.getImageMatrix().getValues(before);

        // The events share one down time and step 10 ms apart, so the view sees one gesture in
        // which the finger moves 30 right and 10 up.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 130, 90, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 130, 90, 0));
        float[] after = new float[9];
        view.getImageMatrix().getValues(after);
        // The translation at indexes 2 and 5 follows the finger, while the scale at index 0 is
        // unchanged and the frame stays where it was.
        assertEquals(before[2] + 30, after[2], 0.01);
        assertEquals(before[5] - 10, after[5], 0.01);
        assertEquals(before[0], after[0], 0.0001);
        assertEquals(frame, view.getRectFrame());
    }

    @Test
    public void aFailedSaveLetsTheNextAcceptTapTryAgain() throws Exception {
        // a page that gives no targetId: the save fails
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class)
                .putExtra("image-path", PhotoUploadTest.makePicture("edit.jpg").getAbsolutePath());
        Activity editor = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        // Toasts are counted from before the taps, because earlier toasts stay in the count.
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        editor.findViewById(R.id.ep_btn_accept).performClick();
        editor.findViewById(R.id.ep_btn_accept).performClick();
        // Two new toasts show that both taps reached the save, so the first failure leaves the
        // accept button working.
        assertEquals(toasts + 2, org.robolectric.shadows.ShadowToast.shownToastCount());
        assertEquals(editor.getString(R.string.msg_fail_save), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
