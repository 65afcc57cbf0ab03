// Stand-in for the com.hjq.http library (not served by any registry here): a callback that hands
// every call on to another listener (the page that made the request).
package com.hjq.http.listener;

import okhttp3.Call;

/**
 * 转发给宿主监听器的请求回调，一般以匿名子类使用，其类型参数决定结果类型
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class HttpCallback<T> implements OnHttpListener<T> {

    private final OnHttpListener mListener;

    public HttpCallback(OnHttpListener listener) {
        mListener = listener;
    }

    @Override
    public void onStart(Call call) {
        mListener.onStart(call);
    }

    @Override
    public void onSucceed(T result) {
        mListener.onSucceed(result);
    }

    @Override
    public void onFail(Exception e) {
        mListener.onFail(e);
    }

    @Override
    public void onEnd(Call call) {
        mListener.onEnd(call);
    }
}
