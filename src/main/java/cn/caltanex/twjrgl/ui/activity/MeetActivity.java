/*
 * Joins a video meeting described by a PushBean. When "huiyiflg" is 1 the bean comes directly from
 * the "push" extra; when that extra is absent it is parsed from a MobPush scheme intent. initView
 * requests permissions through HstLoginManager, and onNewIntent parses a later push after a
 * 3-second delay. meet maps the bean's server id to a host and its type to a room or meeting call.
 * mIsDestroyed lets the release run only once and stops a delayed parse after release.
 */
package cn.caltanex.twjrgl.ui.activity;

import android.content.Intent;
import android.util.Log;

import cn.caltanex.twjrgl.R;
import cn.caltanex.twjrgl.app.AppActivity;
import cn.caltanex.twjrgl.http.response.PushBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.inpor.fastmeetingcloud.sdk.HstLoginManager;
import com.mob.pushsdk.MobPushUtils;

import java.util.List;

import org.json.JSONArray;

/**
 * 视频会议界面
 */
public final class MeetActivity extends AppActivity {


    private HstLoginManager loginManager;
    private PushBean pushBean;
    private  String host="";
    /**
     * Set to false by meet when a type "1" or "2" push starts a session.
     */
    private Boolean focu = true;
    private Gson gson=new Gson();

    @Override
    protected int getLayoutId() {
        return R.layout.video_conference_activity;
    }

    @Override
    protected void initView() {
        // -1 means the extra is missing and is handled as a push launch; 1 means a PushBean was
        // passed directly; any other value starts nothing.
        int huiyiflg=getIntent().getIntExtra("huiyiflg",-1);
        if(huiyiflg==-1) {
            getPushPar(getIntent());
        }
        loginManager = HstLoginManager.getInstance();
        loginManager.hstRequestPermissions(this);
        if(huiyiflg==1) {
            pushBean = (PushBean) getIntent().getSerializableExtra("push");
            meet(pushBean);
        }
    }

    @Override
    protected void initData() {
    }
    /**
     * Set by doDestroy after hstRelease, so the release cannot run twice and a pending delayed
     * parse is skipped.
     */
    private boolean mIsDestroyed = false;
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The push payload is parsed 3 seconds later on the main thread, unless the screen has been
        // released by then.
        new Thread() {
            public void run() {
                // 延时 3 秒后解析推送参数
                try {
                    sleep(3000);
                    int huiyiflg=intent.getIntExtra("huiyiflg",-1);
                    if (huiyiflg==-1) {
                        runOnUiThread(() -> {
                            if (!mIsDestroyed) {
                                getPushPar(intent);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    private void getPushPar(Intent intent) {
        // A null result means the intent carries no scheme push payload, and nothing is started.
        JSONArray jsonArray = MobPushUtils.parseSchemePluginPushIntent(intent);
        if (jsonArray != null) {
            List<PushBean> pushBeans =gson.fromJson(jsonArray.toString(),new TypeToken<List<PushBean>>() {}.getType() );
            if(pushBeans!=null) {
                // The second parsed entry (index 1) is the one passed to meet, so the list needs
                // at least two entries.
                meet(pushBeans.get(1));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        loginManager.onHstRequestPermissionsResult(this, requestCode, permissions, grantResults);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        doDestroy();
    }

    private void doDestroy(){
        if (mIsDestroyed) {
            return;
        }

        loginManager.hstRelease();

        mIsDestroyed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Releasing at pause when finishing frees the SDK before onDestroy runs, and the guard in
        // doDestroy stops a second release.
        if (isFinishing()) {
            doDestroy();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if(focu) {
            }
            Log.e("","onWindowFocusChanged:true");
        } else {
            Log.e("","onWindowFocusChanged:false");
        }
    }

    public void meet(PushBean mPush) {

        if (loginManager == null) {
            loginManager = HstLoginManager.getInstance();
        }
        // Server ids "5" and "2" select their hosts; any other id keeps the previous host, which
        // is empty on first use.
        if("5".equals(mPush.getServerid())) {
            host="203.0.113.199";
        }else if("2".equals(mPush.getServerid())){
            host="203.0.113.8";
        }
        // Type "1" enters a room and type "2" joins a meeting; the two SDK calls take room and
        // password in opposite order, and other types do nothing.
        if("1".equals(mPush.getType())) {
            focu = false;
            loginManager.enterRoom(this, host, "1089", mPush.getName(), mPush.getPassword(), mPush.getRoom());
        }else if("2".equals(mPush.getType())) {
            focu = false;
            loginManager.joinMeeting(this, host, "1089", mPush.getName(), mPush.getRoom(), mPush.getPassword());
        }
    }

}
