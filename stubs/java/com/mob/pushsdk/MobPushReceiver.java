// Stand-in for the MobPush library (not served by any registry here): receives pushed messages and
// alias/tag results.
package com.mob.pushsdk;

import android.content.Context;

/**
 * 推送接收器（回调在主线程）
 */
public interface MobPushReceiver {

    /** 自定义消息（透传） */
    void onCustomMessageReceive(Context context, MobPushCustomMessage message);

    /** 通知消息 */
    void onNotifyMessageReceive(Context context, MobPushNotifyMessage message);

    /** 通知被点开 */
    void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage message);

    /** 标签操作结果 */
    void onTagsCallback(Context context, String[] tags, int operation, int errorCode);

    /** 别名操作结果：operation 0 = 设置，1 = 删除 */
    void onAliasCallback(Context context, String alias, int operation, int errorCode);
}
