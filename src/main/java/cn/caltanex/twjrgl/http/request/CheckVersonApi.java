package cn.caltanex.twjrgl.http.request;

import com.hjq.http.config.IRequestApi;

/**
 * Request with no values for the api/app/Update/Current path.
 */
public final class CheckVersonApi implements IRequestApi {
    @Override
    public String getApi() {
        return "api/app/Update/Current";
    }
}
