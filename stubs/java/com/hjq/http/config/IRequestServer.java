// Stand-in for the com.hjq.http library (not served by any registry here): the server address.
package com.hjq.http.config;

/**
 * 服务器配置
 */
public interface IRequestServer {

    /** 以 "/" 结尾的基础地址，例如 http://127.0.0.1:8080/ */
    String getHost();
}
