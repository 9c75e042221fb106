package id.co.quasalix.so;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Link routing: CallWebViewClient.shouldOverrideUrlLoading. */
public class LinkRoutingTest extends AppTest {

    private WebViewClient client;

    @Before
    public void open() throws Exception {
        openMain();
        client = shadowOf(web).getWebViewClient();
    }

    /**
     * Asserts that the client takes over the URL, then returns the next started activity, or null
     * when the URL stayed in the page or was dropped.
     */
    private Intent route(String url) {
        assertTrue(client.shouldOverrideUrlLoading(web, url));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void linksToOtherAppsOpenThem() {
        String[][] cases = {
                { "mailto:seller@shop.example", Intent.ACTION_SENDTO },
                { "tel:0215550100", Intent.ACTION_DIAL },
                { "sms:0215550100", Intent.ACTION_SENDTO },
                { "kakaolink://send?msg=hi", Intent.ACTION_VIEW },
                { "market://details?id=com.example.pay", Intent.ACTION_VIEW },
                { "lottesmartpay://pay?no=1", Intent.ACTION_VIEW },
                { "rtsp://media.shop.example/live", Intent.ACTION_VIEW },
                { "intent://scan/#Intent;scheme=zxing;end", Intent.ACTION_VIEW },
        };
        // Each case must keep the URL unchanged as the intent's data and use the action listed
        // beside it.
        for (String[] c : cases) {
            Intent intent = route(c[0]);
            assertEquals(c[0], c[1], intent.getAction());
            assertEquals(c[0], intent.getDataString());
        }
        Intent video = route("http://cdn.shop.example/live/playlist.m3u8");
        assertEquals("video/*", video.getType());
        assertEquals("http://cdn.shop.example/live/playlist.m3u8", video.getDataString());
    }

    @Test
    public void theSameNumberIsNotDialledTwice() {
        assertNotNull(route("tel:0215550100"));
        // Once the page reports starting the tel: URL, a second request for the same number starts
        // nothing, while a different number still dials.
        client.onPageStarted(web, "tel:0215550100", null);
        assertNull(route("tel:0215550100"));
        assertNotNull(route("tel:0215550199"));
    }

    @Test
    public void appsThatAreNotInstalledFallBackToTheMarketOrAreSkipped() {
        // the device has a market app but no ISP payment app
        android.content.pm.ResolveInfo market = new android.content.pm.ResolveInfo();
        market.activityInfo = new android.content.pm.ActivityInfo();
        market.activityInfo.packageName = "com.android.vending";
        market.activityInfo.name = "Market";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=kvp.jjy.MispAndroid320")), market);
        // checkActivities(true) makes a start fail when no app resolves its intent, so only the
        // market URL registered above can be opened.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "ispmobile://TID=1234"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=kvp.jjy.MispAndroid320", intent.getDataString());
        // and no messaging app: the page stays
        assertTrue(client.shouldOverrideUrlLoading(web, "sms:0215550100"));
    }

    @Test
    public void webLinksStayInTheWebViewAndWindowOpenGoesToTheBrowser() {
        // An https page is loaded into the WebView itself and starts no activity, and about:blank
        // is handled without starting anything.
        assertNull(route("https://msoffice.shop.example/order/list.do"));
        assertEquals("https://msoffice.shop.example/order/list.do", shadowOf(web).getLastLoadedUrl());
        assertNull(route("about:blank"));

        Intent browser = route("app://window.open/http://www.shop.example/help");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.shop.example/help", browser.getDataString());
    }
}
