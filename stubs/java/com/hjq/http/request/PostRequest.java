// Stand-in for the com.hjq.http library (not served by any registry here): a form POST over OkHttp,
// with retries, the global headers and callbacks on the main thread.
package com.hjq.http.request;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.EasyConfig;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.listener.OnHttpListener;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * POST 请求：api 对象的非空字段作为表单提交到 服务器地址 + api.getApi()
 */
public final class PostRequest {

    private static final String TAG = "EasyHttp";

    private final LifecycleOwner mOwner;
    private IRequestApi mApi;

    public PostRequest(LifecycleOwner owner) {
        mOwner = owner;
    }

    public PostRequest api(IRequestApi api) {
        mApi = api;
        return this;
    }

    /** 发起请求；结果类型取自回调（匿名子类）的父类类型参数 */
    @SuppressWarnings("unchecked")
    public void request(OnHttpListener<?> listener) {
        OnHttpListener<Object> callback = (OnHttpListener<Object>) listener;
        EasyConfig config = EasyConfig.getInstance();
        Type superType = listener.getClass().getGenericSuperclass();
        Type type = superType instanceof ParameterizedType
                ? ((ParameterizedType) superType).getActualTypeArguments()[0] : Object.class;
        Call call;
        try {
            call = config.getClient().newCall(createRequest(config));
        } catch (Exception e) {
            // 地址或参数有误：不发送，直接失败
            post(() -> callback.onFail(config.getHandler().requestFail(mOwner, e)));
            return;
        }
        post(() -> {
            callback.onStart(call);
            send(config, call, config.getRetryCount(), type, callback);
        });
    }

    private Request createRequest(EasyConfig config) throws IllegalAccessException {
        String url = config.getServer().getHost() + mApi.getApi();
        FormBody.Builder form = new FormBody.Builder();
        StringBuilder names = new StringBuilder();
        for (Field field : mApi.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            field.setAccessible(true);
            Object value = field.get(mApi);
            if (value != null) {
                form.add(field.getName(), String.valueOf(value));
                names.append(' ').append(field.getName());
            }
        }
        Request.Builder builder = new Request.Builder().url(url).post(form.build());
        for (Map.Entry<String, String> header : config.getHeaders().entrySet()) {
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        if (config.isLogEnabled()) {
            // 只打印参数名，不打印密码、令牌等取值
            Log.d(TAG, "POST " + url + " fields:" + names);
        }
        return builder.build();
    }

    private void send(EasyConfig config, Call call, int retries, Type type, OnHttpListener<Object> callback) {
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call c, IOException e) {
                if (retries > 0 && !c.isCanceled()) {
                    if (config.isLogEnabled()) {
                        Log.d(TAG, "retry " + c.request().url() + ": " + e);
                    }
                    send(config, c.clone(), retries - 1, type, callback);
                    return;
                }
                fail(config, c, e, callback);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (config.isLogEnabled()) {
                        Log.d(TAG, response.code() + " " + c.request().url());
                    }
                    Object result = config.getHandler().requestSucceed(mOwner, response, type);
                    post(() -> {
                        callback.onSucceed(result);
                        callback.onEnd(c);
                    });
                } catch (Exception e) {
                    fail(config, c, e, callback);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void fail(EasyConfig config, Call call, Exception e, OnHttpListener<Object> callback) {
        if (config.isLogEnabled()) {
            Log.e(TAG, "failed " + call.request().url() + ": " + e);
        }
        post(() -> {
            callback.onFail(config.getHandler().requestFail(mOwner, e));
            callback.onEnd(call);
        });
    }

    /** 在主线程执行；宿主已销毁时不再回调 */
    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // In this stub a destroyed owner only suppresses the callbacks, and the call itself
            // still runs to the end. The library instead binds requests to the owner's lifecycle
            // and cancels them on destroy.
            if (mOwner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                runnable.run();
            }
        });
    }
}
