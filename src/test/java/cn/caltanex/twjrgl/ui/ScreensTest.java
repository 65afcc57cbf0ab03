/*
 * Checks under Robolectric that the browser screen loads the address it is given, takes its title
 * from the page, and walks back through the page history before it closes. It also checks that
 * each button on the Me page opens its screen, and that the screen shows the expected text. Both
 * tests use the inherited app, start and next members. Both also use the recursive shows helper,
 * which searches a view tree depth-first for a TextView whose text equals the given string.
 */
package cn.caltanex.twjrgl.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.caltanex.twjrgl.AppTestBase;
import cn.caltanex.twjrgl.R;
import cn.caltanex.twjrgl.app.AppActivity;
import cn.caltanex.twjrgl.ui.activity.AboutActivity;
import cn.caltanex.twjrgl.ui.activity.BrowserActivity;
import cn.caltanex.twjrgl.ui.activity.PasswordResetActivity;
import cn.caltanex.twjrgl.ui.activity.PersonalDataActivity;
import cn.caltanex.twjrgl.ui.activity.PhoneResetActivity;
import cn.caltanex.twjrgl.ui.activity.SettingActivity;
import cn.caltanex.twjrgl.ui.activity.VideoConferenceActivity;
import cn.caltanex.twjrgl.ui.fragment.MeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** Issue 5: the added screens open with their views and texts. */
public class ScreensTest extends AppTestBase {

    @Test
    public void browserFollowsThePage() throws Exception {
        // This start uses the application context rather than an activity. The bitwise AND keeps
        // only FLAG_ACTIVITY_NEW_TASK, so a nonzero result means start set it, which Android
        // requires when a non-activity context starts an activity.
        BrowserActivity.start(app, "http://app.example/a");
        assertNotEquals("from a non-activity: a new task", 0,
                shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // The second start comes from a real activity. The test then takes the BrowserActivity
        // that was launched and checks that its WebView received exactly this address.
        BrowserActivity.start(start(VideoConferenceActivity.class), "http://app.example/home/agreement/service");
        BrowserActivity browser = next(BrowserActivity.class);
        WebView page = browser.findViewById(R.id.wv_browser_page);
        ShadowWebView web = shadowOf(page);
        assertEquals("http://app.example/home/agreement/service", web.getLastLoadedUrl());
        // The Robolectric shadow lets the test fire the page-title callback directly, and the
        // browser must copy that text into its title bar.
        web.getWebChromeClient().onReceivedTitle(page, "服务协议");
        assertTrue(shows(browser.findViewById(R.id.tb_browser_title), "服务协议"));

        // the page followed a link: two entries in its history
        web.pushEntryToHistory("http://app.example/home/agreement/service");
        web.pushEntryToHistory("http://app.example/home/agreement/privacy");
        // With two history entries the page can go back, so the first press must call goBack once
        // and leave the activity open.
        browser.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(browser.isFinishing());
        // The shadow's goBack has already dropped one entry, so the page cannot go back again.
        // This press must therefore finish the activity, and the goBack count must stay at 1.
        browser.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(browser.isFinishing());
    }

    /** The older Me page's buttons open the screens; each shows its title (About: name and version). */
    @Test
    public void meButtonsOpenTheScreens() throws Exception {
        // Any started activity can host the fragment. commitNow attaches it synchronously, so its
        // buttons exist before the clicks.
        AppActivity host = start(VideoConferenceActivity.class);
        MeFragment me = MeFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        // Each row holds three things: a button id on the Me page, the activity that button must
        // open, and a string resource that the opened screen must show somewhere under its content
        // view.
        Object[][] screens = {
                {R.id.btn_me_reset, PasswordResetActivity.class, R.string.password_reset_title},
                {R.id.btn_me_change, PhoneResetActivity.class, R.string.phone_reset_title},
                {R.id.btn_me_personal, PersonalDataActivity.class, R.string.personal_data_title},
                {R.id.btn_message_setting, SettingActivity.class, R.string.setting_title},
                {R.id.btn_me_about, AboutActivity.class, R.string.app_name}};
        // This is declared outside the loop so that the last screen opened, About, can still be
        // checked after the loop.
        Activity opened = null;
        for (Object[] screen : screens) {
            me.findViewById((Integer) screen[0]).performClick();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) screen[1];
            opened = next(type);
            // The class name is the failure message, so it identifies the row that failed. The
            // expected text may sit anywhere under android.R.id.content, not only in a title bar.
            assertTrue(type.getName(), shows(opened.findViewById(android.R.id.content), app.getString((Integer) screen[2])));
        }
        // opened now holds the About screen from the last row, and its version line must equal the
        // about_version format filled with 1.0.
        assertEquals(app.getString(R.string.about_version, "1.0"),
                ((TextView) opened.findViewById(R.id.tv_about_version)).getText().toString());
    }

    /** Whether a TextView under root shows this text. */
    private static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        // The instanceof test in the loop condition makes a view that is not a group skip the
        // loop. A null root, as findViewById can return, fails both instanceof tests and gives
        // false. For example, a TextView with other text returns false.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
