// Stand-in for the com.hjq.http library (not served by any registry here): a request's path.
package com.hjq.http.config;

/**
 * 请求接口：实现类的非空字段作为表单参数提交
 */
public interface IRequestApi {

    /** 相对于服务器地址的接口路径 */
    String getApi();
}
