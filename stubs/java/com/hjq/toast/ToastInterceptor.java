// Stand-in for the com.hjq.toast library (not served by any registry here): decides whether a toast
// is blocked.
package com.hjq.toast;

import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toast 拦截器：默认拦截空文本
 */
public class ToastInterceptor {

    /** 返回 true 表示拦截（不显示） */
    public boolean intercept(Toast toast, CharSequence text) {
        return TextUtils.isEmpty(text);
    }
}
