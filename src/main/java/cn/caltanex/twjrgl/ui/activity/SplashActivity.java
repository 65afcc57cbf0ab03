/*
 * Plays the splash Lottie animation and, when it ends, sends the user either to login or through a
 * session refresh to HomeActivity, based on a token saved in the "jame" preferences. initView asks
 * MobPush for the registration id and hooks the animation end to initData3; initData only toggles
 * the debug marker. initData3 opens login at once when no token is saved; otherwise it posts
 * SecondLoginApi with the saved refresh token. Success stores the new tokens, request header, push
 * alias and login bean before opening HomeActivity, while a result of 0 or a failed request wipes
 * both tokens and returns to login.
 */
package cn.caltanex.twjrgl.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import cn.caltanex.twjrgl.R;
import cn.caltanex.twjrgl.app.AppActivity;
import cn.caltanex.twjrgl.app.AppApplication;
import cn.caltanex.twjrgl.http.model.HttpData;
import cn.caltanex.twjrgl.http.request.SecondLoginApi;
import cn.caltanex.twjrgl.http.response.LoginBean;
import cn.caltanex.twjrgl.other.AppConfig;

import com.airbnb.lottie.LottieAnimationView;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCallback;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;

/**
 *    desc   : 启动页
 */
public final class SplashActivity extends AppActivity {
    /**
     * Registration id written by the MobPush callback in initView and read by initData3; being
     * static, it is shared across instances and outlives this activity.
     */
    public static String rid;
    private LottieAnimationView mLottieView;
    private View mDebugView;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.splash_activity;
    }

    @Override
    protected void initView() {
        mLottieView = findViewById(R.id.iv_splash_lottie);
        mDebugView = findViewById(R.id.iv_splash_debug);
        // The id arrives asynchronously; the callback keeps it here and also passes it to
        // AppApplication.setRid.
        MobPush.getRegistrationId(new MobPushCallback() {
            @Override
            public void onCallback(Object rid1) {
                rid = rid1.toString();
                AppApplication.getInstance().setRid(rid);
            }
        });
        // Navigation waits for the animation to finish; onDestroy removes this listener so a late
        // end event cannot run initData3 on a destroyed activity.
        mLottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                initData3();
            }
        });
    }

    @Override
    protected void initData() {
        // INVISIBLE rather than GONE hides the marker without changing the layout around it.
        if (AppConfig.isDebug()) {
            mDebugView.setVisibility(View.VISIBLE);
        } else {
            mDebugView.setVisibility(View.INVISIBLE);
        }
    }

    protected void initData3() {

        // Both reads default to empty strings, so a missing key is handled exactly like a
        // logged-out user.
        SharedPreferences jame = getSharedPreferences("jame", Context.MODE_PRIVATE);
        String token = jame.getString("token", "");
        String refresh_token = jame.getString("refresh_token", "");

        // No saved session: open login and finish so the splash is not left behind it.
        if (token.equals("")) {
            startActivity(LoginActivity.class);

            finish();
        } else {
            // The saved token becomes a global EasyHttp header before posting, so the refresh
            // request carries it.
            EasyConfig.getInstance()
                    .addHeader("token", token);

            // The org id comes from the login bean AppApplication already holds, and rid is
            // whatever the registration callback has stored by the time the animation ends.
            EasyHttp.post(this)
                    .api(new SecondLoginApi()
                            .setRefresh_token(refresh_token)
                            .setRid(rid)
                            .setOrgId(AppApplication.getInstance().getLoginBean().getOrgId())
                    )
                    .request(new HttpCallback<HttpData<LoginBean>>(this) {

                        @Override
                        public void onSucceed(HttpData<LoginBean> data) {

                            // A result of 0 is treated as a rejected session: both tokens are
                            // blanked so the next launch goes straight to login, and the server's
                            // message is shown.
                            if (data.getResult() == 0) {
                                SharedPreferences.Editor edit = jame.edit();
                                edit.putString("token", "");
                                edit.putString("refresh_token", "");
                                // commit writes synchronously, so the cleared tokens are stored
                                // before the screen switches.
                                edit.commit();
                                ToastUtils.show(data.getMessage());
                                startActivity(LoginActivity.class);
                                finish();
                            } else {

                                // The returned user id becomes this device's MobPush alias.
                                MobPush.setAlias(String.valueOf(data.getData().getUser_id()));

                                SharedPreferences.Editor edit = jame.edit();
                                edit.putString("token", data.getData().getToken());
                                edit.putString("refresh_token", data.getData().getRefresh_token());
                                edit.commit();
                                // The renewed token replaces the header added before the request
                                // and is also handed to AppApplication.setHeaders.
                                EasyConfig.getInstance().addHeader("token", data.getData().getToken());
                                AppApplication.getInstance().setHeaders(data.getData().getToken());
                                //获取组织id
                                data.getData().setOrgId(AppApplication.getInstance().getLoginBean().getOrgId());
                                // The org id is copied from the bean AppApplication held before
                                // the new login data is passed to setLogin, so it carries over.
                                AppApplication.getInstance().setLogin(data.getData());
                                // HomeActivity is opened with NEW_TASK and RESET_TASK_IF_NEEDED
                                // flags.
                                startActivity(new Intent(SplashActivity.this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));

                            }
                        }

                        @Override
                        public void onFail(Exception e) {
                            // A failed request is handled like a rejection: tokens are cleared,
                            // login is opened, and the network toast is shown after navigation
                            // starts.
                            SharedPreferences.Editor edit = jame.edit();
                            edit.putString("token", "");
                            edit.putString("refresh_token", "");
                            edit.commit();
                            startActivity(LoginActivity.class);
                            finish();
                            ToastUtils.show("登录失败,请检查网络！");
                        }
                    });
        }
    }

    @Override
    protected ImmersionBar createStatusBarConfig() {
        return super.createStatusBarConfig()
                // 隐藏状态栏和导航栏
                .hideBar(BarHide.FLAG_HIDE_BAR);
    }

    /**
     * 设置消息接收器，目前有自定义消息接收、通知消息接收以及标签、别名的操作回调
     */
    private void pushReceiver() {
        // Each callback only shows a toast naming the event; the message, tags, alias and error
        // code arguments are not read.
        MobPush.addPushReceiver(new MobPushReceiver() {
            @Override
            public void onCustomMessageReceive(Context context, MobPushCustomMessage mobPushCustomMessage) {
                ToastUtils.show("接收到自定义消息（透传消息）");
            }

            @Override
            public void onNotifyMessageReceive(Context context, MobPushNotifyMessage mobPushNotifyMessage) {
                ToastUtils.show("接收到通知消息");
            }

            @Override
            public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage mobPushNotifyMessage) {
                ToastUtils.show("通知被点击事件");
            }

            @Override
            public void onTagsCallback(Context context, String[] tags, int operation, int errorCode) {
                ToastUtils.show("标签操作回调");
            }

            @Override
            public void onAliasCallback(Context context, String alias, int operation, int errorCode) {
                ToastUtils.show("别名操作回调");
            }
        });
    }

    @Override
    protected void onDestroy() {
        mLottieView.removeAllAnimatorListeners();
        super.onDestroy();
    }

    @Override
    public boolean isSwipeEnable() {
        // With swipe off and the back key ignored, this screen can only be left through the
        // navigation in initData3.
        return false;
    }

    @Override
    public void onBackPressed() {
        // 不能退出
    }
}
