// Stand-in for the com.hjq.http library (not served by any registry here): turns responses and
// failures into what the callbacks receive.
package com.hjq.http.config;

import androidx.lifecycle.LifecycleOwner;

import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * 请求处理策略
 */
public interface IRequestHandler {

    /** 把响应转换成 type 类型的结果（在网络线程中调用） */
    Object requestSucceed(LifecycleOwner owner, Response response, Type type) throws Exception;

    /** 把请求中的异常转换成交给 onFail 的异常 */
    Exception requestFail(LifecycleOwner owner, Exception e);
}
