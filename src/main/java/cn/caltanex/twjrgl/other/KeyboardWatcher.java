/*
 * Listens to global layouts of an activity's decor view and infers the soft keyboard state from
 * how much of the root view's height lies below the visible frame. Only changes between open and
 * closed reach the listener, and the state is tracked even while no listener is set.
 */
package cn.caltanex.twjrgl.other;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘监听：根据窗口可见区域的变化判断软键盘的弹出和收起
 */
public final class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View mDecorView;
    private SoftKeyboardStateListener mListener;
    /**
     * Starts false, so a first layout with the keyboard closed reports nothing.
     */
    private boolean mOpened;

    private KeyboardWatcher(Activity activity) {
        mDecorView = activity.getWindow().getDecorView();
        mDecorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public static KeyboardWatcher with(Activity activity) {
        return new KeyboardWatcher(activity);
    }

    public void setListener(SoftKeyboardStateListener listener) {
        mListener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mDecorView.getWindowVisibleDisplayFrame(visible);
        int rootHeight = mDecorView.getRootView().getHeight();
        // 窗口底部被遮住的高度；超过四分之一屏时视为软键盘（导航栏不会这么高）
        int keyboardHeight = rootHeight - visible.bottom;
        // E.g. with a 2000 px root, a visible bottom of 1200 leaves 800 > 500, so open; a bottom
        // of 1900 leaves 100, so closed.
        boolean opened = keyboardHeight > rootHeight / 4;
        // Layouts that keep the same state report nothing, so a height change while the keyboard
        // stays open is not reported.
        if (opened == mOpened) {
            return;
        }
        mOpened = opened;
        if (mListener == null) {
            return;
        }
        if (opened) {
            mListener.onSoftKeyboardOpened(keyboardHeight);
        } else {
            mListener.onSoftKeyboardClosed();
        }
    }

    public interface SoftKeyboardStateListener {

        /** 软键盘弹出，参数为其高度（像素） */
        void onSoftKeyboardOpened(int keyboardSize);

        /** 软键盘收起 */
        void onSoftKeyboardClosed();
    }
}
