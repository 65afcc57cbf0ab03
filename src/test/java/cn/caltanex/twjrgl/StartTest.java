/*
 * Checks how SplashActivity routes at launch by the stored session. Without a token it opens
 * login. With a token it spends the refresh token for a new token pair and opens home. A reused
 * refresh token or an unreachable server clears both tokens and returns to login with a toast.
 */
package cn.caltanex.twjrgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import cn.caltanex.twjrgl.ui.activity.HomeActivity;
import cn.caltanex.twjrgl.ui.activity.LoginActivity;
import cn.caltanex.twjrgl.ui.activity.SplashActivity;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the launcher's splash routes by the stored session. */
public class StartTest extends AppTestBase {

    @Test
    public void withoutTokenOpensLogin() throws Exception {
        start(SplashActivity.class);
        next(LoginActivity.class);
    }

    @Test
    public void withTokenRefreshesIntoHomeAndASpentOneIsRefused() throws Exception {
        // login leaves a token and refresh token stored, which the splash then spends.
        login("13800000001", "zw123456", -1);
        String token = jame().getString("token", "");
        String refresh = jame().getString("refresh_token", "");
        start(SplashActivity.class);
        next(HomeActivity.class);
        String now = jame().getString("refresh_token", "");
        // The refresh token must be replaced, not blanked, and the access token must change as
        // well.
        assertFalse(now.isEmpty() || now.equals(refresh));
        assertNotEquals(token, jame().getString("token", ""));

        // 刷新令牌用过即作废：再拿旧的启动，服务端拒绝，令牌清空，回到登录
        jame().edit().putString("refresh_token", refresh).commit();
        start(SplashActivity.class);
        next(LoginActivity.class);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTokensBlank();
    }

    @Test
    public void serverDownBlanksTokensAndOpensLogin() throws Exception {
        login("13800000001", "zw123456", -1);
        // With the test server stopped, the refresh request fails at the network level rather than
        // being refused.
        server.stop();
        start(SplashActivity.class);
        next(LoginActivity.class);
        assertEquals("登录失败,请检查网络！", ShadowToast.getTextOfLatestToast());
        assertTokensBlank();
    }

    private void assertTokensBlank() {
        // A default of null makes absent keys fail; the session is cleared by storing empty
        // strings.
        assertEquals("", jame().getString("token", null));
        assertEquals("", jame().getString("refresh_token", null));
    }
}
