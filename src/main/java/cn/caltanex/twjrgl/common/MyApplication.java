/*
 * Serves as the app's Application object and its session store. On startup it records a static
 * context and instance, marks its own lifecycle as created, and sets up the share SDK, toasts,
 * title bars, crash handling, Bugly, the activity stack and the HTTP client. Login data, user id
 * and token are persisted through PreferenceUtil, and the id and token are also cached in fields
 * that reload from preferences when unset. Login and logout post UserLoginStatusChangeEvent on the
 * default EventBus, and getContext and getInstance return null until onCreate has run.
 */
package cn.caltanex.twjrgl.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import cn.caltanex.twjrgl.helper.ActivityStackManager;
import cn.caltanex.twjrgl.http.model.RequestHandler;
import cn.caltanex.twjrgl.http.response.LoginBean;
import cn.caltanex.twjrgl.http.response.PersonTokenBean;
import cn.caltanex.twjrgl.http.server.ReleaseServer;
import cn.caltanex.twjrgl.other.AppConfig;
import cn.caltanex.twjrgl.other.CrashHandler;
import cn.caltanex.twjrgl.ui.event.UserLoginStatusChangeEvent;
import cn.caltanex.twjrgl.ui.utils.PreferenceUtil;

import com.hjq.bar.TitleBar;
import com.hjq.bar.initializer.LightBarInitializer;
import com.hjq.http.EasyConfig;
import com.hjq.toast.ToastInterceptor;
import com.hjq.toast.ToastUtils;
import com.mob.MobSDK;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

/**
 * 项目中的 Application 基类
 */
public final class MyApplication extends Application implements LifecycleOwner {
    /**
     * Assigned in onCreate from getApplicationContext, so static callers reaching this before the
     * platform creates the application get null.
     */
    private static Context context;
    private static MyApplication instance;

    /**
     * Only ON_CREATE is ever dispatched here, so observers of this owner never see a started or
     * resumed state.
     */
    private final LifecycleRegistry mLifecycle = new LifecycleRegistry(this);

    /**
     * Written by the setters, but getLoginBean and getPersonTokenBean read preferences instead of
     * these fields.
     */
    private LoginBean loginBean;
    private PersonTokenBean personTokenBean;

    private static final String USER_ID = "user_id";
    /**
     * Zero doubles as both "not yet loaded" and "logged out"; getMyAppUserId reloads from
     * preferences whenever it sees zero.
     */
    private int userId;

    private static final String TOKEN = "token";
    private String token;

    /**
     * Public and mutable; setHeaders is the only method here that writes it.
     */
    public Map<String, String> headers = new HashMap<>();

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        instance = this;
        // The lifecycle event is dispatched before the SDKs are set up, so observers registered on
        // this owner later still receive the created state.
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        initSdk(this);
    }

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycle;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * 初始化一些第三方框架
     */
    public static void initSdk(Application application) {
        // 初始化 MobSDK
        MobSDK.init(application);
        // 初始化吐司工具类
        ToastUtils.init(application);
        // 自定义Toast拦截器
        ToastUtils.setToastInterceptor(new ToastInterceptor() {
            @Override
            public boolean intercept(Toast toast, CharSequence text) {
                // The base interceptor decides whether the toast is dropped, and the result is
                // only logged and passed through, so the outcome matches the library default.
                boolean intercept = super.intercept(toast, text);
                if (intercept) {
                    Log.e("Toast", "空 Toast");
                } else {
                    Log.i("Toast", text.toString());
                }
                return intercept;
            }
        });
        // 设置标题栏初始化器
        TitleBar.setDefaultInitializer(new LightBarInitializer() {
            @Override
            public TextView getLeftView(Context context) {
                return super.getLeftView(context);
            }
            @Override
            public TextView getTitleView(Context context) {
                return super.getTitleView(context);
            }
            @Override
            public TextView getRightView(Context context) {
                return super.getRightView(context);
            }
            @Override
            public View getLineView(Context context) {
                return super.getLineView(context);
            }
            @Override
            public Drawable getBackgroundDrawable(Context context) {
                return super.getBackgroundDrawable(context);
            }
            @Override
            public Drawable getBackIcon(Context context) {
                return super.getBackIcon(context);
            }
            @Override
            public int getHorizontalPadding(Context context) {
                return super.getHorizontalPadding(context);
            }

            @Override
            public int getVerticalPadding(Context context) {
                return super.getVerticalPadding(context);
            }
        });
        // 配置全局异常崩溃
        CrashHandler.register(application);
        // 初始化 Bugly 异常上报
        CrashReport.initCrashReport(application, AppConfig.getBuglyId(), AppConfig.isDebug());
        // Activity 栈管理初始化
        ActivityStackManager.getInstance().init(application);
        // 网络请求框架初始化
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        // A plain builder with no timeouts or interceptors changed, so the library's defaults
        // apply to every request.
        ReleaseServer requestServer = new ReleaseServer();
        EasyConfig.with(okHttpClient)
                // 是否打印日志
                .setLogEnabled(AppConfig.isDebug())
                // 设置服务器配置
                .setServer(requestServer)
                // 设置请求处理策略
                .setHandler(new RequestHandler(application))
                // 设置请求重试次数
                .setRetryCount(1)
                // 启动配置并使用
                .into();
    }

    public PersonTokenBean getPersonTokenBean() {
        // Reads preferences on every call, with no caching.
        return PreferenceUtil.getInstance(this).getObject(this, PersonTokenBean.class);
    }

    /**
     * 获取用户登录信息
     */
    public LoginBean getLoginBean() {
        return PreferenceUtil.getInstance(this).getObject(this, LoginBean.class);
    }

    /**
     * 设置用户登录信息
     */
    public void setLoginBean(LoginBean bean) {
        // A null bean removes the stored entry instead of writing null, so the next getLoginBean
        // reflects the removal.
        if (bean != null) {
            PreferenceUtil.getInstance(this).putObject(this, bean);
        } else {
            PreferenceUtil.getInstance(this).removeObject(this, LoginBean.class);
        }
        loginBean = bean;
    }

    /**
     * 设置身份凭证
     */
    public void setSol(PersonTokenBean bean) {
        if (bean != null) {
            PreferenceUtil.getInstance(this).putObject(this, bean);
        } else {
            PreferenceUtil.getInstance(this).removeObject(this, PersonTokenBean.class);
        }
        personTokenBean = bean;
    }

    /**
     * 获取用户id
     */
    public int getMyAppUserId() {
        if (userId == 0) {
            userId = PreferenceUtil.getInstance(this).getInt(USER_ID);
        }
        return userId;
    }

    /**
     * 保存token值
     */
    public void setToken(String t) {
        if (t != null) {
            // The cache is updated only when the write reports success, so a failed write leaves
            // the previous token in memory.
            if (PreferenceUtil.getInstance(this).setString(TOKEN, t)) {
                token = t;
            }
        } else {
            // A null token stores an empty string and drops the cached field.
            PreferenceUtil.getInstance(this).setString(TOKEN, "");
            // Clearing the field makes the next getToken reload from preferences.
            token = null;
        }
    }

    /**
     * 获取用户登录token
     */
    public String getToken() {
        // A cached empty string is not null, so logging out with setToken("") keeps "" cached and
        // skips the reload.
        if (token == null) {
            token = PreferenceUtil.getInstance(this).getString(TOKEN);
        }
        return token;
    }

    /**
     * 保存用户id
     */
    public void setUserId(int id) {
        if (id != 0) {
            // As with the token, a failed write leaves the cached id unchanged.
            if (PreferenceUtil.getInstance(this).setInt(USER_ID, id)) {
                userId = id;
            }
        } else {
            // Zero is stored without checking the write result, and the cache is reset either way.
            PreferenceUtil.getInstance(this).setInt(USER_ID, id);
            userId = 0;
        }
    }

    /**
     * 设置请求头数据
     */
    public void setHeaders(String token) {
        // The parameter shadows the token field; the header key is the same "token" string used
        // for preferences.
        headers.put(TOKEN, token);
    }

    /**
     * 设置登录信息
     *
     * @param bean
     */
    public void setLogin(LoginBean bean) {
        setLoginBean(bean);
        // Posting after the bean is persisted means subscribers that call getLoginBean already see
        // the new value.
        EventBus.getDefault().post(new UserLoginStatusChangeEvent());
    }

    /*
     *判断用户是否登录
     *
     */
    public boolean isLogined() {
        // Both parts are required; for example, user id 5 with token "" yields false, as does id 0
        // with any token.
        return getMyAppUserId() != 0 && !TextUtils.isEmpty(getToken());
    }

    /**
     * 退出登录
     */
    public void setLoginOut(Activity activity) {
        // The bean, id and token are cleared before the event is posted, so subscribers calling
        // isLogined see false.
        setLoginBean(null);
        setUserId(0);
        setToken("");
        EventBus.getDefault().post(new UserLoginStatusChangeEvent());
    }
}
