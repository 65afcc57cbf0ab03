/*
 * Covers the login screen: checks made before any request, a double tap that logs in once, the
 * organisation picker for an account in several organisations, a refused organisation, and the
 * agreement links. server.requests() counts what reached the portal and shows which paths stop
 * locally and that a double tap sends once. The @SingleClick guard keeps the time of the last
 * click, so tap clears it to let each press count, while the double-tap test leaves it in place so
 * the second press is dropped.
 */
package cn.caltanex.twjrgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.caltanex.twjrgl.app.AppApplication;
import cn.caltanex.twjrgl.ui.activity.BrowserActivity;
import cn.caltanex.twjrgl.ui.activity.HomeActivity;
import cn.caltanex.twjrgl.ui.activity.LoginActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 and 3: logging in, and the agreement links on the login screen. */
public class LoginTest extends AppTestBase {

    @Test
    public void formIsCheckedBeforeAndRefusedBySending() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        EditText phone = login.findViewById(R.id.et_login_phone);
        EditText password = login.findViewById(R.id.et_login_password);
        View button = login.findViewById(R.id.btn_login_commit);
        // The button is enabled only when both fields hold text.
        assertFalse(button.isEnabled());
        phone.setText("13800000001");
        assertFalse(button.isEnabled());
        password.setText("wrong");
        assertTrue(button.isEnabled());

        tap(button);
        // With the agreement unticked the form is refused locally with a toast.
        assertEquals("请勾选同意用户协议与隐私协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        // Ten digits fails the phone check, again without a request.
        phone.setText("1380000000");
        tap(button);
        assertEquals(login.getString(R.string.common_phone_input_error), ShadowToast.getTextOfLatestToast());
        phone.setText("13800000001");
        tap(button);
        // Only this attempt reaches the portal, which answers with the password error shown as a
        // toast.
        idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // 被本地拒绝的两次没有发请求
        assertEquals(1, server.requests());
    }

    @Test
    public void doubleTapWithOneOrganisationLogsInOnceIntoHome() throws Exception {
        List<String> aliases = new CopyOnWriteArrayList<>();
        // The receiver keeps only alias callbacks, as operation and alias joined by a colon; the
        // test later waits for "0:1001".
        MobPush.addPushReceiver(new MobPushReceiver() {
            @Override
            public void onCustomMessageReceive(Context context, MobPushCustomMessage message) {
            }

            @Override
            public void onNotifyMessageReceive(Context context, MobPushNotifyMessage message) {
            }

            @Override
            public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage message) {
            }

            @Override
            public void onTagsCallback(Context context, String[] tags, int operation, int errorCode) {
            }

            @Override
            public void onAliasCallback(Context context, String alias, int operation, int errorCode) {
                aliases.add(operation + ":" + alias);
            }
        });
        LoginActivity login = start(LoginActivity.class);
        submit(login, "13800000001", "zw123456");
        // The second press comes right after the first without clearing the guard, so it is taken
        // as a repeat and no second request is sent.
        login.findViewById(R.id.btn_login_commit).performClick();
        HomeActivity home = next(HomeActivity.class);
        assertEquals(1, server.requests());
        // Login closes itself once Home is opened.
        assertTrue(login.isFinishing());
        TextView greeting = showing(R.id.huanying).findViewById(R.id.huanying);
        // With one organisation no picker is shown and the greeting names that organisation.
        assertEquals("欢迎您，张伟！当前组织：双塔区凌凤街道", greeting.getText().toString());
        Menu menu = ((BottomNavigationView) home.findViewById(R.id.bv_home_navigation)).getMenu();
        assertTrue(menu.findItem(R.id.home_message).isVisible());
        assertFalse(menu.findItem(R.id.home_dangjian).isVisible());
        idleUntil(() -> aliases.contains("0:1001"));
    }

    @Test
    public void severalOrganisationsArePickedThenLoggedIn() throws Exception {
        HomeActivity home = login("13800000002", "ln123456", 1);
        // Two requests: the login, then the login into the picked organisation.
        assertEquals(2, server.requests());
        // Position 1 in the picker is organisation 103.
        assertEquals("103", AppApplication.getInstance().getLoginBean().getOrgId());
        TextView greeting = showing(R.id.huanying).findViewById(R.id.huanying);
        assertEquals("欢迎您，李娜！当前组织：双塔区综治中心", greeting.getText().toString());
        Menu menu = ((BottomNavigationView) home.findViewById(R.id.bv_home_navigation)).getMenu();
        assertTrue(menu.findItem(R.id.home_message).isVisible());
        assertTrue(menu.findItem(R.id.home_dangjian).isVisible());
    }

    @Test
    public void storedTokenAndRefusedOrganisationLeaveLoginWorking() throws Exception {
        // The stored token must still be there after the refused organisation.
        jame().edit().putString("token", "old").commit();
        LoginActivity login = start(LoginActivity.class);
        submit(login, "13800000002", "ln123456");
        Dialog picker = showing(R.id.lv_select_list);
        // OrgLogin is private, so it is called by reflection with an id the account does not
        // belong to.
        Method orgLogin = LoginActivity.class.getDeclaredMethod("OrgLogin", String.class);
        orgLogin.setAccessible(true);
        orgLogin.invoke(login, "999");
        idleUntil(() -> "您不属于该组织".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("old", jame().getString("token", ""));
        // After the refusal the screen stays open and the picker still works, so the account can
        // pick again.
        assertFalse(login.isFinishing());
        ((ListView) picker.findViewById(R.id.lv_select_list)).setItemChecked(1, true);
        picker.findViewById(R.id.btn_select_confirm).performClick();
        next(HomeActivity.class);
        assertEquals("103", AppApplication.getInstance().getLoginBean().getOrgId());
    }

    @Test
    public void agreementLinksOpenTheirPages() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.textView1).performClick();
        // textView1 and textView3 open the browser screen on the service and privacy agreement
        // pages.
        assertEquals("http://app.example/home/agreement/service", loaded(next(BrowserActivity.class)));
        login.findViewById(R.id.textView3).performClick();
        assertEquals("http://app.example/home/agreement/privacy", loaded(next(BrowserActivity.class)));
    }

    private static String loaded(BrowserActivity browser) {
        return shadowOf((WebView) browser.findViewById(R.id.wv_browser_page)).getLastLoadedUrl();
    }

    /** A click that the @SingleClick guard does not take for a repeat of the one before. */
    private void tap(View view) throws Exception {
        forgetLastClick();
        view.performClick();
    }
}
