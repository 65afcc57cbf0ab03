// Stand-in for the com.hjq.http library (not served by any registry here): entry point for requests.
package com.hjq.http;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.request.PostRequest;

/**
 * 网络请求入口
 */
public final class EasyHttp {

    private EasyHttp() {}

    /** POST 表单请求，结果只在 owner 未销毁时回调 */
    public static PostRequest post(LifecycleOwner owner) {
        return new PostRequest(owner);
    }
}
