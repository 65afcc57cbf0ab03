/*
 * Request for the api/Passport/AppChangeOrg path, holding an organisation id, rid and refresh
 * token. Each setter returns this so the values can be chained. SecondLoginApi uses the same path
 * with the same three values.
 */
package cn.caltanex.twjrgl.http.request;

import com.hjq.http.config.IRequestApi;

public final class AppChangeOrgApi implements IRequestApi {
    private String orgId;
    private String rid;
    private String refresh_token;

    public AppChangeOrgApi setOrgId(String orgId) {
        this.orgId = orgId;
        return this;
    }

    public AppChangeOrgApi setRid(String rid) {
        this.rid = rid;
        return this;
    }

    public AppChangeOrgApi setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
        return this;
    }

    @Override
    public String getApi() {
        return "api/Passport/AppChangeOrg";
    }
}
