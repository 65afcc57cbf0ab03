// Stand-in for the com.hjq.toast library (not served by any registry here): shows toasts through
// android.widget.Toast from any thread.
package com.hjq.toast;

import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.hjq.toast.style.ToastBlackStyle;

/**
 * 吐司工具类
 */
public final class ToastUtils {

    private static Application sApplication;
    private static ToastBlackStyle sStyle;
    private static ToastInterceptor sInterceptor = new ToastInterceptor();

    private ToastUtils() {}

    public static void init(Application application) {
        init(application, null);
    }

    /** style 不为空时，Toast 的视图换成该样式的黑色圆角背景 */
    public static void init(Application application, ToastBlackStyle style) {
        sApplication = application;
        sStyle = style;
    }

    public static void setToastInterceptor(ToastInterceptor interceptor) {
        sInterceptor = interceptor;
    }

    public static void show(int id) {
        show(sApplication.getResources().getText(id));
    }

    public static void show(CharSequence text) {
        Runnable runnable = () -> {
            Toast toast = Toast.makeText(sApplication, text, Toast.LENGTH_SHORT);
            if (sInterceptor.intercept(toast, text)) {
                return;
            }
            // A text toast has no view on apps targeting Android 11 or later, so this stub then
            // skips the style, which the library applies through its own toast view.
            if (sStyle != null && toast.getView() != null) {
                GradientDrawable background = new GradientDrawable();
                background.setColor(0xEE000000);
                background.setCornerRadius(sStyle.getCornerRadius());
                toast.getView().setBackground(background);
            }
            toast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
