// Stand-in for the MobPush library (not served by any registry here): a notification message.
package com.mob.pushsdk;

import java.util.HashMap;

/**
 * 通知消息
 */
public class MobPushNotifyMessage {

    private final HashMap<String, String> mExtras;

    public MobPushNotifyMessage(HashMap<String, String> extras) {
        mExtras = extras;
    }

    public HashMap<String, String> getExtrasMap() {
        return mExtras;
    }
}
