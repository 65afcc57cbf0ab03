/*
 * Request for the api/Passport/AppLoginIn path carrying an orgid and rid. Each setter returns this
 * for chaining, and orgid is all lowercase here, unlike orgId elsewhere.
 */
package cn.caltanex.twjrgl.http.request;

import com.hjq.http.config.IRequestApi;

public final class AppLoginInApi implements IRequestApi {
    private String orgid;
    private String rid;

    public AppLoginInApi setOrgid(String orgid) {
        this.orgid = orgid;
        return this;
    }

    public AppLoginInApi setRid(String rid) {
        this.rid = rid;
        return this;
    }

    @Override
    public String getApi() {
        return "api/Passport/AppLoginIn";
    }
}
