/*
 * Supplies the request library's host by reading AppConfig.getServer on every call, so a changed
 * setting takes effect on the next request.
 */
package cn.caltanex.twjrgl.http.server;

import cn.caltanex.twjrgl.other.AppConfig;

import com.hjq.http.config.IRequestServer;

/**
 * 正式服务器：地址取自设置，每次请求时读取
 */
public class ReleaseServer implements IRequestServer {

    @Override
    public String getHost() {
        return AppConfig.getServer();
    }
}
