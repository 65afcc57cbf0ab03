/*
 * Supplies the message settings layout id through getLayoutId and leaves initView and initData
 * empty, so the screen only displays that layout.
 */
package cn.caltanex.twjrgl.ui.activity;

import cn.caltanex.twjrgl.R;
import cn.caltanex.twjrgl.app.AppActivity;

/**
 *    desc   : 消息设置界面（只显示布局）
 */
public final class SettingActivity extends AppActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.setting_activity;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }
}
