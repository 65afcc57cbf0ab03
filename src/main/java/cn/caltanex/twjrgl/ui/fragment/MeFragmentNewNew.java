/*
 * Builds the "me" tab of HomeActivity from the app-wide login bean: avatar, name, ID, and rows for
 * about, version, sign-out, exit and organization switching. The organization row is visible only
 * when the login bean lists at least two organizations. Sign-out blanks the tokens kept in the
 * "jame" preferences, closes the host activity and opens LoginActivity. Switching shows the
 * organization names in a single-choice dialog, then OrgLogin posts AppChangeOrgApi with the
 * chosen ID. On success, OrgLogin installs the new token in the HTTP headers and preferences,
 * replaces the app's login bean, and broadcasts an OrgChangeEvent.
 */
package cn.caltanex.twjrgl.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import cn.caltanex.twjrgl.R;
import cn.caltanex.twjrgl.aop.SingleClick;
import cn.caltanex.twjrgl.app.AppApplication;
import cn.caltanex.twjrgl.common.MyFragment;
import cn.caltanex.twjrgl.helper.ActivityStackManager;
import cn.caltanex.twjrgl.http.glide.GlideApp;
import cn.caltanex.twjrgl.http.model.HttpData;
import cn.caltanex.twjrgl.http.request.AppChangeOrgApi;
import cn.caltanex.twjrgl.http.response.LoginBean;
import cn.caltanex.twjrgl.ui.activity.AboutActivity;
import cn.caltanex.twjrgl.ui.activity.HomeActivity;
import cn.caltanex.twjrgl.ui.activity.LoginActivity;
import cn.caltanex.twjrgl.ui.dialog.MessageDialog;
import cn.caltanex.twjrgl.ui.dialog.SelectDialog;
import cn.caltanex.twjrgl.ui.event.OrgChangeEvent;

import com.hjq.base.BaseDialog;
import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 *desc   : 我的fragment
 *
 */
public final class MeFragmentNewNew extends MyFragment<HomeActivity> {

    /**
     * Field names do not match the layout IDs they are bound to in initView (e.g. frag_my_llAbout
     * is frag_my_llAllOrder), so the layout must be read through those lookups.
     */
    private AppCompatImageView frag_my_rivIcon2;
    private TextView frag_my_tvUserName2;
    private TextView frag_my_tvUserId;
    private LinearLayout frag_my_llAbout;
    private LinearLayout frag_my_llVersion;
    private LinearLayout frag_my_llLogout;
    private String mProvince = "辽宁省";
    private String mCity = "朝阳市";
    private String mArea = "双塔区";
    private LinearLayout frag_my_qiehuan;
    private LinearLayout frag_my_llExit;

    public static MeFragmentNewNew newInstance() {
        return new MeFragmentNewNew();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wode;
    }

    @Override
    protected void initView() {
        // Turns off dark status bar text, so the status bar icons and text are light on this page.
        getStatusBarConfig().statusBarDarkFont(false);
        frag_my_rivIcon2 = findViewById(R.id.frag_my_rivIcon2);
        frag_my_tvUserName2 = findViewById(R.id.frag_my_tvUserName2);
        frag_my_tvUserId = findViewById(R.id.frag_my_tvUserLevel2);
        frag_my_llAbout = findViewById(R.id.frag_my_llAllOrder);
        frag_my_llVersion = findViewById(R.id.frag_my_llIngOrder);
        frag_my_llLogout = findViewById(R.id.frag_my_llCollection);
        frag_my_qiehuan = findViewById(R.id.frag_my_qiehuan);
        frag_my_llExit = findViewById(R.id.shouhuodizhi);

        // getOrgList must be non-null here; with zero or one organization the row is hidden but
        // INVISIBLE still keeps its space in the layout.
        if (AppApplication.getInstance().getLoginBean().getOrgList().size() < 2){
            frag_my_qiehuan.setVisibility(View.INVISIBLE);
        }else {
            frag_my_qiehuan.setVisibility(View.VISIBLE);
        }

        setOnClickListener(frag_my_llAbout, frag_my_llVersion, frag_my_llLogout,frag_my_llExit,frag_my_qiehuan);
    }

    @Override
    protected void initData() {

        GlideApp.with(getActivity())
                .load(R.drawable.ic_minetouxiang)
                .placeholder(R.drawable.ic_minetouxiang)
                .error(R.drawable.ic_minetouxiang)
                .circleCrop()
                .into(frag_my_rivIcon2);
        frag_my_tvUserName2.setText(AppApplication.getInstance().getLoginBean().getName());

        // Prefixes the numeric user ID with a full-width colon label, e.g. ID 42 shows as "ID：42".
        frag_my_tvUserId.setText("ID：" + AppApplication.getInstance().getLoginBean().getUser_id());

    }

    @SingleClick
    @Override
    public void onClick(View v) {
        if (v == frag_my_llAbout) {
            //关于

            startActivity(AboutActivity.class);

        } else if (v == frag_my_llVersion) {

            // A fixed message with no version check; both buttons just dismiss the dialog.
            new MessageDialog.Builder(getContext())
                    // 标题可以不用填写
                    .setTitle("版本更新")
                    // 内容必须要填写
                    .setMessage("您已经是最新版本了哦！")
                    // 确定按钮文本
                    .setConfirm(getString(R.string.common_confirm))
                    // 设置取消按钮文本
                    .setCancel(getString(R.string.common_cancel))
                    .setListener(new MessageDialog.OnListener() {

                        @Override
                        public void onConfirm(BaseDialog dialog) {

                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {

                        }
                    })
                    .show();

        } else if (v == frag_my_llLogout) {

            // Logs out through AppApplication before and after the stored tokens are cleared.
            AppApplication.getInstance().setLoginOut(getAttachActivity());

            // Keys are overwritten with empty strings rather than removed, and commit writes
            // synchronously before the activity closes.
            SharedPreferences jame = getAttachActivity().getSharedPreferences("jame", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = jame.edit();
            editor.putString("token", "");
            editor.putString("refresh_token", "");
            editor.putString("url", "");
            editor.commit();

            AppApplication.getInstance().setLoginOut(getAttachActivity());
            toast("注销成功！");
            // The host activity is finished and LoginActivity is started, so the user returns to
            // the login screen rather than to HomeActivity.
            getActivity().finish();
            startActivity(LoginActivity.class);


        } else if (v == frag_my_llExit) {
            //退出应用
            ActivityStackManager.getInstance().finishAllActivities();
        }else if (v == frag_my_qiehuan){
            // 切换组织
            List<LoginBean.OrgBean> orgBeans = AppApplication.getInstance().getLoginBean().getOrgList();
            // Names are added in orgBeans order, so a position in the dialog is also an index into
            // orgBeans.
            List<String> list = new ArrayList<>();
            for (int i = 0; i < orgBeans.size(); i++) {
                list.add(orgBeans.get(i).getName());
            }
            // Single-select mode with item 0 preselected, so confirming without touching anything
            // picks the first organization.
            new SelectDialog.Builder(getAttachActivity())
                    .setTitle("请选择您的组织！")
                    .setList(list)
                    // 设置单选模式
                    .setSingleSelect()
                    // 设置默认选中条目
                    .setSelect(0)
                    .setListener(new SelectDialog.OnListener<String>() {

                        @Override
                        public void onSelected(BaseDialog dialog, HashMap<Integer, String> data) {

                            // 单选时只有一个条目，键为选中的位置
                            OrgLogin(String.valueOf(orgBeans.get(data.keySet().iterator().next()).getId()));
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {

                        }
                    })
                    .show();
        }

    }

    /**
     * Requests a token for another organization using the current refresh token and the app's rid,
     * and on success makes the response the new login state.
     */
    final void OrgLogin(String orgId) {
        // Fetched before the request so the callback can write the new tokens to the same
        // preference file.
        SharedPreferences jame = getAttachActivity().getSharedPreferences("jame", Context.MODE_PRIVATE);
        EasyHttp.post(this)
                .api(new AppChangeOrgApi()
                        .setOrgId(orgId)
                        .setRid(AppApplication.getInstance().getRid())
                        .setRefresh_token(AppApplication.getInstance().getLoginBean().getRefresh_token()))
                .request(new HttpCallback<HttpData<LoginBean>>(this) {
                    @Override
                    public void onSucceed(HttpData<LoginBean> data) {
                        // Any result other than 1 shows the server's message and leaves the tokens
                        // and login bean unchanged.
                        if (data.getResult() != 1) {
                            ToastUtils.show(data.getMessage());
                            return;
                        }
                        // The new token goes into the shared EasyHttp headers and the app's own
                        // headers, so requests after this one carry it.
                        EasyConfig.getInstance().addHeader("token", data.getData().getToken());
                        AppApplication.getInstance().setHeaders(data.getData().getToken());

                        SharedPreferences.Editor editor = jame.edit();
                        editor.putString("token", data.getData().getToken());
                        editor.putString("refresh_token", data.getData().getRefresh_token());
                        editor.commit();
                        // The chosen org ID is stamped onto the returned bean before it becomes
                        // the app's login.
                        data.getData().setOrgId(orgId);
                        AppApplication.getInstance().setLogin(data.getData());

                        // Writes the response message into the host intent, so later reads of that
                        // intent's "shenfenFlg" extra see the new organization's value.
                        getAttachActivity().getIntent().putExtra("shenfenFlg", data.getData().getMessage());

                        // Subscribers to OrgChangeEvent receive the same message as the intent
                        // extra.
                        EventBus.getDefault().post(new OrgChangeEvent(data.getData().getMessage()));

                    }

                    @Override
                    public void onFail(Exception e) {
                        // On failure the loading dialog is hidden and a fixed login-failed toast
                        // is shown; the stored state stays as it was.
                        hideDialog();
                        ToastUtils.show("登录失败");
                    }
                });
    }
    /**
     * Returns the opposite of the base class's setting for this fragment.
     */
    @Override
    public boolean isStatusBarEnabled() {
        // 使用沉浸式状态栏
        return !super.isStatusBarEnabled();
    }
}
