/*
 * Base fragment, generic over the type of its host AppActivity. onCreateView inflates the layout
 * and searches it depth-first for a TitleBar, which then reports to this fragment. onViewCreated
 * calls initView and initData, and onResume applies the immersive status bar when a subclass
 * enables it. The title and icon setters act on the TitleBar that was found and do nothing when
 * the layout has none. HTTP callbacks show and hide the host activity's loading dialog and toast
 * failures, and a main-thread Handler runs posted work until onDestroy clears it.
 */
package cn.caltanex.twjrgl.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import cn.caltanex.twjrgl.app.AppActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.ToastUtils;

import okhttp3.Call;

/**
 * 页面基类：布局、初始化顺序、标题栏、状态栏、吐司和请求回调
 */
public abstract class MyFragment<A extends AppActivity> extends Fragment
        implements View.OnClickListener, OnTitleBarListener, OnHttpListener<Object> {

    /**
     * Bound to the main looper, so post and postDelayed run runnables on the UI thread from any
     * calling thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private View mRootView;
    /** 布局中的标题栏，没有时为 null */
    private TitleBar mTitleBar;
    private ImmersionBar mStatusBarConfig;

    /** 布局 id */
    protected abstract int getLayoutId();

    /** 找到控件（布局已创建） */
    protected abstract void initView();

    /** 填充数据（在 initView 之后） */
    protected abstract void initData();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        // Looked up once here; the setTitle and icon setters use this cached reference.
        mTitleBar = findTitleBar(mRootView);
        if (mTitleBar != null) {
            mTitleBar.setOnTitleBarListener(this);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view already exists here, so findViewById calls in initView resolve against it.
        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only once at creation, so the status bar settings are applied
        // again each time the fragment returns to the foreground.
        if (isStatusBarEnabled()) {
            getStatusBarConfig().init();
        }
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** 在布局中按类型找标题栏 */
    private static TitleBar findTitleBar(View view) {
        // Depth-first in child index order, and the first TitleBar met is returned; a layout
        // without one yields null.
        if (view instanceof TitleBar) {
            return (TitleBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TitleBar titleBar = findTitleBar(group.getChildAt(i));
                if (titleBar != null) {
                    return titleBar;
                }
            }
        }
        return null;
    }

    /** 所依附的界面 */
    @SuppressWarnings("unchecked")
    public A getAttachActivity() {
        // Unchecked cast to the declared host type; getActivity gives null while the fragment is
        // detached, and the callers below check for that.
        return (A) getActivity();
    }

    public <V extends View> V findViewById(@IdRes int id) {
        // mRootView is set only in onCreateView, so this works only after the view has been
        // created.
        return mRootView.findViewById(id);
    }

    /** 把这些 id 的控件的点击交给 onClick */
    public void setOnClickListener(@IdRes int... ids) {
        for (int id : ids) {
            // Each id must belong to a view in this layout, because the found view is used without
            // a null check.
            findViewById(id).setOnClickListener(this);
        }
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

    public void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(getContext(), clazz));
    }

    public void toast(CharSequence text) {
        ToastUtils.show(text);
    }

    /** 隐藏所依附界面的加载对话框 */
    public void hideDialog() {
        A activity = getAttachActivity();
        if (activity != null) {
            activity.hideDialog();
        }
    }

    /** 在主线程执行（可在任意线程调用），页面销毁时取消 */
    public boolean post(Runnable runnable) {
        return mHandler.post(runnable);
    }

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return mHandler.postDelayed(runnable, delayMillis);
    }

    /** 是否使用沉浸式状态栏 */
    public boolean isStatusBarEnabled() {
        // Off by default, unlike AppActivity where it is on; subclasses return true to have
        // onResume apply the status bar.
        return false;
    }

    /** 状态栏配置，只创建一次 */
    protected ImmersionBar getStatusBarConfig() {
        if (mStatusBarConfig == null) {
            mStatusBarConfig = ImmersionBar.with(this);
        }
        return mStatusBarConfig;
    }

    /** 按键事件，处理了返回 true（由界面转交） */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // false means the key was not handled, so the host activity goes on with its own handling.
        return false;
    }

    /** 用户或组织变更时刷新页面 */
    protected void userChange() {
    }

    public void setTitle(CharSequence title) {
        if (mTitleBar != null) {
            mTitleBar.setTitle(title);
        }
    }

    public void setTitle(@StringRes int id) {
        if (mTitleBar != null) {
            mTitleBar.setTitle(id);
        }
    }

    public void setLeftIcon(Drawable drawable) {
        if (mTitleBar != null) {
            mTitleBar.setLeftIcon(drawable);
        }
    }

    public void setLeftIcon(@DrawableRes int id) {
        if (mTitleBar != null) {
            mTitleBar.setLeftIcon(id);
        }
    }

    public void setRightIcon(Drawable drawable) {
        if (mTitleBar != null) {
            mTitleBar.setRightIcon(drawable);
        }
    }

    public void setRightIcon(@DrawableRes int id) {
        if (mTitleBar != null) {
            mTitleBar.setRightIcon(id);
        }
    }

    /** 标题栏左边被点击 */
    @Override
    public void onLeftClick(View view) {
    }

    /** 请求开始：显示所依附界面的加载对话框 */
    @Override
    public void onStart(Call call) {
        // The loading dialog belongs to the host activity, so a fragment's requests share it;
        // nothing is shown while detached.
        A activity = getAttachActivity();
        if (activity != null) {
            activity.showDialog();
        }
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
