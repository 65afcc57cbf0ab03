// Stand-in for the com.hjq.http library (not served by any registry here): request callbacks,
// all delivered on the main thread.
package com.hjq.http.listener;

import okhttp3.Call;

/**
 * 请求回调
 */
public interface OnHttpListener<T> {

    /** 请求开始 */
    default void onStart(Call call) {}

    /** 请求成功 */
    void onSucceed(T result);

    /** 请求失败 */
    void onFail(Exception e);

    /** 请求结束（成功或失败之后） */
    default void onEnd(Call call) {}
}
