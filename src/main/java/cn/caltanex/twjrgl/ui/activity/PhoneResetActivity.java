/*
 * Supplies the phone change layout id through getLayoutId and leaves initView and initData empty,
 * so the screen only displays that layout.
 */
package cn.caltanex.twjrgl.ui.activity;

import cn.caltanex.twjrgl.R;
import cn.caltanex.twjrgl.app.AppActivity;

/**
 *    desc   : 更换手机号界面（只显示布局）
 */
public final class PhoneResetActivity extends AppActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.phone_reset_activity;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }
}
