/*
 * Runs the older screens and checks that what they open exists. SplashActivityNew is started
 * without a token. VideoConferenceActivity hosts HomeFragment and MeFragment in its content
 * container. The test checks the shop page's token header and how links carry the token. It also
 * checks that the page bridge dials only for shop pages, and that MeFragment's address dialog
 * reloads the shop page. The token set through setHeaders is the one expected on every header
 * check that follows.
 */
package cn.caltanex.twjrgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import cn.caltanex.twjrgl.app.AppActivity;
import cn.caltanex.twjrgl.app.AppApplication;
import cn.caltanex.twjrgl.ui.activity.LoginActivity;
import cn.caltanex.twjrgl.ui.activity.SplashActivityNew;
import cn.caltanex.twjrgl.ui.activity.VideoConferenceActivity;
import cn.caltanex.twjrgl.ui.fragment.HomeFragment;
import cn.caltanex.twjrgl.ui.fragment.MeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** Job 14: the older variants run and what they open exists. */
public class OlderVariantsTest extends AppTestBase {

    @Test
    public void olderScreensRun() throws Exception {
        SplashActivityNew splash = start(SplashActivityNew.class);
        next(LoginActivity.class);
        // Without a stored token the older splash finishes itself after opening LoginActivity.
        assertTrue("no token: the older splash routes to login", splash.isFinishing());

        // The token set here is the one that must reappear as the "token" header on the shop
        // page's requests.
        AppApplication.getInstance().setHeaders("t-1");
        AppActivity host = start(VideoConferenceActivity.class);
        // The activity's own layout is the first child of the content frame, and its first child
        // is the title TextView.
        ViewGroup layout = (ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.video_conference_title), ((TextView) layout.getChildAt(0)).getText().toString());
        HomeFragment home = HomeFragment.newInstance();
        MeFragment me = MeFragment.newInstance();
        // Both fragments go into the same container, and commitNow makes their views exist before
        // the lookups below.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, home).add(android.R.id.content, me).commitNow();
        WebView web = home.findViewById(R.id.wv_browser_view);
        ShadowWebView page = shadowOf(web);
        assertEquals("https://shop.example/mall", page.getLastLoadedUrl());
        assertEquals("t-1", page.getLastAdditionalHttpHeaders().get("token"));

        // the token follows links to the shop over https only, and other pages get no bridge
        WebViewClient client = page.getWebViewClient();
        // A followed https link on the shop host is reloaded with the token header.
        client.shouldOverrideUrlLoading(web, "https://shop.example/mall/item/7");
        assertEquals("t-1", page.getLastAdditionalHttpHeaders().get("token"));
        // A different host and the shop host over plain http are both loaded in place, but with no
        // additional headers at all.
        for (String url : new String[]{"https://other.example/page", "http://shop.example/mall/item/7"}) {
            client.shouldOverrideUrlLoading(web, url);
            assertEquals(url, page.getLastLoadedUrl());
            assertNull(page.getLastAdditionalHttpHeaders());
        }
        // onPageStarted records which page is current; callPhone from another host starts no
        // activity, while from the shop page it starts a tel: intent.
        client.onPageStarted(web, "https://other.example/", null);
        BridgeTest.js(web, "callPhone", "110");
        assertNull(shadowOf(app).getNextStartedActivity());
        client.onPageStarted(web, "https://shop.example/mall", null);
        BridgeTest.js(web, "callPhone", "04212600101");
        assertEquals("tel:04212600101", shadowOf(app).getNextStartedActivity().getDataString());

        // the older Me page's "home address" dialog sends the home page to the address typed
        me.findViewById(R.id.btn_me_dialog).performClick();
        Dialog input = showing(R.id.et_input_message);
        ((EditText) input.findViewById(R.id.et_input_message)).setText("http://shop.example/new");
        // Unlike a followed link, the address typed here is loaded with the token header even
        // though it is plain http.
        input.findViewById(R.id.btn_input_confirm).performClick();
        assertEquals("http://shop.example/new", page.getLastLoadedUrl());
        assertEquals("t-1", page.getLastAdditionalHttpHeaders().get("token"));

        forgetLastClick();
        me.findViewById(R.id.btn_me_shipinhuiyi).performClick();
        // The video-conference row opens a second VideoConferenceActivity on top of the host.
        next(VideoConferenceActivity.class);
    }
}
