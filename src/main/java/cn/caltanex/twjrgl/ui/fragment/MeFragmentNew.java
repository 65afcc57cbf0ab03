/*
 * Shows the signed-in user's personal data page inside HomeActivity. initView binds the layout's
 * views and registers this fragment as their click listener, and initData and onClick both rely on
 * the fields it assigns. initData fills in a circular placeholder avatar, a fixed address text,
 * and the user ID and name from AppApplication's login bean. onClick routes each tap by comparing
 * the tapped view with those fields. The name and address dialogs change only the displayed text
 * and the mProvince/mCity/mArea fields, and the home-address dialog publishes what was typed as a
 * CollectionEvent on the default EventBus.
 */
package cn.caltanex.twjrgl.ui.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;

import cn.caltanex.twjrgl.R;
import cn.caltanex.twjrgl.aop.SingleClick;
import cn.caltanex.twjrgl.app.AppApplication;
import cn.caltanex.twjrgl.common.MyFragment;
import cn.caltanex.twjrgl.helper.ActivityStackManager;
import cn.caltanex.twjrgl.http.glide.GlideApp;
import cn.caltanex.twjrgl.ui.activity.HomeActivity;
import cn.caltanex.twjrgl.ui.activity.MeetActivity;
import cn.caltanex.twjrgl.ui.activity.PersonalDataActivity;
import cn.caltanex.twjrgl.ui.dialog.AddressDialog;
import cn.caltanex.twjrgl.ui.dialog.InputDialog;
import cn.caltanex.twjrgl.ui.event.CollectionEvent;

import com.hjq.base.BaseDialog;
import com.hjq.widget.layout.SettingBar;

import org.greenrobot.eventbus.EventBus;

/**
 *    desc   : 个人信息界面
 */
public final class MeFragmentNew extends MyFragment<HomeActivity> {
    /**
     * View references are null until initView runs, so initData and onClick must not be reached
     * before it.
     */
    private ViewGroup mAvatarLayout;
    private ImageView mAvatarView;

    private SettingBar mIDView;
    private SettingBar mNameView;
    private SettingBar mAddressView;
    private AppCompatButton btn_logout;
    private AppCompatButton btn_zhuxiao;

    private String mAvatarUrl;
    /**
     * Defaults that seed the address dialog's starting province and city; a confirmed selection
     * replaces all three.
     */
    private String mProvince = "辽宁省";
    private String mCity = "朝阳市";
    private String mArea = "双塔区";
    private AppCompatButton btn_me_dialog;

    public static MeFragmentNew newInstance() {
        return new MeFragmentNew();
    }

    @Override
    protected int getLayoutId() {
        // Reuses the personal data activity's layout, so every ID looked up in initView must exist
        // in that file.
        return R.layout.personal_data_activity;
    }

    @Override
    protected void initView() {
        mAvatarLayout = findViewById(R.id.fl_person_data_avatar);
        btn_me_dialog = findViewById(R.id.btn_me_dialog);
        mAvatarView = findViewById(R.id.iv_person_data_avatar);
        mIDView = findViewById(R.id.sb_person_data_id);
        mNameView = findViewById(R.id.sb_person_data_name);
        mAddressView = findViewById(R.id.sb_person_data_address);
        btn_logout = findViewById(R.id.btn_logout);
        btn_zhuxiao = findViewById(R.id.btn_zhuxiao);
        // One listener covers all seven views, and onClick tells them apart by reference; mIDView
        // is left out, so tapping the ID row does nothing.
        setOnClickListener(mAvatarLayout, mAvatarView, mNameView, mAddressView,btn_logout,btn_me_dialog,btn_zhuxiao);
    }

    @Override
    protected void initData() {
        // The placeholder drawable is used as the image source, placeholder and error image, so
        // the avatar is always that icon, cropped to a circle.
        GlideApp.with(getActivity())
                .load(R.drawable.avatar_placeholder_ic)
                .placeholder(R.drawable.avatar_placeholder_ic)
                .error(R.drawable.avatar_placeholder_ic)
                .circleCrop()
                .into(mAvatarView);

        mAddressView.setRightText("朝阳市");
        // Concatenating with an empty string turns the user ID into text whatever its declared
        // type.
        mIDView.setRightText(AppApplication.getInstance().getLoginBean().getUser_id()+"");
        mNameView.setRightText(AppApplication.getInstance().getLoginBean().getName());
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        // Branches compare object identity, so a view not assigned in initView never matches any
        // branch.
        if (view == mAvatarLayout) {
            startActivity(PersonalDataActivity.class);

        } else if (view == mNameView) {
            new InputDialog.Builder(getAttachActivity())
                    // 标题可以不用填写
                    .setTitle(getString(R.string.personal_data_name_hint))
                    // 内容必须要填写
                    .setContent(mNameView.getRightText())
                    .setListener((dialog, content) -> {
                        // The row is rewritten only when the confirmed text differs from what is
                        // shown; nothing is saved or sent.
                        if (!mNameView.getRightText().equals(content)) {
                            mNameView.setRightText(content);
                        }
                    })
                    .show();

        } else if (view == mAddressView) {
            new AddressDialog.Builder(getAttachActivity())
                    .setProvince(mProvince)
                    .setCity(mCity)
                    .setListener(new AddressDialog.OnListener() {

                        @Override
                        public void onSelected(BaseDialog dialog, String province, String city, String district) {
                            // The three parts are joined with no separator, e.g. "辽宁省" + "朝阳市" +
                            // "双塔区" gives "辽宁省朝阳市双塔区".
                            String address = province + city + district;
                            // initData shows only the city, so the first confirmed selection never
                            // equals the row text and always updates it.
                            if (!mAddressView.getRightText().equals(address)) {
                                mProvince = province;
                                mCity = city;
                                mArea = district;
                                mAddressView.setRightText(address);
                            }
                        }

                    })
                    .show();

        }else if (view == btn_logout) {
            //退出登录
            ActivityStackManager.getInstance().finishAllActivities();
        }else if (view == btn_me_dialog) {
            //填写新的首页地址
            new InputDialog.Builder(getAttachActivity())
                    // 标题可以不用填写
                    .setTitle("填写新的首页地址")
                    // 内容必须要填写
                    .setContent("")
                    // 提示必须要填写
                    .setHint("")
                    // 确定按钮文本
                    .setConfirm(getString(R.string.common_confirm))
                    // 设置取消按钮文本
                    .setCancel(getString(R.string.common_cancel))
                    .setListener(new InputDialog.OnListener() {

                        @Override
                        public void onConfirm(BaseDialog dialog, String content) {
                            // Subscribers to CollectionEvent receive the typed text as is,
                            // including an empty string if nothing was typed.
                            EventBus.getDefault().post(new CollectionEvent(content));
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {

                        }

                    })
                    .show();
        }else if (view == btn_zhuxiao) {
            //注销账号
            startActivity(MeetActivity.class);
        }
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
