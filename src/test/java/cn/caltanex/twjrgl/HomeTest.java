/*
 * Checks Home after a login: greeting and tab visibility, the notification-settings tip, the
 * permission request and what a full or partial grant does to location, reselecting a tab, and the
 * two-step back exit. Before each test the GDLocation latitude is zeroed and a last known GPS fix
 * of 41.57,120.45 is stored, so a started location shows as those values in the singleton. answer,
 * also used by BridgeTest, delivers a pending permission request's result with whatever
 * Robolectric grants at that moment, so a test changes the grants first and then answers.
 */
package cn.caltanex.twjrgl;

import static cn.caltanex.twjrgl.WebTabsTest.idleFor;
import static cn.caltanex.twjrgl.WebTabsTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.Menu;
import android.widget.TextView;

import cn.caltanex.twjrgl.ui.activity.HomeActivity;
import cn.caltanex.twjrgl.ui.fragment.PeiXunFragment;
import cn.caltanex.twjrgl.ui.utils.GDLocation;
import cn.caltanex.twjrgl.widget.BrowserView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 4: Home after a login. */
public class HomeTest extends AppTestBase {

    @Before
    public void lastFix() {
        GDLocation.getInstance().myBDlatitude = 0;
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.57);
        fix.setLongitude(120.45);
        // Only a last known fix is set, no update is simulated; a full grant still fills
        // GDLocation, so location starts by reading this fix.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The permission request Home makes 2 s after it opens. */
    private static PermissionsRequest asked(HomeActivity home) {
        // 2.5 s passes the 2 s delay, so the request exists when it is read.
        idleFor(2500);
        return shadowOf(home).getLastRequestedPermission();
    }

    /** Answers the screen's pending permission request as the system does, with what is granted now. */
    static void answer(Activity activity) {
        PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        // Each result comes from the current permission state, granted or denied, in the order of
        // the request.
        int[] results = new int[ask.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = activity.checkSelfPermission(ask.requestedPermissions[i]);
        }
        // Permission results reach the activity as an activity result under this internal key,
        // which Activity routes to onRequestPermissionsResult with the request code.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", ask.requestCode,
                Activity.RESULT_OK, new Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", ask.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void homeAfterLogin() throws Exception {
        // Notifications off is what makes Home show the settings tip.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        HomeActivity home = login("13800000002", "ln123456", 1);   // org 103: both menu rights

        Dialog greeting = showing(R.id.huanying);
        // Only the start is checked; the rest names the organisation.
        assertTrue(((TextView) greeting.findViewById(R.id.huanying)).getText().toString().startsWith("欢迎您，李娜"));
        greeting.findViewById(R.id.btn_dialog_custom_ok).performClick();
        assertFalse(greeting.isShowing());
        Menu menu = ((BottomNavigationView) home.findViewById(R.id.bv_home_navigation)).getMenu();
        assertTrue(menu.findItem(R.id.home_message).isVisible() && menu.findItem(R.id.home_dangjian).isVisible());

        // notifications off: the tip leads to the app's notification settings
        showing(R.id.btn_notification_tip_setting).findViewById(R.id.btn_notification_tip_setting).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // all permissions granted: location starts
        PermissionsRequest ask = asked(home);
        // Home asks for seven permissions in one request; the other test shows that granting only
        // location leaves location off.
        assertEquals(7, ask.requestedPermissions.length);
        assertEquals(0, GDLocation.getInstance().myBDlatitude, 0);
        shadowOf(app).grantPermissions(ask.requestedPermissions);
        answer(home);
        // The stored last fix is copied into GDLocation once every permission is granted.
        assertEquals(41.57, GDLocation.getInstance().myBDlatitude, 1e-9);
        assertEquals(120.45, GDLocation.getInstance().myBDlongitude, 1e-9);

        // tapping the shown tab again reloads its page
        BrowserView peixun = web(home, PeiXunFragment.class);
        // The first click shows the tab; a page opened inside it is then replaced by the tab's
        // start page when the same tab is clicked again.
        home.findViewById(R.id.home_message).performClick();
        peixun.loadUrl("https://portal.example/Home/Detail?id=9");
        home.findViewById(R.id.home_message).performClick();
        assertEquals("https://portal.example/Home/GovernIndex", shadowOf(peixun).getLastLoadedUrl());

        // back once: a hint; back again: to the background, then every screen closes
        home.onBackPressed();
        assertEquals(app.getString(R.string.home_exit_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(home).isTaskMovedToBack() || home.isFinishing());
        home.onBackPressed();
        assertTrue(shadowOf(home).isTaskMovedToBack());
        // Home closes its screens after it has gone to the background, so a short wait is needed
        // before it is finishing.
        idleFor(300);
        assertTrue(home.isFinishing());
    }

    @Test
    public void oneRightOneTabAndPartialGrantKeepsLocationOff() throws Exception {
        HomeActivity home = login("13800000001", "zw123456", -1);   // menu: 市域治理 only
        Menu menu = ((BottomNavigationView) home.findViewById(R.id.bv_home_navigation)).getMenu();
        assertTrue(menu.findItem(R.id.home_message).isVisible());
        assertFalse(menu.findItem(R.id.home_dangjian).isVisible());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {   // notifications on: no tip
            assertNull(dialog.findViewById(R.id.btn_notification_tip_setting));
        }

        PermissionsRequest ask = asked(home);
        // Two of the seven are granted; the other five come back denied.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        answer(home);
        assertEquals(0, GDLocation.getInstance().myBDlatitude, 0);
        // The denied ones are treated as permanently refused: a toast, then the app's details
        // settings page opens, and location stays off.
        assertEquals("被永久拒绝授权，请手动授予权限", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
