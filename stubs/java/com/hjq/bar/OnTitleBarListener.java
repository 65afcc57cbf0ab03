// Stand-in for the com.hjq.bar library (not served by any registry here): title bar clicks.
package com.hjq.bar;

import android.view.View;

/**
 * 标题栏点击监听
 */
public interface OnTitleBarListener {

    default void onLeftClick(View v) {}

    default void onTitleClick(View v) {}

    default void onRightClick(View v) {}
}
