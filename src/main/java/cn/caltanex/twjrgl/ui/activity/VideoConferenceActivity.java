/*
 * Shows the video_conference_activity layout only; initView and initData are empty, so this screen
 * has no behaviour of its own.
 */
package cn.caltanex.twjrgl.ui.activity;

import cn.caltanex.twjrgl.R;
import cn.caltanex.twjrgl.app.AppActivity;

public final class VideoConferenceActivity extends AppActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.video_conference_activity;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }
}
