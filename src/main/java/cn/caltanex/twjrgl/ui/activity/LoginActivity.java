/*
 * Signs a user in with a phone number and password, then either enters the home screen or asks the
 * user to pick an organisation. initView wires the inputs and asks MobPush for a registration id.
 * onClick checks the agreement box and the phone length before posting LoginApi. A successful
 * reply sets a token header in the global EasyHttp config. With exactly one organisation, the
 * tokens are committed to the "jame" preferences, the login is stored in AppApplication, the push
 * alias is set and HomeActivity opens. Otherwise a selection dialog sends the chosen organisation
 * to OrgLogin, which repeats those storing and navigation steps.
 */
package cn.caltanex.twjrgl.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.caltanex.twjrgl.R;
import cn.caltanex.twjrgl.aop.DebugLog;
import cn.caltanex.twjrgl.aop.SingleClick;
import cn.caltanex.twjrgl.app.AppActivity;
import cn.caltanex.twjrgl.app.AppApplication;
import cn.caltanex.twjrgl.helper.InputTextHelper;
import cn.caltanex.twjrgl.http.model.HttpData;
import cn.caltanex.twjrgl.http.request.AppLoginInApi;
import cn.caltanex.twjrgl.http.request.LoginApi;
import cn.caltanex.twjrgl.http.response.LoginBean;
import cn.caltanex.twjrgl.ui.dialog.SelectDialog;

import com.hjq.base.BaseDialog;
import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *    desc   : 登录界面
 */
public final class LoginActivity extends AppActivity {
    @DebugLog
    public static void start(Context context, String phone, String password) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("password", password);
        context.startActivity(intent);
    }

    private EditText mPhoneView;
    private EditText mPasswordView;
    private Button mCommitView;
    private TextView mServiceView;
    private TextView mPrivacyView;
    private CheckBox checkBox;
    /**
     * Push registration id from the MobPush callback in initView; it stays null until that
     * callback runs.
     */
    private String rid;
    /**
     * Organisations from the last successful login reply. The selection dialog maps a chosen
     * position back into this list, so the list must not change while the dialog is open.
     */
    List<LoginBean.OrgBean> orgBeans = new ArrayList<>();
    @Override
    protected int getLayoutId() {
        return R.layout.login_activity;
    }

    @Override
    protected void initView() {
        mPhoneView = findViewById(R.id.et_login_phone);
        mPasswordView = findViewById(R.id.et_login_password);
        mCommitView = findViewById(R.id.btn_login_commit);
        mServiceView = findViewById(R.id.textView1);
        mPrivacyView = findViewById(R.id.textView3);
        // setFlags replaces every paint flag with underline alone, which clears anti-aliasing;
        // that is why anti-aliasing is turned back on just after.
        mServiceView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mPrivacyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mServiceView.getPaint().setAntiAlias(true);
        mPrivacyView.getPaint().setAntiAlias(true);
        checkBox = findViewById(R.id.checkBox);
        setOnClickListener(mCommitView,mServiceView,mPrivacyView);

        // The id arrives through a callback, possibly after initView has returned.
        MobPush.getRegistrationId(new MobPushCallback() {
            @Override
            public void onCallback(Object o) {
                rid=o.toString();
            }
        });

        InputTextHelper.with(this)
                .addView(mPhoneView)
                .addView(mPasswordView)
                .setMain(mCommitView)
                .build();
    }

    @Override
    protected void initData() {
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        // Dispatch is by view id: the two underlined texts open the service and privacy agreements
        // in BrowserActivity, and the commit button starts login.
        if (view.getId() == R.id.textView1) {

            BrowserActivity.start(this,"http://app.example/home/agreement/service");

        }else if(view.getId() == R.id.textView3){
            BrowserActivity.start(this,"http://app.example/home/agreement/privacy");

        }else if (view.getId() == R.id.btn_login_commit) {
            // The agreement check comes first, so an unchecked box blocks login even when the
            // phone number is invalid.
            if (!checkBox.isChecked()){
                toast("请勾选同意用户协议与隐私协议");
                return;
            }
            if (view == mCommitView) {
                // Only the length is checked. Any 11-character input passes, such as
                // "12345678901", while 10 or 12 characters show the phone error and stop here.
                if (mPhoneView.getText().toString().length() != 11) {
                    toast(R.string.common_phone_input_error);
                    return;
                }

                // The progress dialog opened here is hidden in both branches of onSucceed and in
                // onFail.
                showDialog();
                // Opened before the request so that the success callback can write the tokens into
                // it.
                SharedPreferences sharedPreferences= getSharedPreferences("jame", Context.MODE_PRIVATE);
                // A stored token does not stop the request: a new login replaces it.
                    EasyHttp.post(this)
                            .api(new LoginApi().setPhone(mPhoneView.getText().toString())
                            .setPwd(mPasswordView.getText().toString())
                    .setRid(AppApplication.getInstance().getRid()))
                            .request(new HttpCallback<HttpData<LoginBean>>(this) {

                            @Override
                            public void onSucceed(HttpData<LoginBean> result) {

                                // Any result code other than 1 is a rejection, and the server
                                // message is shown; only 1 goes on.
                                if(result.getResult()!=1){
                                    hideDialog();
                                    toast(result.getMessage());

                                }else {
                                    hideDialog();
                                    orgBeans=result.getData().getOrgList();
                                    // The header goes into the global EasyHttp config before the
                                    // branch, so the organisation login sent from the dialog
                                    // already carries this token.
                                    EasyConfig.getInstance()
                                            .addHeader("token",result.getData().getToken());
                                    // Exactly one organisation logs in directly under that
                                    // organisation's id; every other count, including zero, goes
                                    // to the selection dialog.
                                    if(orgBeans.size()==1){
                                        AppApplication.getInstance().setHeaders(result.getData().getToken());
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putString("token",result.getData().getToken());
                                        editor.putString("refresh_token",result.getData().getRefresh_token());
                                        // commit writes synchronously, so both tokens are saved
                                        // before HomeActivity starts.
                                        editor.commit();
                                        // The organisation id is stored as a string on the login
                                        // bean before the bean is kept app-wide; for example, an
                                        // id of 7 becomes "7".
                                        result.getData().setOrgId(String.valueOf(orgBeans.get(0).getId()));
                                        AppApplication.getInstance().setLogin(result.getData());
                                        MobPush.setAlias(String.valueOf(result.getData().getUser_id()));
                                        // NEW_TASK with RESET_TASK_IF_NEEDED, followed by
                                        // finish(), keeps the login screen from staying under the
                                        // home screen; the reply's message travels as the
                                        // "shenfenFlg" extra.
                                        startActivity(new Intent(LoginActivity.this,HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED).putExtra("shenfenFlg",result.getData().getMessage()));
                                        finish();
                                    }else {
                                        // Names are added in orgBeans order, so a dialog position
                                        // is also an index into orgBeans.
                                        List<String> list=new ArrayList<String>();
                                        for (int i=0;i<orgBeans.size();i++){
                                            list.add(orgBeans.get(i).getName());
                                        }
                                        new SelectDialog.Builder(LoginActivity.this)
                                                .setTitle("请选择您的组织！")
                                                .setList(list)
                                                // 设置单选模式
                                                .setSingleSelect()
                                                // 设置默认选中条目
                                                .setSelect(0)
                                                // 设置监听器
                                                .setListener(new SelectDialog.OnListener<String>() {

                                                    // For example, picking the third name gives key 2,
                                                    // so the id of orgBeans.get(2) is sent to OrgLogin.
                                                    @Override
                                                    public void onSelected(BaseDialog dialog, HashMap<Integer, String> data) {
                                                       // 单选模式下只有一个选中条目，键为其位置
                                                       OrgLogin(String.valueOf(orgBeans.get(data.keySet().iterator().next()).getId()));
                                                    }

                                                    @Override
                                                    public void onCancel(BaseDialog dialog) {
                                                        // Cancelling leaves the user on this screen, with
                                                        // the token header from the first reply still set.
                                                        toast("取消了");
                                                    }
                                                })
                                                .show();
                                    }
                                }
                            }
                            @Override
                            public void onFail(Exception e) {
                                // Network or parse failures hide the progress dialog and show a
                                // generic failure toast.
                                hideDialog();
                                ToastUtils.show("登录失败");
                            }
                        });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Completes login for a chosen organisation. It posts AppLoginInApi with the organisation id
     * and the registration id. On result 1 it sets this token as the header, commits both tokens
     * to "jame", records orgId on the stored login, sets the push alias and opens HomeActivity.
     */
    final void OrgLogin(String orgId){
        SharedPreferences jame= getSharedPreferences("jame", Context.MODE_PRIVATE);
        EasyHttp.post(this)
                .api(new AppLoginInApi().setOrgid(orgId).setRid(AppApplication.getInstance().getRid()))
                .request(new HttpCallback<HttpData<LoginBean>>(LoginActivity.this) {

                    @Override
                    public void onSucceed(HttpData<LoginBean> result) {
                        // Result codes other than 1 show the server message and stop before any
                        // token is saved.
                        if(result.getResult()!=1){
                            toast(result.getMessage());
                            return;
                        }
                        // The header is set again, now with the token issued for the chosen
                        // organisation.
                        EasyConfig.getInstance()
                                .addHeader("token",result.getData().getToken());
                        AppApplication.getInstance().setHeaders(result.getData().getToken());
                        SharedPreferences.Editor editor = jame.edit();
                        editor.putString("token",result.getData().getToken());
                        editor.putString("refresh_token",result.getData().getRefresh_token());
                        editor.commit();
                        // orgId is the id picked in the dialog, not a value read from this reply.
                        result.getData().setOrgId(orgId);
                        AppApplication.getInstance().setLogin(result.getData());
                        MobPush.setAlias(String.valueOf(result.getData().getUser_id()));
                        startActivity(new Intent(LoginActivity.this,HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED).putExtra("shenfenFlg",result.getData().getMessage()));
                        finish();
                    }
                    @Override
                    public void onFail(Exception e) {
                        hideDialog();
                        ToastUtils.show("登录失败");
                    }
                });
    }

    @Override
    public boolean isSwipeEnable() {
        // 禁用滑动返回
        return false;
    }
}
