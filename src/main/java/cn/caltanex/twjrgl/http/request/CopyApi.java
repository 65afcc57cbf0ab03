package cn.caltanex.twjrgl.http.request;

import com.hjq.http.config.IRequestApi;

/**
 * Request with no values for the /test/test/TestRedis path.
 */
public final class CopyApi implements IRequestApi {
    @Override
    public String getApi() {
        return "/test/test/TestRedis";
    }
}
