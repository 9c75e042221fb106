/*
 * Drives the main activity under Robolectric and reads the WebView's shadow. It checks the loaded
 * URL, the user agent and the JavaScript bridge after start; which new-intent URLs get loaded; the
 * back, forward, reload and load calls made by the footer buttons; the exit dialog on back; the
 * native dialogs that answer page alerts and confirms; and the certificate-error dialog. No real
 * engine runs the page loads, so pageFinished calls the client's onPageFinished by hand wherever
 * the code waits for it.
 */
package id.co.quasalix.so;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import id.co.quasalix.so.main.JSInterface;
import id.co.quasalix.so.main.MainActivity;

/** The main web screen, its footer and its dialogs. */
public class MainScreenTest extends AppTest {

    private ShadowWebView webShadow() {
        return shadowOf(web);
    }

    /** the WebView engine's part: the page has loaded */
    private void pageFinished() {
        // Reports the last loaded URL as finished; the forward button's state and the history
        // clearing change only on this call.
        webShadow().getWebViewClient().onPageFinished(web, webShadow().getLastLoadedUrl());
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
    }

    @Test
    public void theHomePageLoadsWithTheAppsUserAgentAndBridge() throws Exception {
        openMain();
        // openMain leaves the home page loaded, and the first recorded request must end with the
        // exact agent string that the WebView uses.
        assertEquals("http://msoffice.shop.example/main/home.do", webShadow().getLastLoadedUrl());
        String agent = web.getSettings().getUserAgentString();
        assertTrue(agent, agent.endsWith(" CP_QUASALIX_SO (02; 1.0.0; playstore; 160)"));
        assertTrue(webShadow().getJavascriptInterface("jsi") instanceof JSInterface);
        assertTrue(server.requests.get(0).endsWith(agent));
    }

    @Test
    public void anEmptyHomeUrlRunsThePreloadAgainAndOnlyWebUrlExtrasLoad() throws Exception {
        // Built without openMain and with no home URL yet, the activity first posts the preload
        // request, and the home page loads after the reply.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = AppHost.find(main.getWindow().getDecorView(), WebView.class);
        AppHost.settle();
        assertTrue(server.requests.get(0).startsWith("POST /api/main/getAppPreloadData.do"));
        assertEquals("http://msoffice.shop.example/main/home.do", webShadow().getLastLoadedUrl());

        ((MainActivity) main).onNewIntent(new Intent().putExtra("url", "javascript:alert(document.cookie)"));
        ((MainActivity) main).onNewIntent(new Intent().putExtra("url", "ftp://files.shop.example/a.txt"));
        // A javascript: URL and an ftp: URL passed in the url extra are both ignored, so the home
        // page stays; the https URL that follows is loaded.
        assertEquals("http://msoffice.shop.example/main/home.do", webShadow().getLastLoadedUrl());
        ((MainActivity) main).onNewIntent(new Intent().putExtra("url", "https://msoffice.shop.example/order/list.do"));
        assertEquals("https://msoffice.shop.example/order/list.do", webShadow().getLastLoadedUrl());
    }

    @Test
    public void footerButtonsNavigate() throws Exception {
        openMain();
        tap(R.id.btFooter04);
        assertEquals("http://msoffice.shop.example/product/add.do", webShadow().getLastLoadedUrl());
        tap(R.id.btFooter05);
        assertEquals("http://msoffice.shop.example/alimi/list.do", webShadow().getLastLoadedUrl());

        tap(R.id.btFooter01);
        assertEquals("http://msoffice.shop.example/main/home.do", webShadow().getLastLoadedUrl());
        // Home loads the home URL, and the history is cleared only once that page finishes.
        pageFinished();
        assertTrue(webShadow().wasClearHistoryCalled());

        tap(R.id.btFooter02);
        // Back calls goBack only when the WebView reports that it can go back.
        assertEquals(0, webShadow().getGoBackInvocations());
        webShadow().setCanGoBack(true);
        tap(R.id.btFooter02);
        assertEquals(1, webShadow().getGoBackInvocations());

        tap(R.id.btFooter06);
        assertEquals(1, webShadow().getReloadInvocations());
    }

    @Test
    public void forwardIsEnabledOnlyWhenTheWebViewCanGoForward() throws Exception {
        openMain();
        pageFinished();
        // After the first page finishes there is nothing ahead in the history, so forward is
        // disabled.
        assertFalse(main.findViewById(R.id.btFooter03).isEnabled());

        webShadow().pushEntryToHistory("http://msoffice.shop.example/a.do");
        webShadow().pushEntryToHistory("http://msoffice.shop.example/b.do");
        // Two entries and one step back leave one entry ahead, and the button's state is read
        // again on the next page finish.
        web.goBack();
        pageFinished();
        assertTrue(main.findViewById(R.id.btFooter03).isEnabled());
        tap(R.id.btFooter03);
        assertEquals(1, webShadow().getGoForwardInvocations());
    }

    @Test
    public void theBackKeyAsksBeforeExiting() throws Exception {
        openMain();
        main.onBackPressed();
        // The negative button of the exit dialog keeps the activity open, and its message must be
        // the exit question.
        AlertDialog dialog = press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(main.getString(R.string.dialog_application_finish), shadowOf(dialog).getMessage());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    /**
     * Records what a JsResult reports on completion; confirmed stays null until a button is
     * tapped.
     */
    private static class Answer implements JsResult.ResultReceiver {
        Boolean confirmed;

        @Override
        public void onJsResultComplete(JsResult result) {
            confirmed = result.getResult();
        }
    }

    @Test
    public void pageAlertsAndConfirmsAreAnsweredByNativeDialogs() throws Exception {
        openMain();
        Answer alert = new Answer();
        // onJsAlert returns true because the app shows its own dialog, and that dialog's positive
        // button confirms the result.
        assertTrue(webShadow().getWebChromeClient().onJsAlert(web, "", "Saved.", new JsResult(alert)));
        assertEquals("Saved.", shadowOf(press(AlertDialog.BUTTON_POSITIVE)).getMessage());
        assertTrue(alert.confirmed);

        JsResult no = new JsResult(new Answer());
        webShadow().getWebChromeClient().onJsConfirm(web, "", "Delete?", no);
        press(AlertDialog.BUTTON_NEGATIVE);
        // The negative button cancels the confirm rather than confirming it.
        assertTrue(shadowOf(no).wasCancelled());

        Answer yes = new Answer();
        webShadow().getWebChromeClient().onJsConfirm(web, "", "Delete?", new JsResult(yes));
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(yes.confirmed);
    }

    @Test
    public void anSslErrorIsShownAndTheLoadCancelled() throws Exception {
        openMain();
        final StringBuilder answers = new StringBuilder();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.append("proceed ");
            }

            @Override
            public void cancel() {
                answers.append("cancel ");
            }
        };
        // The same handler receives the error twice, once for each button, and each pass taps the
        // newest dialog, which is a support-library AlertDialog.
        for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
            webShadow().getWebViewClient().onReceivedSslError(web, handler, (SslError) null);
            android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(which).performClick();
            AppHost.settle();
        }
        // an invalid certificate is never passed, whichever button is tapped
        assertEquals("cancel cancel ", answers.toString());
    }
}
