/*
 * Plays the splash Lottie animation and, once it ends, either sends the user to login or renews
 * the saved session and opens HomeActivity. initView requests the MobPush registration id into the
 * field rid, registers a toast-only push receiver and hooks the animation end to initData3.
 * initData3 reads token, refresh token and server url from the "jame" preferences, points EasyHttp
 * at that url with the token header, and posts SecondLoginApi. A result of 0 or a failed request
 * clears both tokens and returns to login; any other result saves the new tokens, stores the login
 * bean, passes the token to GetToken and opens HomeActivity.
 */
package cn.caltanex.twjrgl.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import cn.caltanex.twjrgl.R;
import cn.caltanex.twjrgl.app.AppActivity;
import cn.caltanex.twjrgl.app.AppApplication;
import cn.caltanex.twjrgl.http.model.HttpData;
import cn.caltanex.twjrgl.http.request.SecondLoginApi;
import cn.caltanex.twjrgl.http.response.LoginBean;
import cn.caltanex.twjrgl.other.AppConfig;
import cn.caltanex.twjrgl.ui.utils.GetToken;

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

import org.json.JSONException;

/**
 *    desc   : 启动页
 */
public final class SplashActivityNew extends AppActivity {

    private LottieAnimationView mLottieView;
    private View mDebugView;

    @Override
    protected int getLayoutId() {
        return R.layout.splash_activity;
    }

    @Override
    protected void initView() {
        mLottieView = findViewById(R.id.iv_splash_lottie);
        mDebugView = findViewById(R.id.iv_splash_debug);
        // The id is written asynchronously, so the refresh request carries whatever value has
        // arrived when the animation ends, which is still null if the callback has not run yet.
        MobPush.getRegistrationId(new MobPushCallback() {
            @Override
            public void onCallback(Object rid1) {
                rid = rid1.toString();
            }
        });
        //启动推送接收器，接收自定义消息、通知消息、标签&别名的操作结果
        pushReceiver();
        // Navigation starts only after the animation finishes; onDestroy removes this listener so
        // initData3 cannot run after teardown.
        mLottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                initData3();
            }
        });
    }
    /**
     * Private instance field, used by the registration callback and by initData3 although declared
     * below initView.
     */
    private String rid;
    @Override
    protected void initData() {
        // INVISIBLE keeps the marker's layout space while hiding it.
        if (AppConfig.isDebug()) {
            mDebugView.setVisibility(View.VISIBLE);
        } else {
            mDebugView.setVisibility(View.INVISIBLE);
        }
    }

    protected void initData3() {

        // All three reads default to empty strings, so missing keys behave like a logged-out user
        // with no stored server.
        SharedPreferences jame = getSharedPreferences("jame", Context.MODE_PRIVATE);
        String token = jame.getString("token", "");
        String refresh_token = jame.getString("refresh_token", "");
        // Base server url saved alongside the tokens in the same preferences file.
        String url = jame.getString("url", "");

        // No saved token: go to login and finish so the splash does not stay behind it.
        if (token.equals("")) {
            startActivity(LoginActivity.class);
            finish();
        } else {
            // Both are set on the global EasyHttp config before posting, so the refresh request
            // goes to the stored url carrying the saved token.
            EasyConfig.getInstance()
                    .addHeader("token", token)
                    .setServer(url);

            // AppApplication receives the saved token here; the success branch does not update it
            // with the renewed one.
            AppApplication.getInstance().setHeaders(token);

            // Only the refresh token and rid are sent with this request.
            EasyHttp.post(this)
                    .api(new SecondLoginApi()
                            .setRefresh_token(refresh_token)
                            .setRid(rid)
                    )
                    .request(new HttpCallback<HttpData<LoginBean>>(this) {

                        @Override
                        public void onSucceed(HttpData<LoginBean> data) {
                            // A result of 0 means the session was rejected: both tokens are
                            // blanked, the server's message is shown and login opens.
                            if (data.getResult()==0) {
                                SharedPreferences.Editor edit = jame.edit();
                                edit.putString("token", "");
                                edit.putString("refresh_token", "");
                                // commit writes synchronously, so the cleared values are stored
                                // before the activity switch.
                                edit.commit();
                                ToastUtils.show(data.getMessage());
                                startActivity(LoginActivity.class);
                                finish();
                            } else {
                                // The renewed token pair replaces the saved one, so the next
                                // launch refreshes with these values.
                                SharedPreferences.Editor edit = jame.edit();
                                edit.putString("token", data.getData().getToken());
                                edit.putString("refresh_token", data.getData().getRefresh_token());
                                edit.commit();
                                AppApplication.getInstance().setLogin(data.getData());
                                // A JSONException from GetToken is only printed, so HomeActivity
                                // still opens.
                                try {
                                    GetToken.getToken(data.getData().getToken());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // finish is not called on this path, so the splash stays in the
                                // back stack below HomeActivity.
                                startActivity(HomeActivity.class);
                            }
                        }

                        @Override
                        public void onFail(Exception e) {
                            // A failed request clears the tokens like a rejection, then shows the
                            // network toast after starting login.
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
        // Each callback only shows a toast naming the event; none of the message, tag, alias or
        // error code arguments are read.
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
        // Swipe is off and the back key is ignored, so the user leaves only through initData3's
        // navigation.
        return false;
    }

    @Override
    public void onBackPressed() {
        // 不能退出
    }
}
