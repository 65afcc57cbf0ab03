package cn.caltanex.twjrgl;

import static org.junit.Assert.assertEquals;

import cn.caltanex.twjrgl.ui.activity.HomeActivity;
import cn.caltanex.twjrgl.ui.activity.LoginActivity;
import cn.caltanex.twjrgl.ui.activity.SplashActivity;

import org.junit.Test;

/** Job 1: the launcher's splash routes by the stored session. */
public class StartTest extends AppTestBase {

    @Test
    public void withoutTokenOpensLogin() throws Exception {
        start(SplashActivity.class);
        next(LoginActivity.class);
    }

    @Test
    public void withTokenRefreshesIntoHome() throws Exception {
        login("13800000001", "zw123456", -1);
        String refresh = jame().getString("refresh_token", "");
        start(SplashActivity.class);
        next(HomeActivity.class);
        String now = jame().getString("refresh_token", "");
        assertEquals(false, now.isEmpty() || now.equals(refresh));
    }
}
