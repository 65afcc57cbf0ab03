// Stand-in for the MobPush library (not served by any registry here): reads a push payload back from
// the intent that an opened notification started.
package com.mob.pushsdk;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 推送工具
 */
public final class MobPushUtils {

    private MobPushUtils() {}

    /**
     * 通知点开后的负载：[0] 消息信息（如 {"id":..}），[1] 附加字段；没有负载时返回 null
     */
    public static JSONArray parseSchemePluginPushIntent(Intent intent) {
        String payload = intent == null ? null : intent.getStringExtra(MobPush.EXTRA_PAYLOAD);
        if (payload == null) {
            return null;
        }
        try {
            return new JSONArray(payload);
        } catch (JSONException e) {
            return null;
        }
    }
}
