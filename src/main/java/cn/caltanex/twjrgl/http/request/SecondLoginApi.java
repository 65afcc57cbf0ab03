/*
 * Request for the api/Passport/AppChangeOrg path, the same path as AppChangeOrgApi, holding orgId,
 * refresh_token and rid. Each setter returns this for chaining.
 */
package cn.caltanex.twjrgl.http.request;

import com.hjq.http.config.IRequestApi;

public final class SecondLoginApi implements IRequestApi {

    private String orgId;
    private String refresh_token;
    private String rid;

    public SecondLoginApi setOrgId(String orgId) {
        this.orgId = orgId;
        return this;
    }

    public SecondLoginApi setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
        return this;
    }

    public SecondLoginApi setRid(String rid) {
        this.rid = rid;
        return this;
    }

    @Override
    public String getApi() {
        return "api/Passport/AppChangeOrg";
    }
}
