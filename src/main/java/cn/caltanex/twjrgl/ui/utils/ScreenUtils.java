/*
 * Reads the display height and the status bar height in pixels from system resources, independent
 * of any activity or window.
 */
package cn.caltanex.twjrgl.ui.utils;

import android.content.res.Resources;

/**
 * 屏幕尺寸（像素）
 */
public final class ScreenUtils {

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** 状态栏高度，取不到时为 0 */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        // The status bar dimension is looked up by name; an id of 0 means it was not found.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
