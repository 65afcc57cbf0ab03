/*
 * Tests the three web tabs of HomeActivity. The tab helper selects each tab by fragment type in
 * the pager. checkTab then checks the start URL and token header, and the TOKEN cookie for the
 * portal tabs. It also checks pull-to-refresh, the error hint with and without network, and the
 * title bar's back handling. Other tests check that home tiles follow the login's menu rights and
 * which links keep or drop the token. idleFor advances the main looper's clock so delayed work and
 * animations run.
 */
package cn.caltanex.twjrgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.caltanex.twjrgl.ui.activity.HomeActivity;
import cn.caltanex.twjrgl.ui.fragment.DangJianFragment;
import cn.caltanex.twjrgl.ui.fragment.HomeFragmentNew;
import cn.caltanex.twjrgl.ui.fragment.PeiXunFragment;
import cn.caltanex.twjrgl.widget.BrowserView;
import cn.caltanex.twjrgl.widget.StatusLayout;

import com.hjq.bar.TitleBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 5-7: the three web tabs of Home, driven as their pages would drive them. */
public class WebTabsTest extends AppTestBase {

    /** Lets the main looper's clock run on (delayed tasks, animations). */
    static void idleFor(long millis) {
        // Robolectric's paused main looper runs tasks only when its clock is advanced, so each UI
        // step that posts work is followed by a call here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Shows the Home page holding a fragment of this type and returns it. */
    static <F extends Fragment> F tab(HomeActivity home, Class<F> type) {
        // The loop has no upper bound, so the type must be one of the pager's pages; the fragment
        // from getItem is the one whose view is then used.
        ViewPager pager = home.findViewById(R.id.vp_home_pager);
        for (int i = 0; ; i++) {
            Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            if (type.isInstance(fragment)) {
                pager.setCurrentItem(i);
                // Switching pages posts work to the looper; idling lets the chosen page's view be
                // created.
                idleFor(100);
                return type.cast(fragment);
            }
        }
    }

    static BrowserView web(HomeActivity home, Class<? extends Fragment> type) {
        return tab(home, type).requireView().findViewById(R.id.wv_browser_view);
    }

    @Test
    public void eachTabLoadsWithTheLoginAndRecovers() throws Exception {
        HomeActivity home = login("13800000002", "ln123456", 1);
        String token = jame().getString("token", "");
        assertFalse(token.isEmpty());
        // The home tab's TOKEN cookie is not checked: the next tab's syncCookie removes all session cookies.
        checkTab(home, HomeFragmentNew.class, "https://test.portal.example/mall", token, false, null);
        checkTab(home, PeiXunFragment.class, "https://portal.example/Home/GovernIndex", token, true, "市域治理首页");
        checkTab(home, DangJianFragment.class, "https://portal.example/Home/VeteranIndex", token, true, "党建服务首页");
    }

    private void checkTab(HomeActivity home, Class<? extends Fragment> type, String url, String token,
                          boolean cookie, String homeTitle) {
        // checkTab walks one tab through loading, refresh, error recovery and, given a home title,
        // title and back handling.
        View root = tab(home, type).requireView();
        BrowserView web = root.findViewById(R.id.wv_browser_view);
        ShadowWebView page = shadowOf(web);
        assertEquals(url, page.getLastLoadedUrl());
        assertEquals(token, page.getLastAdditionalHttpHeaders().get("token"));
        if (cookie) {
            // The cookie is looked up for the tab's start URL and must contain TOKEN=<token>.
            assertTrue(CookieManager.getInstance().getCookie(url).contains("TOKEN=" + token));
        }

        // pull to refresh reloads
        int reloads = page.getReloadInvocations();
        ((SmartRefreshLayout) root.findViewById(R.id.sl_browser_refresh)).autoRefresh();
        // autoRefresh animates before it calls reload, so three seconds of looper time are run.
        idleFor(3000);
        assertEquals(reloads + 1, page.getReloadInvocations());

        // a page error shows the hint; tapping it reloads, without network it only says so
        StatusLayout status = root.findViewById(R.id.hl_browser_hint);
        WebViewClient client = page.getWebViewClient();
        // An error for the main page makes the status layout add its hint view as its last child.
        client.onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        idleFor(10);
        TextView hint = (TextView) status.getChildAt(status.getChildCount() - 1);
        assertEquals(app.getString(R.string.status_layout_error), hint.getText().toString());
        hint.performClick();
        // With network present, tapping the hint reloads once more, giving baseline plus two.
        assertEquals(reloads + 2, page.getReloadInvocations());
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Removing the active network makes the next tap only show the network toast; the count
        // stays at baseline plus two.
        shadowOf(cm).setActiveNetworkInfo(null);
        hint.performClick();
        idleFor(10);
        assertEquals(reloads + 2, page.getReloadInvocations());
        assertEquals(app.getString(R.string.common_network), ShadowToast.getTextOfLatestToast());
        // The network is restored so the next tab checked starts with one.
        shadowOf(cm).setActiveNetworkInfo(network);
        client.onPageFinished(web, url);
        // Finishing the page removes the hint, leaving the layout with its single original child.
        assertEquals(1, status.getChildCount());

        if (homeTitle == null) {
            return;
        }
        // a page title reaches the title bar; off the first page it has a back icon going back in the page
        TitleBar bar = titleBar(root);
        // The TitleBar's first child is the title and the second is the left view whose start
        // drawable is the back icon.
        TextView title = (TextView) bar.getChildAt(0);
        TextView left = (TextView) bar.getChildAt(1);
        page.getWebChromeClient().onReceivedTitle(web, homeTitle);
        assertEquals(homeTitle, title.getText().toString());
        // The tab's home title shows no back icon, while any other title such as 办事指南 adds one.
        assertNull(left.getCompoundDrawables()[0]);
        page.getWebChromeClient().onReceivedTitle(web, "办事指南");
        assertEquals("办事指南", title.getText().toString());
        assertNotNull(left.getCompoundDrawables()[0]);
        // setCanGoBack(true) lets both the back icon and the activity's back key go back in the
        // page. Each adds one goBack call, and onKeyDown returns true.
        page.setCanGoBack(true);
        left.performClick();
        assertEquals(1, page.getGoBackInvocations());
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, page.getGoBackInvocations());
    }

    private static TitleBar titleBar(View view) {
        // Depth-first search over the view tree that returns the first TitleBar found, or null
        // when there is none.
        if (view instanceof TitleBar) {
            return (TitleBar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TitleBar bar = titleBar(((ViewGroup) view).getChildAt(i));
            if (bar != null) {
                return bar;
            }
        }
        return null;
    }

    @Test
    public void homeTilesFollowTheMenuRights() throws Exception {
        HomeActivity home = login("13800000001", "zw123456", -1);   // menu: 市域治理 only
        View root = tab(home, HomeFragmentNew.class).requireView();
        ViewPager pager = home.findViewById(R.id.vp_home_pager);
        // This login's menu does not include this tile's right, so tapping it shows a message
        // containing 权限不足 and the pager stays on page 0.
        root.findViewById(R.id.tuiyijunran).performClick();
        TextView message = showing(R.id.tv_message_message).findViewById(R.id.tv_message_message);
        assertTrue(message.getText().toString().contains("权限不足"));
        assertEquals(0, pager.getCurrentItem());
        root.findViewById(R.id.zhihuolongcheng).performClick();
        // A tile the menu does allow moves the pager to page 1.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void linksLeaveOrKeepTheToken() throws Exception {
        HomeActivity home = login("13800000002", "ln123456", 1);
        String token = jame().getString("token", "");

        // home tab: its own host over https stays inside with the token, the rest opens outside
        BrowserView web = web(home, HomeFragmentNew.class);
        WebViewClient client = shadowOf(web).getWebViewClient();
        for (String url : new String[]{"https://other.example/news?id=3", "http://test.portal.example/mall/item/6"}) {
            // Another host and the home host over plain http are both taken away from the WebView.
            // shouldOverrideUrlLoading returns true and an ACTION_VIEW intent is started, so the
            // page itself never loads them.
            assertTrue(client.shouldOverrideUrlLoading(web, url));
            Intent outside = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, outside.getAction());
            assertEquals(url, outside.getDataString());
            assertNotEquals(url, shadowOf(web).getLastLoadedUrl());
        }
        // Only the home tab's own host over https stays in the WebView and keeps the token header.
        client.shouldOverrideUrlLoading(web, "https://test.portal.example/mall/item/7");
        assertEquals("https://test.portal.example/mall/item/7", shadowOf(web).getLastLoadedUrl());
        assertEquals(token, shadowOf(web).getLastAdditionalHttpHeaders().get("token"));

        // the other two tabs: the token goes to the portal host over https only
        for (Class<? extends Fragment> tab : Arrays.asList(DangJianFragment.class, PeiXunFragment.class)) {
            web = web(home, tab);
            client = shadowOf(web).getWebViewClient();
            client.shouldOverrideUrlLoading(web, "https://portal.example/Home/Policy");
            assertEquals(token, shadowOf(web).getLastAdditionalHttpHeaders().get("token"));
            // On the portal tabs, plain http and other hosts load inside the WebView, but with no
            // token header.
            for (String url : new String[]{"http://other.example/page", "http://portal.example/Home/Policy"}) {
                client.shouldOverrideUrlLoading(web, url);
                assertEquals(url, shadowOf(web).getLastLoadedUrl());
                assertNull(shadowOf(web).getLastAdditionalHttpHeaders());
            }
        }
    }
}
