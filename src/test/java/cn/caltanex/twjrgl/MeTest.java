/*
 * Tests the 我的 tab of HomeActivity after a login: switching organisation, the about, version and
 * exit rows, and logging out. Each test first goes through meTab, which opens the tab and waits
 * for its views. The menu and text helpers then read the bottom navigation items and the labels.
 * The organisation test checks that a switch renews the stored tokens and changes which tabs are
 * visible. It also reloads the 党建 page and checks that a later splash launch returns to the
 * organisation chosen.
 */
package cn.caltanex.twjrgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.caltanex.twjrgl.app.AppApplication;
import cn.caltanex.twjrgl.ui.activity.AboutActivity;
import cn.caltanex.twjrgl.ui.activity.HomeActivity;
import cn.caltanex.twjrgl.ui.activity.LoginActivity;
import cn.caltanex.twjrgl.ui.activity.SplashActivity;
import cn.caltanex.twjrgl.ui.fragment.DangJianFragment;
import cn.caltanex.twjrgl.ui.fragment.MeFragmentNewNew;

import com.google.android.material.bottomnavigation.BottomNavigationView;


import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The 我的 tab of HomeActivity (MeFragmentNewNew). */
public class MeTest extends AppTestBase {

    @Test
    public void switchingOrganisationRenewsSessionTabsAndPages() throws Exception {
        // meTab blocks until the user-name view exists, so the name and ID labels read below are
        // already filled in.
        HomeActivity home = meTab(login("13800000002", "ln123456", 0));
        assertEquals("李娜", text(home.findViewById(R.id.frag_my_tvUserName2)));
        assertEquals("ID：1002", text(home.findViewById(R.id.frag_my_tvUserLevel2)));
        // Before any switch this account's message tab is hidden; the same item must become
        // visible once organisation 103 is chosen.
        assertFalse(menu(home).findItem(R.id.home_message).isVisible());
        WebView veteran = null;
        Fragment me = null;
        // Both the DangJianFragment web view and the MeFragmentNewNew instance must be among the
        // attached fragments, or the calls on them below fail with a NullPointerException.
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page instanceof DangJianFragment) {
                veteran = page.requireView().findViewById(R.id.wv_browser_view);
            }
            if (page instanceof MeFragmentNewNew) {
                me = page;
            }
        }
        // Loading a blank page first means the later last-loaded-URL check can only pass if
        // switching organisation reloads this tab.
        veteran.loadUrl("about:blank");
        // The current token is the baseline: a refused switch must keep it, and an accepted one
        // must replace it.
        String token = jame().getString("token", "");
        View change = home.findViewById(R.id.frag_my_qiehuan);
        assertEquals(View.VISIBLE, change.getVisibility());

        // an organisation the server refuses leaves the session as it was
        Method orgLogin = MeFragmentNewNew.class.getDeclaredMethod("OrgLogin", String.class);
        // getDeclaredMethod returns the method whatever its access, and setAccessible lets invoke
        // reach it from this test.
        orgLogin.setAccessible(true);
        orgLogin.invoke(me, "999");
        // The refusal is asynchronous, so the test waits for its toast before checking that the
        // token is unchanged.
        idleUntil(() -> "您不属于该组织".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(token, jame().getString("token", ""));

        // Row 1 of the picker is the organisation that the rest of the test expects to end up as
        // org 103.
        change.performClick();
        Dialog picker = showing(R.id.lv_select_list);
        ((ListView) picker.findViewById(R.id.lv_select_list)).setItemChecked(1, true);
        picker.findViewById(R.id.btn_select_confirm).performClick();
        // The switch has finished only when a new token has been stored, and the checks below
        // depend on that.
        idleUntil(() -> !token.equals(jame().getString("token", "")));
        assertEquals("103", AppApplication.getInstance().getLoginBean().getOrgId());
        assertTrue(menu(home).findItem(R.id.home_message).isVisible());
        assertTrue(menu(home).findItem(R.id.home_dangjian).isVisible());
        assertEquals("https://portal.example/Home/VeteranIndex", shadowOf(veteran).getLastLoadedUrl());

        // 下次启动用新的刷新令牌回到该组织
        String refresh = jame().getString("refresh_token", "");
        // The refresh token saved before this launch must differ from the one afterwards, so the
        // splash used it and stored a new one.
        start(SplashActivity.class);
        HomeActivity again = next(HomeActivity.class);
        assertTrue(menu(again).findItem(R.id.home_message).isVisible());
        assertEquals("103", AppApplication.getInstance().getLoginBean().getOrgId());
        assertNotEquals(refresh, jame().getString("refresh_token", ""));
    }

    @Test
    public void aboutVersionAndExit() throws Exception {
        // For this account the switch control is INVISIBLE, so it still takes its space in the
        // layout.
        HomeActivity home = meTab(login("13800000001", "zw123456", -1));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.frag_my_qiehuan).getVisibility());
        // These row ids are used as they stand: llAllOrder opens AboutActivity, llIngOrder shows
        // the up-to-date message, and shouhuodizhi exits.
        home.findViewById(R.id.frag_my_llAllOrder).performClick();
        AboutActivity about = next(AboutActivity.class);
        home.findViewById(R.id.frag_my_llIngOrder).performClick();
        assertEquals("您已经是最新版本了哦！", text(showing(R.id.tv_message_message).findViewById(R.id.tv_message_message)));
        home.findViewById(R.id.shouhuodizhi).performClick();
        // The exit row finishes both the AboutActivity opened earlier and the home activity
        // itself.
        assertTrue(about.isFinishing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void logOutBlanksSessionAndOpensLogin() throws Exception {
        HomeActivity home = meTab(login("13800000001", "zw123456", -1));
        // The llCollection row logs out. The log-out opens LoginActivity, finishes home, shows a
        // toast and clears the session.
        home.findViewById(R.id.frag_my_llCollection).performClick();
        next(LoginActivity.class);
        assertTrue(home.isFinishing());
        assertEquals("注销成功！", ShadowToast.getTextOfLatestToast());
        // The default is null, so these checks pass only if the keys still exist and now hold
        // empty strings.
        assertEquals("", jame().getString("token", null));
        assertEquals("", jame().getString("refresh_token", null));
        assertNull(AppApplication.getInstance().getLoginBean());
    }

    /**
     * performClick on the bottom-navigation item switches tabs; the fragment's views appear only
     * after idling, so the lookup is polled.
     */
    private static HomeActivity meTab(HomeActivity home) throws InterruptedException {
        home.findViewById(R.id.home_me).performClick();
        idleUntil(() -> home.findViewById(R.id.frag_my_tvUserName2) != null);
        return home;
    }

    private static Menu menu(HomeActivity home) {
        // The menu of the BottomNavigationView is read on each call, so visibility changes after a
        // switch show up in later lookups.
        return ((BottomNavigationView) home.findViewById(R.id.bv_home_navigation)).getMenu();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
