// Stand-in for the com.hjq.toast library (not served by any registry here): the black rounded toast
// style.
package com.hjq.toast.style;

import android.content.Context;
import android.util.TypedValue;

/**
 * 黑色圆角样式
 */
public class ToastBlackStyle {

    private final Context mContext;

    public ToastBlackStyle(Context context) {
        mContext = context;
    }

    /** 圆角半径（像素），默认 5dp */
    public int getCornerRadius() {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                mContext.getResources().getDisplayMetrics());
    }
}
