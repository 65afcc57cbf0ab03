/*
 * Starts an activity from the topmost tracked activity, or from the application with a new-task
 * flag when no activity is tracked.
 */
package cn.caltanex.twjrgl.ui.utils;

import android.app.Activity;
import android.content.Intent;

import cn.caltanex.twjrgl.helper.ActivityStackManager;

/**
 * 界面跳转工具
 */
public final class ActivityUtils {

    /**
     * 从最上层的界面启动；没有界面时从 Application 以新任务启动
     */
    public static void startActivity(Intent intent) {
        Activity activity = ActivityStackManager.getInstance().getTopActivity();
        if (activity != null) {
            activity.startActivity(intent);
            return;
        }
        // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity; the flag is
        // added to the caller's own intent object.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityStackManager.getInstance().getApplication().startActivity(intent);
    }
}
