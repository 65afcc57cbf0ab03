/*
 * Reports whether this call comes within 1500 ms of the previous one anywhere in the process,
 * timed with uptime.
 */
package cn.caltanex.twjrgl.helper;

import android.os.SystemClock;

/**
 * 双击判断（如再按一次退出）
 */
public final class DoubleClickHelper {

    private static final long INTERVAL = 1500;

    /** 上一次调用的时间，0 表示还没有调用过 */
    private static long sLastTime;

    /** 距上一次调用不到 1500 毫秒时返回 true */
    public static boolean isOnDoubleClick() {
        long now = SystemClock.uptimeMillis();
        long elapsed = now - sLastTime;
        // 0 marks the first call; e.g. calls at 1000 and 2200 ms give 1200 < 1500, so true.
        boolean doubleClick = sLastTime != 0 && elapsed >= 0 && elapsed < INTERVAL;
        sLastTime = now;
        return doubleClick;
    }
}
