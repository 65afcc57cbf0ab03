package cn.caltanex.twjrgl;
import android.content.Intent;
import android.os.Looper;
import org.junit.Test; import org.junit.runner.RunWith;
import org.robolectric.Robolectric; import org.robolectric.RobolectricTestRunner; import org.robolectric.RuntimeEnvironment;
import cn.caltanex.twjrgl.ui.activity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @Test public void splashGoesToLogin() throws Exception {
    var splash = Robolectric.buildActivity(SplashActivity.class).setup();
    Intent next = null;
    for (int i = 0; i < 300 && next == null; i++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle(); next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); }
    assertNotNull(next);
    assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    Robolectric.buildActivity(LoginActivity.class, next).setup();
  }
}
