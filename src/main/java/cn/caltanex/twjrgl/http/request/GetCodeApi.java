/*
 * Request for the code/get path carrying one phone value. setPhone returns this for chaining.
 */
package cn.caltanex.twjrgl.http.request;

import com.hjq.http.config.IRequestApi;

public final class GetCodeApi implements IRequestApi {
    private String phone;

    public GetCodeApi setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    @Override
    public String getApi() {
        return "code/get";
    }
}
