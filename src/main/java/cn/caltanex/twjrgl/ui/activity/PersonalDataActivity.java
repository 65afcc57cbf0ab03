/*
 * Supplies the personal data layout id through getLayoutId and leaves initView and initData empty,
 * so the screen only displays that layout.
 */
package cn.caltanex.twjrgl.ui.activity;

import cn.caltanex.twjrgl.R;
import cn.caltanex.twjrgl.app.AppActivity;

/**
 *    desc   : 个人资料界面（只显示布局）
 */
public final class PersonalDataActivity extends AppActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.personal_data_activity;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }
}
