// Stand-in for the MobSDK library (a push service, not served by any registry here): keeps the
// application context for the push stand-in.
package com.mob;

import android.content.Context;

/**
 * Mob 初始化
 */
public final class MobSDK {

    private static Context sContext;

    private MobSDK() {}

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }
}
