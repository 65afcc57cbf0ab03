/*
 * Static helpers that set up an existing dialog's window: its size and background, its enter and
 * exit animation style, and its gravity. Each one fetches the window from the dialog, so the
 * dialog must already have one.
 */
package cn.caltanex.twjrgl.ui.dialog;

import android.app.Dialog;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import cn.caltanex.twjrgl.R;
import cn.caltanex.twjrgl.ui.utils.ScreenUtils;

public class DialogUtils {

    /**
     * Makes the window full width and as tall as its content, clears the decor view's padding so
     * content reaches the screen edges, and makes the background transparent so only the layout's
     * own drawing shows.
     */
    public static void setWindowPublic(Dialog dialog) {
        Window window = dialog.getWindow();
        ScreenUtils.getScreenHeight();
        ScreenUtils.getStatusBarHeight();
        window.setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        window.getDecorView().setPadding(0, 0, 0, 0);

        window.setBackgroundDrawableResource(R.color.transparent);
    }

    /**
     * Each animation setter replaces the window's animation style, so whichever one is called last
     * takes effect.
     */
    public static void setWindowAnimationsTop(Dialog dialog) {
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation);
    }

    public static void setWindowAnimationsBottomCenter(Dialog dialog) {
        dialog.getWindow().setWindowAnimations(
                R.style.dialogWindowAnimBottomToTop);
    }

    public static void setWindowAnimationsCenter(Dialog dialog) {
        dialog.getWindow().setWindowAnimations(
                R.style.dialogWindowAnimCenter);
    }

    public static void setWindowAnimationsBottom(Dialog dialog) {
        dialog.getWindow().setWindowAnimations(R.style.dialog_updown);
    }

    /**
     * gravity is a Gravity constant, or several OR-ed together.
     */
    public static void setGravity(Dialog dialog, int gravity) {
        dialog.getWindow().setGravity(gravity);
    }

}
