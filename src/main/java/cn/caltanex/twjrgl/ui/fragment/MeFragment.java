/*
 * Shows the profile menu, with each button opening its own activity, except the dialog button,
 * which opens an InputDialog and posts the entered text as a CollectionEvent. initView registers
 * the buttons with this fragment as their click handler, and onClick dispatches on the view id.
 */
package cn.caltanex.twjrgl.ui.fragment;

import android.view.View;

import cn.caltanex.twjrgl.R;
import cn.caltanex.twjrgl.aop.SingleClick;
import cn.caltanex.twjrgl.common.MyFragment;
import cn.caltanex.twjrgl.ui.activity.AboutActivity;
import cn.caltanex.twjrgl.ui.activity.HomeActivity;
import cn.caltanex.twjrgl.ui.activity.LoginActivity;
import cn.caltanex.twjrgl.ui.activity.PasswordResetActivity;
import cn.caltanex.twjrgl.ui.activity.PersonalDataActivity;
import cn.caltanex.twjrgl.ui.activity.PhoneResetActivity;
import cn.caltanex.twjrgl.ui.activity.SettingActivity;
import cn.caltanex.twjrgl.ui.activity.VideoConferenceActivity;
import cn.caltanex.twjrgl.ui.dialog.InputDialog;
import cn.caltanex.twjrgl.ui.event.CollectionEvent;

import com.hjq.base.BaseDialog;

import org.greenrobot.eventbus.EventBus;

public final class MeFragment extends MyFragment<HomeActivity> {

    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.me_fragment;
    }

    @Override
    protected void initView() {
        // Only the ids listed here are routed to onClick; a button in the layout that is missing
        // from this list gets no handler.
        setOnClickListener(R.id.btn_me_dialog,
                R.id.btn_me_login,
                R.id.btn_me_reset,
                R.id.btn_me_change,
                R.id.btn_me_personal,
                R.id.btn_message_setting,R.id.btn_me_about,R.id.btn_me_browser,R.id.btn_me_shipinhuiyi);
    }

    @Override
    protected void initData() {
    }

    @SingleClick
    @Override
    public void onClick(View v) {

        // A switch on resource ids compiles only because R ids are final constants in an
        // application module; in a library module they are not final.
        switch (v.getId()) {
            case R.id.btn_me_dialog:
                new InputDialog.Builder(getAttachActivity())
                        .setTitle("\u586b\u5199\u65b0\u7684\u9996\u9875\u5730\u5740")
                        .setContent("")
                        .setHint("")
                        .setConfirm(getString(R.string.common_confirm))
                        .setCancel(getString(R.string.common_cancel))
                        .setListener(new InputDialog.OnListener() {

                            @Override
                            public void onConfirm(BaseDialog dialog, String content) {
                                // The text is posted as entered, including an empty string,
                                // because the dialog starts empty and nothing here checks the
                                // value; CollectionEvent subscribers decide how to use it.
                                EventBus.getDefault().post(new CollectionEvent(content));
                            }

                            @Override
                            public void onCancel(BaseDialog dialog) {
                            }
                        })
                        .show();
                break;
            case R.id.btn_me_login:
                startActivity(LoginActivity.class);
                break;
            case R.id.btn_me_reset:
                startActivity(PasswordResetActivity.class);
                break;
            case R.id.btn_me_change:
                startActivity(PhoneResetActivity.class);
                break;
            case R.id.btn_me_personal:
                startActivity(PersonalDataActivity.class);
                break;
            case R.id.btn_message_setting:
                startActivity(SettingActivity.class);
                break;
            case R.id.btn_me_about:
                startActivity(AboutActivity.class);
                break;
            case R.id.btn_me_shipinhuiyi:
                startActivity(VideoConferenceActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isStatusBarEnabled() {
        // Inverts the MyFragment default, in the same way as HomeFragmentNew.
        return !super.isStatusBarEnabled();
    }

}
