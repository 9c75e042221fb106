/*
 * Checks the util package on inputs whose results are not obvious. These cover XMLHandler's map
 * and its space-separated path lookups, CUtil's conversions and their fallbacks, and ObjectUtil's
 * empty cases. They also cover DeviceUtil's phone number, date and encoding helpers,
 * QuasalixUtil's domain, image size and version lookups, AndroidResUtil's lookups by name, and
 * SimpleAlertDialog's rule of one dialog at a time. Each test uses the Robolectric application
 * context, and some also build an activity.
 */
package id.co.quasalix.so;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

import id.co.quasalix.so.intro.IntroActivity;
import id.co.quasalix.so.util.AndroidResUtil;
import id.co.quasalix.so.util.CUtil;
import id.co.quasalix.so.util.DeviceUtil;
import id.co.quasalix.so.util.ObjectUtil;
import id.co.quasalix.so.util.QuasalixUtil;
import id.co.quasalix.so.util.SimpleAlertDialog;
import id.co.quasalix.so.util.XMLHandler;

/** The utilities. */
public class UtilTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void xmlBecomesAMapThatPathsLookInto() throws Exception {
        XMLHandler handler = new XMLHandler();
        // Turns on attribute capture, which the currency lookup below relies on.
        handler.setAttrOption(true);
        String xml = "<result><qs_q> shoes </qs_q><GoodsList><name>A</name></GoodsList><GoodsList><name>B</name></GoodsList>"
                + "<keywords><string>red</string><string>blue</string></keywords><price currency=\"IDR\">9000</price></result>";
        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);

        // Text is trimmed, so " shoes " is stored as "shoes".
        assertEquals("shoes", handler.getResult("qs_q"));
        // Repeated GoodsList elements become a list, so index 1 picks the second one.
        assertEquals("B", handler.getResult("GoodsList 1 name"));
        // keywords appears once yet still takes index 0, while its repeated string children take
        // index 1 for "blue".
        assertEquals("blue", handler.getResult("keywords 0 string 1"));
        // Path parts left over once a text value is reached are ignored.
        assertEquals("shoes", handler.getResult("qs_q more parts"));
        // A part that is not a number where a list stands gives null.
        assertNull(handler.getResult("GoodsList first"));
        Map<String, Object> result = handler.getResult();
        // An element with attributes keeps its text under _Value and its attributes under the
        // ELEMENT_ATTRIBUTE key.
        assertEquals("9000", XMLHandler.getResult(result, "price _Value"));
        assertEquals("IDR", XMLHandler.getResult(result, "price " + XMLHandler.ELEMENT_ATTRIBUTE + " currency"));
        // An index past the end of the list, here 5 for a list of two, gives null, and so does a
        // null map.
        assertNull(XMLHandler.getResult(result, "GoodsList 5 name"));
        assertNull(XMLHandler.getResult(null, "qs_q"));

        // an empty element after a same-named one with text
        XMLHandler mixed = new XMLHandler();
        // The second a is empty, and parsing must still go on so that b keeps its own text.
        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader("<r><a>x</a><a/><b>y</b></r>")), mixed);
        assertEquals("y", mixed.getResult("b"));
    }

    @Test
    public void conversionsFallBackToTheirDefaults() {
        assertEquals(12, CUtil.convertToInt("12"));
        assertEquals(5, CUtil.convertToInt("abc", 5));
        // These expectations follow Java narrowing. 4294967297 is 2^32 + 1, whose low 32 bits are
        // 1, while 1e10 is too big for an int and clamps to Integer.MAX_VALUE.
        assertEquals(1, CUtil.convertToInt(4294967297L));
        assertEquals(Integer.MAX_VALUE, CUtil.convertToInt(1e10));
        // Fractions are cut toward zero, 3.9 to 3 and -3.9 to -3, but a string holding a fraction
        // gives the default 0.
        assertEquals(3, CUtil.convertToLong(3.9));
        assertEquals(-3, CUtil.convertToLong(new BigDecimal("-3.9")));
        assertEquals(0, CUtil.convertToLong("3.5"));
        assertEquals(3.5, CUtil.convertToDouble("3.5"), 0);
        assertEquals(7.0, CUtil.convertToDouble(null, 7), 0);

        Map<String, Object> map = new HashMap<>();
        map.put("name", " 12 ");
        map.put("count", "x");
        // Map lookups trim the value, so " 12 " gives "12", and an absent key gives "". The plain
        // convertToString below keeps the spaces.
        assertEquals("12", CUtil.convertToString(map, "name"));
        assertEquals("", CUtil.convertToString(map, "missing"));
        // "x" is not a number, so the default 30 comes back, as it does for a null map.
        assertEquals(30, CUtil.convertToInt(map, "count", 30));
        assertEquals(30, CUtil.convertToInt(null, "count", 30));
        // The text "null" counts as no value and gives the default.
        assertEquals("d", CUtil.convertToString("null", "d"));
        assertEquals(" a ", CUtil.convertToString(" a "));

        // Case and surrounding spaces are ignored. An unknown string such as "yes" gives false
        // even with a default of true, and so does a non-string 1; only null takes the default.
        assertTrue(CUtil.convertToBoolean(" TRUE "));
        assertFalse(CUtil.convertToBoolean("yes", true));
        assertTrue(CUtil.convertToBoolean(null, true));
        assertFalse(CUtil.convertToBoolean(1, true));
        assertTrue(CUtil.convertToList(null).isEmpty());

        // Empty inputs give null rather than empty results, in both directions.
        assertNull(ObjectUtil.toStringArray(new java.util.ArrayList<String>()));
        assertNull(ObjectUtil.toList(new String[0]));
        List<String> list = ObjectUtil.toList(new String[] { "a" });
        // The list made from an array can grow.
        list.add("b");
        assertEquals(2, list.size());
        assertTrue(ObjectUtil.isEmpty(null));
    }

    @Test
    public void phoneNumbersDatesAndEncodings() {
        // A +82 prefix becomes 0, and dashes, dots and a trailing space are dropped.
        assertEquals("0101234", DeviceUtil.getTelephoneNumber("+82-10.1234"));
        assertEquals("02155501000", DeviceUtil.getTelephoneNumber("021-555.01000 "));
        assertEquals("2026.12.17", DeviceUtil.getChangeDateFormat("20261217", "yyyyMMdd", "yyyy.MM.dd"));
        // Input that does not fit the source pattern gives null.
        assertNull(DeviceUtil.getChangeDateFormat("17/12/2026", "yyyyMMdd", "yyyy.MM.dd"));
        // a SIM that does not report its own number, then one that does
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // With the permission granted but no line number reported, the result is null.
        assertNull(DeviceUtil.getTelephoneNumber(app));
        org.robolectric.Shadows.shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setLine1Number("+82-10-1234-5678");
        assertEquals("01012345678", DeviceUtil.getTelephoneNumber(app));
        // The current time is stamped as 14 characters.
        assertEquals(14, DeviceUtil.getCurrentTime().length());
        // The space becomes "+", as form encoding writes it.
        assertEquals("%C7%D1+a", DeviceUtil.getKREncoding("한 a"));
        assertFalse(DeviceUtil.isTablet(app));
    }

    @Test
    public void connectivityDomainsImageSizesAndVersions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(QuasalixUtil.isConnectivity(app));
        assertTrue(DeviceUtil.isConnectivity(app));
        assertEquals("msoffice.shop.example", QuasalixUtil.getDomain("http://msoffice.shop.example/api/push/key.do"));
        assertEquals("msoffice.shop.example", QuasalixUtil.getDomain("msoffice.shop.example"));
        // Each named image type maps to its own width and height, and an unknown name gives zero
        // for both.
        assertArrayEquals(new int[] { 201, 201 }, QuasalixUtil.getImageSize(activity, "HDeals"));
        assertArrayEquals(new int[] { 142, 142 }, QuasalixUtil.getImageSize(activity, "LP"));
        assertArrayEquals(new int[] { 45, 51 }, QuasalixUtil.getImageSize(activity, "HService"));
        assertArrayEquals(new int[] { 480, 150 }, QuasalixUtil.getImageSize(activity, "Promo"));
        assertArrayEquals(new int[] { 0, 0 }, QuasalixUtil.getImageSize(activity, "Other"));
        // This is the installed version that StartUpTest's version checks compare against.
        assertEquals("1.0.0", QuasalixUtil.getVersionName(app));
    }

    @Test
    public void resourcesAndAssetsAreLookedUpByName() {
        assertEquals(R.string.app_name, AndroidResUtil.getResourceID(app, "app_name", "string"));
        // An unknown name gives 0, the value Android uses for "no resource".
        assertEquals(0, AndroidResUtil.getResourceID(app, "no_such_name", "string"));
        // An id shifted away from app_name's, expected to name no array, gives null, and missing
        // assets give null too.
        assertNull(AndroidResUtil.getStringArray(app, R.string.app_name + 0x10000));
        assertNull(AndroidResUtil.readAsset(app, "missing.txt"));
        assertNull(AndroidResUtil.loadBitmapFromAssets(app, "missing.png"));
    }

    @Test
    public void dialogsShowOneAtATimeAndOnlyOnALiveActivity() {
        // The activity is built but not set up.
        Activity activity = Robolectric.buildActivity(IntroActivity.class).get();
        SimpleAlertDialog.show(activity, "Notice", "first");
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        // Showing a second dialog dismisses the first, so at most one is showing.
        SimpleAlertDialog.show(activity, R.string.alert, R.string.txt_disconnection);
        assertFalse(first.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        activity.finish();
        // Once the activity is finishing, show no longer puts up a dialog, and an application
        // context does not count as valid for dialogs.
        SimpleAlertDialog.show(activity, "Notice", "late");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(SimpleAlertDialog.isValidContext(app));
    }
}
