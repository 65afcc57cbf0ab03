/*
 * Shows the installed version name: initData reads this package's PackageInfo and formats
 * versionName into the about_version string.
 */
package cn.caltanex.twjrgl.ui.activity;

import android.content.pm.PackageManager;
import android.widget.TextView;

import cn.caltanex.twjrgl.R;
import cn.caltanex.twjrgl.app.AppActivity;

/**
 *    desc   : 关于界面：应用名和版本号
 */
public final class AboutActivity extends AppActivity {

    private TextView mVersionView;

    @Override
    protected int getLayoutId() {
        return R.layout.about_activity;
    }

    @Override
    protected void initView() {
        // initView runs before initData in AppActivity.onCreate, so this view exists when the
        // version is set.
        mVersionView = findViewById(R.id.tv_about_version);
    }

    @Override
    protected void initData() {
        try {
            // Flags 0 ask for no extra package details; only versionName is used.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            mVersionView.setText(getString(R.string.about_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // 自己的包总能找到
            throw new IllegalStateException(e);
        }
    }
}
