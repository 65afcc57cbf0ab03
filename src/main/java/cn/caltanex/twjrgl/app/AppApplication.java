/*
 * Sets up the app process: on startup it keeps a static handle to itself and configures toasts,
 * the title bar, push, crash reporting, refresh layouts, the login SDK, the HTTP client, location
 * and a network-loss toast. Only in the main process, a push receiver turns message extras into
 * JSON and then into a PushBean, which either starts an incoming-call screen or posts a
 * MeetingEvent. It also holds session state (login bean, person token, user id, token, rid),
 * persisted through PreferenceUtil and cached in fields that getters fill lazily. setLogin and
 * setLoginOut change that state and then post UserLoginStatusChangeEvent so subscribers can react.
 */
package cn.caltanex.twjrgl.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import cn.caltanex.twjrgl.R;
import cn.caltanex.twjrgl.aop.DebugLog;
import cn.caltanex.twjrgl.helper.ActivityStackManager;
import cn.caltanex.twjrgl.http.model.RequestHandler;
import cn.caltanex.twjrgl.http.response.LoginBean;
import cn.caltanex.twjrgl.http.response.PersonTokenBean;
import cn.caltanex.twjrgl.http.response.PushBean;
import cn.caltanex.twjrgl.http.server.ReleaseServer;
import cn.caltanex.twjrgl.other.AppConfig;
import cn.caltanex.twjrgl.other.CrashHandler;
import cn.caltanex.twjrgl.other.SmartBallPulseFooter;
import cn.caltanex.twjrgl.ui.activity.LaiDianActivity;
import cn.caltanex.twjrgl.ui.event.MeetingEvent;
import cn.caltanex.twjrgl.ui.event.UserLoginStatusChangeEvent;
import cn.caltanex.twjrgl.ui.utils.ActivityUtils;
import cn.caltanex.twjrgl.ui.utils.GDLocation;
import cn.caltanex.twjrgl.ui.utils.PreferenceUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hjq.bar.TitleBar;
import com.hjq.bar.initializer.LightBarInitializer;
import com.hjq.http.EasyConfig;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastInterceptor;
import com.hjq.toast.ToastUtils;
import com.hjq.toast.style.ToastBlackStyle;
import com.inpor.fastmeetingcloud.sdk.HstLoginManager;
import com.mob.MobSDK;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

public final class AppApplication extends Application {
    /**
     * Public, mutable header map that only setHeaders writes; getHeaders hands out this same map,
     * so callers see later changes.
     */
    public Map<String, String> headers = new HashMap<>();

    /**
     * Preference keys for the persisted user id, token and rid.
     */
    private static final String USER_ID = "user_id";
    private static final String TOKEN = "token";
    private static final String RID = "rid";
    /**
     * In-memory copies of session values; userId 0 and null strings mean "not loaded yet" to the
     * lazy getters below.
     */
    private LoginBean loginBean;
    private int userId;
    private PersonTokenBean personTokenBean;
    private String token;
    private String rid;
    private Gson gson = new Gson();


    /**
     * Assigned in onCreate, so getInstance returns null if it is called before the application is
     * created.
     */
    private static AppApplication instance;

    @DebugLog("启动耗时")
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Runs after instance is set, so code reached from initSdk can already use getInstance.
        initSdk(this);
    }

    public static AppApplication getInstance() {
        return instance;
    }

    /**
     * 初始化一些第三方框架
     */
    public void initSdk(Application context) {
        // 设置调试模式
        XXPermissions.setDebugMode(AppConfig.isDebug());
        // 初始化吐司
        ToastUtils.init(context, new ToastBlackStyle(context) {

            @Override
            public int getCornerRadius() {
                // The dimension is in pixels as a float and is truncated to int, e.g. 12.75
                // becomes 12.
                return (int) context.getResources().getDimension(R.dimen.button_round_size);
            }
        });
        // 设置 Toast 拦截器
        ToastUtils.setToastInterceptor(new ToastInterceptor());
        // 初始化标题栏框架
        TitleBar.setDefaultInitializer(new LightBarInitializer() {

            @Nullable
            @Override
            public Drawable getBackgroundDrawable(@NonNull Context barContext) {
                // Takes the color from the application context captured by initSdk, not from the
                // bar's own context.
                return new ColorDrawable(ContextCompat.getColor(context, R.color.colorPrimary));
            }

            @Nullable
            @Override
            public Drawable getBackIcon(@NonNull Context context) {
                return ContextCompat.getDrawable(context, R.drawable.arrows_left_ic);
            }

            @NonNull
            @Override
            protected TextView createTextView(@NonNull Context context) {
                return new AppCompatTextView(context);
            }
        });
        // 初始化 MobSDK
        MobSDK.init(context);

        // 只在主进程中注册推送监听
        String processName = getProcessName(this);
        String packageName = getPackageName();
        // getProcessName can return null, and equals(null) is false, so when the process cannot be
        // identified no push receiver is registered.
        if (packageName.equals(processName)) {
            pushReceiver();
        }

        // 设置异常捕捉处理器
        CrashHandler.register(context);
        // 初始化 Bugly 异常捕捉
        CrashReport.initCrashReport(context, AppConfig.getBuglyId(), AppConfig.isDebug());
        // 设置全局的 Header 构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((contextIn, layout) ->
                // 使用谷歌材质的刷新头
                new MaterialHeader(contextIn).setColorSchemeColors(ContextCompat.getColor(contextIn, R.color.colorAccent)));

        // 设置全局的 Footer 构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator((contextIn, layout) ->
                new SmartBallPulseFooter(contextIn));

        // 设置全局初始化器
        SmartRefreshLayout.setDefaultRefreshInitializer((contextIn, layout) -> {
            // 刷新头部是否跟随内容偏移
            layout.setEnableHeaderTranslationContent(true)
                    // 刷新尾部是否跟随内容偏移
                    .setEnableFooterTranslationContent(true)
                    // 没有更多数据时尾部是否跟随内容
                    .setEnableFooterFollowWhenNoMoreData(true)
                    .setEnableLoadMoreWhenContentNotFull(false)
                    .setEnableOverScrollDrag(false);
        });


        // 初始化登录框架
        HstLoginManager.getInstance().initSdk(context);
        // 注册 Activity 生命周期监听
        ActivityStackManager.getInstance().init(context);

        // 初始化网络请求框架
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .build();
        // ReleaseServer supplies the server configuration; requests are logged, go through
        // RequestHandler and are retried once on failure.
        ReleaseServer server = new ReleaseServer();
        // 设置请求框架初始化
        EasyConfig.with(okHttpClient)
                // 是否打印日志
                .setLogEnabled(true)
                // 设置服务器配置
                .setServer(server)
                // 设置请求处理策略
                .setHandler(new RequestHandler(context))
                //设置重试
                .setRetryCount(1)
                .into();
        //初始化定位
        GDLocation.getInstance().init(getApplicationContext());
        //网络状态检测
        ConnectivityManager manager =
                ContextCompat.getSystemService(context, ConnectivityManager.class);
        if (manager != null) {
            // registerDefaultNetworkCallback needs API 24 (N), so older devices get no
            // network-loss toast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {

                    @Override
                    public void onLost(@NonNull Network network) {
                        // The toast shows only when the top activity is a LifecycleOwner in
                        // RESUMED state, so nothing appears while the app is in the background.
                        Activity activity = ActivityStackManager.getInstance().getTopActivity();
                        if (activity instanceof LifecycleOwner) {
                            LifecycleOwner lifecycleOwner = ((LifecycleOwner) activity);
                            if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                                // 显示网络连接异常的提示
                                ToastUtils.show(R.string.common_network_error);
                            }
                        }
                    }
                });
            }
        }

    }

    /**
     * Serializes any object with the shared Gson, swallowing any exception and returning "" in
     * that case instead of throwing.
     */
    public String parseObjToJsonStr(Object bean) {
        if (gson == null) {
            gson = new GsonBuilder()
                    .disableHtmlEscaping()
                    .create();
        }
        String result = "";
        try {
            result = gson.toJson(bean);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 推送消息接收器
     */
    private void pushReceiver() {
        //创建推送监听器
        MobPushReceiver mobPushReceiver = new MobPushReceiver() {
            /**
             * 标签操作结束后的回调
             */
            @Override
            public void onTagsCallback(Context context, String[] tags, int operation,
                                       int errorCode) {
                // Shows a toast after every tag operation, whatever the operation or errorCode.
                ToastUtils.show("标签操作回调");
            }

            @Override
            public void onAliasCallback(Context context, String alias, int operation, int errorCode) {

            }

            //接收自定义消息(透传)回调
            @Override
            public void onCustomMessageReceive(Context context, MobPushCustomMessage message) {
                // Extras are round-tripped through JSON so Gson can map the string map onto
                // PushBean fields.
                String messageJsonStr = parseObjToJsonStr(message.getExtrasMap());
                PushBean pushBean = gson.fromJson(messageJsonStr, PushBean.class);

                // The constant is on the left, so a null type falls into the else branch instead
                // of throwing. Type "1" opens LaiDianActivity with flag 1 and the whole PushBean
                // as an extra.
                if ("1".equals(pushBean.getType())) {//来电
                    Intent intent = new Intent(getApplicationContext(), LaiDianActivity.class)
                            .putExtra("laidianflg", 1).putExtra("push", pushBean);
                    ActivityUtils.startActivity(intent);
                } else {
                    ToastUtils.show("接收到非来电自定义消息");
                }


            }

            //接收通知消息回调
            @Override
            public void onNotifyMessageReceive(Context context, MobPushNotifyMessage message) {
                String notifyStr = parseObjToJsonStr(message.getExtrasMap());
                PushBean pushBean = gson.fromJson(notifyStr, PushBean.class);
                // Only calltype "2" is forwarded on EventBus as a MeetingEvent; other
                // notifications are ignored here.
                if ("2".equals(pushBean.getCalltype())) {//会议
                    MeetingEvent meetingEvent = new MeetingEvent();
                    meetingEvent.setPushBean(pushBean);
                    EventBus.getDefault().post(meetingEvent);
                }
            }

            //接收通知消息回调,且接收者处于点开通知状态
            @Override
            public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage message) {

            }


        };

        //注册推送监听器
        MobPush.addPushReceiver(mobPushReceiver);

    }

    /**
     * Finds the current process name by matching this process's pid against the running app
     * processes; returns null if the list is null or no entry with a non-null name matches.
     */
    private String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos == null)
            return null;
        for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
            if (appProcess.pid == android.os.Process.myPid()) {
                if (appProcess.processName != null)
                    return appProcess.processName;
            }
        }
        return null;
    }

    public PersonTokenBean getPersonTokenBean() {
        // Reads from preferences on every call; the personTokenBean field set by setSol is not
        // consulted.
        return PreferenceUtil.getInstance(this).getObject(this, PersonTokenBean.class);
    }

    /**
     * Like getPersonTokenBean, this reads preferences on every call rather than the loginBean
     * field.
     */
    public LoginBean getLoginBean() {
        return PreferenceUtil.getInstance(this).getObject(this, LoginBean.class);
    }

    public void setLoginBean(LoginBean loginBean) {

        // The stored object is removed before the new one is written, so the old login bean is
        // replaced, not merged.
        if (loginBean != null) {
            PreferenceUtil.getInstance(this).removeObject(this, LoginBean.class);
            PreferenceUtil.getInstance(this).putObject(this, loginBean);
        } else {
            PreferenceUtil.getInstance(this).removeObject(this, LoginBean.class);
        }
        this.loginBean = loginBean;
    }

    /**
     * Same pattern as setLoginBean, but it writes without first removing the stored object; null
     * deletes it.
     */
    public void setSol(PersonTokenBean personTokenBean) {
        if (personTokenBean != null) {
            PreferenceUtil.getInstance(this).putObject(this, personTokenBean);
        } else {
            PreferenceUtil.getInstance(this).removeObject(this, PersonTokenBean.class);
        }
        this.personTokenBean = personTokenBean;
    }

    public int getMyAppUserId() {
        // 0 means not cached, so when the stored id is also 0 (logged out), preferences are read
        // again on every call.
        if (userId == 0) {
            userId = PreferenceUtil.getInstance(this).getInt(USER_ID);
        }
        return userId;
    }


    public void setRid(String rid) {
        if (rid != null) {
            // The cached field is updated only if the preference write reports success; otherwise
            // the previous value stays in memory.
            if (PreferenceUtil.getInstance(this).setString(RID, rid)) {
                this.rid = rid;
            }
        } else {
            // A null rid is persisted as an empty string.
            PreferenceUtil.getInstance(this).setString(RID, "");
        }
    }

    public String getRid() {
        // Loaded once; a stored "" is non-null, so it is cached and not reloaded.
        if (this.rid == null) {
            this.rid = PreferenceUtil.getInstance(this).getString(RID);
        }
        return this.rid;
    }

    public void setToken(String token) {
        if (token != null) {
            // As with setRid, the cache changes only when the write succeeds, so memory never
            // holds a token that was not saved.
            if (PreferenceUtil.getInstance(this).setString(TOKEN, token)) {
                this.token = token;
            }
        } else {
            // Null clears both the stored token (as "") and the cache, so the next getToken
            // reloads "" from preferences.
            PreferenceUtil.getInstance(this).setString(TOKEN, "");
            this.token = null;
        }
    }

    public String getToken() {
        if (this.token == null) {
            // Any non-null value, including "", is cached from here on.
            this.token = PreferenceUtil.getInstance(this).getString(TOKEN);
        }
        return this.token;
    }

    /**
     * 设置User ID
     */
    public void setUserId(int userId) {
        // A non-zero id is cached only after a successful write; 0 is written and cached
        // regardless of the write result, which is how logout resets the id.
        if (userId != 0) {
            if (PreferenceUtil.getInstance(this).setInt(USER_ID, userId)) {
                this.userId = userId;
            }
        } else {
            PreferenceUtil.getInstance(this).setInt(USER_ID, userId);
            this.userId = 0;
        }
    }

    /**
     * 设置请求头中的 token
     */
    public void setHeaders(String token) {
        // Overwrites any earlier "token" entry in the headers map.
        headers.put("token", token);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setLogin(LoginBean login) {
        // The bean is persisted before the event is posted, so subscribers that read getLoginBean
        // see the new value.
        setLoginBean(login);
        EventBus.getDefault().post(new UserLoginStatusChangeEvent());
    }
    /**
     * 判断有没有登陆
     */
    public boolean isLogined() {
        // Both parts are needed: with user id 5 and token "", TextUtils.isEmpty is true, so the
        // result is false.
        return getMyAppUserId() != 0 && !TextUtils.isEmpty(getToken());
    }

    public void setLoginOut(Activity sourceActivity) {
        // Clears the stored login bean, the user id (0) and the token (""), so isLogined returns
        // false from here on.
        setLoginBean(null);
        setUserId(0);
        // "" is non-null, so this takes the write-and-cache branch and keeps "" in memory if the
        // write succeeds.
        setToken("");
        //删除推送别名
        MobPush.deleteAlias();
        // Blanks the token header in EasyConfig's global headers; the local headers map is left as
        // it was.
        EasyConfig.getInstance().addHeader("token", "");
        // Posted last, so listeners observe the fully cleared session.
        EventBus.getDefault().post(new UserLoginStatusChangeEvent());
    }

}
