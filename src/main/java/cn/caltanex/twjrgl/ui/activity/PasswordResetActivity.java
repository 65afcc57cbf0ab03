/*
 * Supplies the password reset layout id through getLayoutId and leaves initView and initData
 * empty, so the screen only displays that layout.
 */
package cn.caltanex.twjrgl.ui.activity;

import cn.caltanex.twjrgl.R;
import cn.caltanex.twjrgl.app.AppActivity;

/**
 *    desc   : 修改密码界面（只显示布局）
 */
public final class PasswordResetActivity extends AppActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.password_reset_activity;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }
}
