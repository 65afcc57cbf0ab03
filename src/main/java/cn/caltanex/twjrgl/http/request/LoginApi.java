/*
 * Request for the api/Passport/AppLogin path carrying phone, password and rid. Each setter returns
 * this, so the three values can be set in one chained expression before sending.
 */
package cn.caltanex.twjrgl.http.request;

import com.hjq.http.config.IRequestApi;

public final class LoginApi implements IRequestApi {

    //用户登录手机号
    private String phone;
    //用户登录密码
    private String pwd;

    private String rid;

    public LoginApi setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public LoginApi setPwd(String pwd) {
        this.pwd = pwd;
        return this;
    }

    public LoginApi setRid(String rid) {
        this.rid = rid;
        return this;
    }

    @Override
    public String getApi() {
        return "api/Passport/AppLogin";
    }
}
