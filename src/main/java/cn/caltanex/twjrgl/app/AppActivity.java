/*
 * Base activity that fixes the setup order: onCreate sets the layout from getLayoutId, applies the
 * immersive status bar when enabled, then calls initView and initData. It also routes clicks to
 * onClick, shows toasts and keeps one non-cancelable ProgressDialog. As an HTTP listener, its
 * onStart and onEnd show and hide that dialog, and onFail toasts the exception message. A
 * main-thread Handler runs delayed work, and onDestroy empties its queue and hides the dialog.
 */
package cn.caltanex.twjrgl.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import cn.caltanex.twjrgl.R;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.ToastUtils;

import okhttp3.Call;

/**
 * 界面基类：布局、初始化顺序、状态栏、吐司、加载对话框和请求回调
 */
public abstract class AppActivity extends AppCompatActivity
        implements View.OnClickListener, OnHttpListener<Object> {

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ImmersionBar mStatusBarConfig;
    private ProgressDialog mDialog;

    /** 布局 id */
    protected abstract int getLayoutId();

    /** 找到控件（布局已设置） */
    protected abstract void initView();

    /** 填充数据（在 initView 之后） */
    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because subclasses look up their views there.
        setContentView(getLayoutId());
        if (isStatusBarEnabled()) {
            getStatusBarConfig().init();
        }
        initView();
        initData();
    }

    /** 是否使用沉浸式状态栏 */
    protected boolean isStatusBarEnabled() {
        return true;
    }

    /** 状态栏配置，只创建一次 */
    protected ImmersionBar getStatusBarConfig() {
        // Built on first use and reused after that; subclasses change the setup by overriding
        // createStatusBarConfig.
        if (mStatusBarConfig == null) {
            mStatusBarConfig = createStatusBarConfig();
        }
        return mStatusBarConfig;
    }

    protected ImmersionBar createStatusBarConfig() {
        return ImmersionBar.with(this);
    }

    /** 是否允许侧滑返回，不允许的界面返回 false */
    public boolean isSwipeEnable() {
        return true;
    }

    /** 把这些控件的点击交给 onClick */
    public void setOnClickListener(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
    }

    public void toast(CharSequence text) {
        ToastUtils.show(text);
    }

    public void toast(@StringRes int id) {
        ToastUtils.show(id);
    }

    /** 显示加载对话框（界面关闭中不显示） */
    public void showDialog() {
        // Showing a dialog needs a live window, so nothing is shown once the activity is finishing
        // or destroyed.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // The dialog is built once and reused for later requests; setCancelable(false) keeps the
        // back key from dismissing it.
        if (mDialog == null) {
            mDialog = new ProgressDialog(this);
            mDialog.setMessage(getString(R.string.app_loading));
            mDialog.setCancelable(false);
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void hideDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(this, clazz));
    }

    /** 延迟在主线程执行，界面销毁时取消 */
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return mHandler.postDelayed(runnable, delayMillis);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending runnable and message, so work posted through
        // postDelayed does not run after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        hideDialog();
        super.onDestroy();
    }

    /** 请求开始：显示加载对话框 */
    @Override
    public void onStart(Call call) {
        showDialog();
    }

    @Override
    public void onSucceed(Object result) {
    }

    @Override
    public void onFail(Exception e) {
        toast(e.getMessage());
    }

    /** 请求结束：隐藏加载对话框 */
    @Override
    public void onEnd(Call call) {
        hideDialog();
    }
}
