/*
 * Robolectric test that runs the app against a local portal server and prints the visible texts of
 * each screen it reaches. It launches the manifest's launcher activity, and follow then drives the
 * main looper until another activity is started and builds it. When phone and password system
 * properties are given and the screen has the login fields, it fills them, ticks the check box and
 * presses login, then picks the first entry of a select dialog if one appears instead of a new
 * screen. The server is stopped after the test even when it fails.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.caltanex.twjrgl.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/**
 * Starts the app against the portal stand-in and prints the screens it reaches:
 * {@code mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dphone=... -Dpassword=...]}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private PortalServer server;

    @Test
    public void start() throws Exception {
        server = PortalServer.start(0);
        // The property is set before any app activity is created, so the value is in place from
        // the first screen on.
        System.setProperty("twjrgl.server", server.url());
        Application app = RuntimeEnvironment.getApplication();

        // setup drives the activity through create, start and resume, so its initial views exist
        // before printing.
        Activity splash = Robolectric.buildActivity(Class.forName(launcher(app)).asSubclass(Activity.class)).setup().get();
        print(splash);
        Activity screen = follow(app);
        if (screen == null) {
            System.out.println("(the splash started nothing)");
            return;
        }
        print(screen);

        String phone = System.getProperty("phone");
        String password = System.getProperty("password");
        // The run ends quietly after the first screen unless both properties are given and the
        // login phone field is present.
        if (phone == null || password == null || screen.findViewById(R.id.et_login_phone) == null) {
            return;
        }
        ((EditText) screen.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) screen.findViewById(R.id.et_login_password)).setText(password);
        ((CheckBox) screen.findViewById(R.id.checkBox)).setChecked(true);
        screen.findViewById(R.id.btn_login_commit).performClick();
        System.out.println("-- login pressed as " + phone);

        Activity next = follow(app);
        // A picker is looked for only when no activity started, since follow also returns null
        // when a select dialog or a toast appeared.
        Dialog picker = next == null ? showing(R.id.lv_select_list) : null;
        if (picker != null) {
            print("organisation picker", picker.getWindow().getDecorView());
            ListView list = picker.findViewById(R.id.lv_select_list);
            // Checking row 0 matters because the select dialog's confirm returns without closing
            // while nothing is checked.
            list.setItemChecked(0, true);
            System.out.println("-- picked " + list.getItemAtPosition(0));
            picker.findViewById(R.id.btn_select_confirm).performClick();
            next = follow(app);
        }
        if (next == null) {
            // The latest toast text may be null when no toast was shown.
            System.out.println("-- still on " + screen.getClass().getSimpleName() + "; toast: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        print(next);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** The manifest's MAIN/LAUNCHER activity. */
    private static String launcher(Application app) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // resolveActivity returns null when no launcher activity is declared, so the manifest must
        // have one.
        return app.getPackageManager().resolveActivity(main, 0).activityInfo.name;
    }

    /**
     * Runs the main looper (at most 15 s) until an activity is started, then starts it; returns
     * null when nothing was started but a picker or a toast came up, or time ran out.
     */
    private static Activity follow(Application app) throws Exception {
        // The toast text at entry is the baseline; the comparison below is by reference, so a
        // different text object from a newer toast ends the wait.
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        // 1500 rounds with a 10 ms sleep each give the 15 s limit, plus the time spent idling the
        // looper.
        for (int i = 0; i < 1500; i++) {
            // idle runs the tasks posted to the main thread, and the sleep below gives background
            // work time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // The activity is built with the started intent, so its extras reach it.
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                // Idles again so work posted during setup has run before the caller prints the
                // screen.
                shadowOf(Looper.getMainLooper()).idle();
                return activity;
            }
            if (showing(R.id.lv_select_list) != null || ShadowToast.getTextOfLatestToast() != toast) {
                return null;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** A showing dialog holding a view with this id. */
    private static Dialog showing(int id) {
        // ShadowDialog also lists dialogs that were shown and later dismissed, hence the isShowing
        // check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** Prints the activity's visible texts, then those of its showing dialogs. */
    private static void print(Activity activity) {
        print("screen " + activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        // Dismissed dialogs stay in this list, so only those still showing are printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                print("dialog", dialog.getWindow().getDecorView());
            }
        }
    }

    private static void print(String title, View root) {
        System.out.println("== " + title);
        walk(root);
    }

    private static void walk(View view) {
        // Returning here also skips the children, so a hidden or off-screen container prints
        // nothing beneath it.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint, tagged as such, instead of its blank text.
            boolean hint = view instanceof EditText && text.getText().length() == 0;
            // The order matters: CompoundButton is a Button subclass, so it is tested before
            // Button, or check boxes would print as "button".
            String kind = hint ? "hint" : view instanceof EditText ? "edit" : view instanceof CompoundButton ? "check"
                    : view instanceof Button ? "button" : "text";
            CharSequence shown = hint ? text.getHint() : text.getText();
            // Views with no text and no hint print nothing.
            if (shown != null && shown.length() > 0) {
                System.out.println("   [" + kind + "] " + shown);
            }
        }
        // Children are walked depth-first in their index order, so texts print in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                walk(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
