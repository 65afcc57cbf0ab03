package cn.caltanex.twjrgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import cn.caltanex.twjrgl.aop.SingleClickAspect;
import cn.caltanex.twjrgl.ui.activity.HomeActivity;
import cn.caltanex.twjrgl.ui.activity.LoginActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import portal.PortalServer;

/** Runs each test against a fresh portal stand-in, with the app's server setting pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected PortalServer server;
    protected Application app;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = PortalServer.start(0);
        System.setProperty("twjrgl.server", server.url());
        app = RuntimeEnvironment.getApplication();
        forgetLastClick();
    }

    /** The @SingleClick guard is one object for the whole run: the next click is not taken for a repeat. */
    protected static void forgetLastClick() throws Exception {
        Field last = SingleClickAspect.class.getDeclaredField("mLastTime");
        last.setAccessible(true);
        last.setLong(SingleClickAspect.aspectOf(), 0);
    }

    @After
    public void stopAll() {
        Collections.reverse(controllers);
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already destroyed
            }
        }
        server.stop();
    }

    /** Runs the main looper until done, for at most 10 s. */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    /** Waits for the next started activity, checks its class and starts it with its intent. */
    protected <T extends Activity> T next(Class<T> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return start(type, next[0]);
    }

    protected SharedPreferences jame() {
        return app.getSharedPreferences("jame", Context.MODE_PRIVATE);
    }

    /** Fills in the login form with the agreement ticked and presses the button. */
    protected static void submit(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        login.findViewById(R.id.btn_login_commit).performClick();
    }

    /** Logs in through the login screen, picking the organisation at that position when asked. */
    protected HomeActivity login(String phone, String password, int org) throws InterruptedException {
        submit(start(LoginActivity.class), phone, password);
        if (org >= 0) {
            Dialog picker = showing(R.id.lv_select_list);
            ListView list = picker.findViewById(R.id.lv_select_list);
            list.setItemChecked(org, true);
            picker.findViewById(R.id.btn_select_confirm).performClick();
        }
        return next(HomeActivity.class);
    }

    /** Waits for a showing dialog that holds a view with this id. */
    protected static Dialog showing(int id) throws InterruptedException {
        Dialog[] found = new Dialog[1];
        idleUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(id) != null) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        assertNotNull(found[0]);
        return found[0];
    }
}
