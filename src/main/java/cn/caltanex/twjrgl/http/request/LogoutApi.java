/*
 * Request with no values for the user/logout path.
 */
package cn.caltanex.twjrgl.http.request;

import com.hjq.http.config.IRequestApi;

public final class LogoutApi implements IRequestApi {
    @Override
    public String getApi() {
        return "user/logout";
    }
}
