package id.co.quasalix.so;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

/** Barcode scan from the page. */
public class BarcodeTest extends AppTest {

    @Test
    public void aScanResultReachesThePageAndACancelShowsAToast() throws Exception {
        openMain();
        String link = "app://barcode/show/" + URLEncoder.encode("{\"callback\":\"onScan\"}", "UTF-8");

        // Round 0 returns a code with RESULT_OK; round 1 cancels with no data.
        for (int round = 0; round < 2; round++) {
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
            ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
            assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.intent.getComponent().getClassName());
            // the scanner's part: a code read, then a scan cancelled
            Intent result = round == 0 ? new Intent().putExtra("SCAN_RESULT", "it's 8991\\2").putExtra("SCAN_RESULT_FORMAT", "EAN_13") : null;
            shadowOf(main).receiveResult(scan.intent, round == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
        }
        // The scanned text it's 8991\2 arrives as 'it\'s 8991\\2', with the quote escaped and the
        // backslash doubled; the cancel round leaves this URL as it was.
        assertEquals("javascript:onScan('it\\'s 8991\\\\2')", shadowOf(web).getLastLoadedUrl());
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
    }
}
