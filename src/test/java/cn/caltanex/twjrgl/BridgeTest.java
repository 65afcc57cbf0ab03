/*
 * Calls the JavaScript bridge that Home's web tabs expose as TYWebApi the way a page script would,
 * by reflection on its @JavascriptInterface methods, and checks the location replies, meeting
 * entry and dialing it gives. Each test logs in through AppTestBase.login, takes a tab's web view
 * from WebTabsTest.web and, for the two tabs other than Home, first reports which page has
 * started, because those tabs answer only for portal pages. Location state lives in the GDLocation
 * singleton, permission answers go through HomeTest.answer and time is moved on with
 * WebTabsTest.idleFor.
 */
package cn.caltanex.twjrgl;

import static cn.caltanex.twjrgl.HomeTest.answer;
import static cn.caltanex.twjrgl.WebTabsTest.idleFor;
import static cn.caltanex.twjrgl.WebTabsTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import cn.caltanex.twjrgl.ui.activity.HomeActivity;
import cn.caltanex.twjrgl.ui.activity.MeetActivity;
import cn.caltanex.twjrgl.ui.fragment.DangJianFragment;
import cn.caltanex.twjrgl.ui.fragment.HomeFragmentNew;
import cn.caltanex.twjrgl.ui.fragment.PeiXunFragment;
import cn.caltanex.twjrgl.ui.utils.GDLocation;

import com.inpor.fastmeetingcloud.sdk.HstLoginManager;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the pages' JavaScript bridge TYWebApi, called as the page would call it. */
public class BridgeTest extends AppTestBase {

    /**
     * Granted and denied as a pair, so fine and coarse location are always in the same state in
     * these tests.
     */
    private static final String[] LOCATION = {
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    /**
     * GDLocation is one object for the whole run, so a fix stored by an earlier test would
     * otherwise let getLocation answer with old coordinates instead of "0,0".
     */
    @Before
    public void noFixYet() {
        GDLocation.getInstance().myBDlatitude = 0;
        GDLocation.getInstance().myBDlongitude = 0;
    }

    /** Calls a @JavascriptInterface method of the page's TYWebApi object. */
    static Object js(WebView web, String name, Object... args) throws Exception {
        // The shadow keeps each object added with addJavascriptInterface under its name; this is
        // the one pages reach as TYWebApi.
        Object bridge = shadowOf(web).getJavascriptInterface("TYWebApi");
        // Only annotated methods are reachable from a page, so the filter keeps the test to what a
        // script could call; the first name match wins, so overloads are not told apart.
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                method.setAccessible(true);
                return method.invoke(bridge, args);
            }
        }
        // A renamed or removed bridge method fails the test instead of quietly returning null.
        throw new AssertionError("no " + name);
    }

    /**
     * The shadow location manager hands the simulated fix to any listener registered for GPS
     * updates.
     */
    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
    }

    @Test
    public void locationGivenWhenGranted() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        HomeActivity home = login("13800000001", "zw123456", -1);
        fix(41.5, 120.4);
        // With the grant made before login, getLocation answers latitude and longitude joined by a
        // comma, here "41.5,120.4".
        assertEquals("41.5,120.4", js(web(home, HomeFragmentNew.class), "getLocation"));
    }

    @Test
    public void locationAskedForThenPushedOrGivenUp() throws Exception {
        HomeActivity home = login("13800000001", "zw123456", -1);

        // no fix within three tries: the page is told nothing, the user is told why
        WebView web = web(home, PeiXunFragment.class);
        pageStarted(web, "https://portal.example/Home/GovernIndex");
        // Without a grant or a fix the page gets "0,0" at once; the request this makes is answered
        // just below with the grant.
        assertEquals("0,0", js(web, "getLocation"));
        shadowOf(app).grantPermissions(LOCATION);
        answer(home);
        assertEquals("获取权限成功！", ShadowToast.getTextOfLatestToast());
        // Fifteen seconds covers the three tries; after them only a toast explains, and no script
        // URL is loaded, so the last URL is still the portal page.
        idleFor(15000);
        assertEquals("检测到网络环境较差！ 请换个开阔点的地方再试！", ShadowToast.getTextOfLatestToast());
        assertEquals("https://portal.example/Home/GovernIndex", shadowOf(web).getLastLoadedUrl());

        // a fix after the grant reaches the page's setLocation
        answer(home);   // Home's own request, made meanwhile, is answered first
        // Denying again makes the next getLocation ask anew instead of reusing the earlier grant.
        shadowOf(app).denyPermissions(LOCATION);
        web = web(home, HomeFragmentNew.class);
        assertEquals("0,0", js(web, "getLocation"));
        shadowOf(app).grantPermissions(LOCATION);
        answer(home);
        fix(41.5, 120.4);
        idleFor(5000);
        // A fix arriving after the grant is pushed to the page by loading a javascript: URL that
        // calls setLocation with the two values.
        assertEquals("javascript: setLocation(41.5,120.4)", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void enterRoomOpensTheMeeting() throws Exception {
        HomeActivity home = login("13800000002", "ln123456", 1);
        HstLoginManager meeting = HstLoginManager.getInstance();

        // The two enterRoom calls differ in their first two arguments and reach different hosts
        // and SDK calls, enterRoom here and joinMeeting below; room, password and name pass
        // through unchanged.
        js(web(home, HomeFragmentNew.class), "enterRoom", "5", "1", "8001", "张伟", "pw1");
        next(MeetActivity.class);
        assertEquals("enterRoom", meeting.getLastCall());
        assertEquals("203.0.113.199", meeting.getLastHost());
        assertEquals("1089", meeting.getLastPort());
        assertEquals("8001", meeting.getLastRoom());
        assertEquals("pw1", meeting.getLastPassword());
        assertEquals("张伟", meeting.getLastName());

        WebView web = web(home, PeiXunFragment.class);
        pageStarted(web, "https://portal.example/Home/GovernIndex");
        js(web, "enterRoom", "2", "2", "8002", "李娜", "pw2");
        next(MeetActivity.class);
        assertEquals("joinMeeting", meeting.getLastCall());
        assertEquals("203.0.113.8", meeting.getLastHost());
        assertEquals("8002", meeting.getLastRoom());
        assertEquals("pw2", meeting.getLastPassword());
    }

    @Test
    public void callPhoneDialsFromPortalPagesOnly() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        HomeActivity home = login("13800000002", "ln123456", 1);
        js(web(home, HomeFragmentNew.class), "callPhone", "04212600101");
        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in; no call is
        // placed.
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:04212600101", dial.getDataString());

        // the other two tabs serve the bridge only while a portal page is shown
        for (Class<? extends Fragment> tab : Arrays.asList(DangJianFragment.class, PeiXunFragment.class)) {
            WebView web = web(home, tab);
            pageStarted(web, "http://other.example/");
            js(web, "callPhone", "110");
            js(web, "enterRoom", "5", "1", "8003", "张伟", "pw3");
            assertEquals("0,0", js(web, "getLocation"));
            // From a page off the portal none of the three calls starts an activity, and
            // getLocation still answers "0,0".
            assertNull(shadowOf(app).getNextStartedActivity());
            // A different portal page than the tab's start page is enough to turn the bridge back
            // on.
            pageStarted(web, "https://portal.example/Home/VeteranIndex");
            js(web, "callPhone", "04212600102");
            assertEquals("tel:04212600102", shadowOf(app).getNextStartedActivity().getDataString());
        }
    }

    /** The page the web view has started to show, as the view tells its client. */
    private static void pageStarted(WebView web, String url) {
        // Robolectric's web view loads nothing and so never calls its client; the test calls
        // onPageStarted itself to set the page the bridge checks.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
    }
}
