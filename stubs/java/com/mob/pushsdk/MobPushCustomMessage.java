// Stand-in for the MobPush library (not served by any registry here): a custom (pass-through) message.
package com.mob.pushsdk;

import java.util.HashMap;

/**
 * 自定义消息
 */
public class MobPushCustomMessage {

    private final HashMap<String, String> mExtras;

    public MobPushCustomMessage(HashMap<String, String> extras) {
        mExtras = extras;
    }

    public HashMap<String, String> getExtrasMap() {
        return mExtras;
    }
}
