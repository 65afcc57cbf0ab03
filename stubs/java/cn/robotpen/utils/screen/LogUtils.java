// Stand-in for the cn.robotpen utils library (not served by any registry here): logging over
// android.util.Log.
package cn.robotpen.utils.screen;

import android.util.Log;

/**
 * 日志工具
 */
public final class LogUtils {

    private LogUtils() {}

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
