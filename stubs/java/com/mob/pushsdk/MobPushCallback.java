// Stand-in for the MobPush library (not served by any registry here): an asynchronous answer.
package com.mob.pushsdk;

/**
 * 异步结果回调（在主线程）
 */
public interface MobPushCallback<T> {
    void onCallback(T data);
}
