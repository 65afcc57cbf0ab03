/*
 * Hosts a web page in a BrowserView, loads the portal home page with a TOKEN cookie and the app's
 * request headers, and exposes a JavaScript bridge named TYWebApi for location, entering a meeting
 * room and opening the dialer. initView binds the views and registers with EventBus. initData
 * wires the clients, syncs the cookie, loads the page and adds the bridge, and it runs again on a
 * user change, an OrgChangeEvent, or a ShauxinEvent with index 1. The view client records each
 * started page's URL in currentUrl, and every bridge method checks that value with
 * DangJianFragment.isPortalUrl before acting. Page callbacks drive the progress bar,
 * pull-to-refresh, the status layout and the toolbar title and back icon.
 */
package cn.caltanex.twjrgl.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import cn.caltanex.twjrgl.R;
import cn.caltanex.twjrgl.action.StatusAction;
import cn.caltanex.twjrgl.aop.CheckNet;
import cn.caltanex.twjrgl.app.AppApplication;
import cn.caltanex.twjrgl.common.MyFragment;
import cn.caltanex.twjrgl.http.response.PushBean;
import cn.caltanex.twjrgl.other.PermissionCallback;
import cn.caltanex.twjrgl.ui.activity.HomeActivity;
import cn.caltanex.twjrgl.ui.activity.MeetActivity;
import cn.caltanex.twjrgl.ui.event.OrgChangeEvent;
import cn.caltanex.twjrgl.ui.event.ShauxinEvent;
import cn.caltanex.twjrgl.ui.popup.LocationPopup;
import cn.caltanex.twjrgl.ui.utils.GDLocation;
import cn.caltanex.twjrgl.widget.BrowserView;
import cn.caltanex.twjrgl.widget.StatusLayout;
import cn.caltanex.twjrgl.widget.XCollapsingToolbarLayout;
import cn.robotpen.utils.screen.LogUtils;

import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.base.BaseFragmentAdapter;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.hjq.widget.view.ClearEditText;
import com.hjq.widget.view.RegexEditText;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the StatusAction host through getStatusLayout, so showError and showComplete switch
 * mStatusLayout, and as the pull-to-refresh listener.
 */
public final class PeiXunFragment extends MyFragment<HomeActivity>
        implements StatusAction, OnRefreshListener {

    private BaseFragmentAdapter<MyFragment> mPagerAdapter;

    private StatusLayout mStatusLayout;

    private RegexEditText regexEditText;

    private ProgressBar mProgressBar;

    /**
     * 下拉刷新布局
     */
    private SmartRefreshLayout mRefreshLayout;

    private BrowserView mBrowserView;

    /** 当前主框架页面地址 */
    private volatile String currentUrl;

    /**
     * Has no arguments or state to pass, so a new instance is returned as is.
     */
    public static PeiXunFragment newInstance() {
        return new PeiXunFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.peixun_fragment;
    }

    @Override
    protected void initView() {
        // EventBus throws if the same subscriber registers twice, so the check lets initView run
        // more than once safely; onDestroy undoes this.
        if(!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
        mHintView= findViewById(R.id.tv_home_hint);
        mToolbar=findViewById(R.id.bar1);
        // Pads the toolbar by the status bar height, which fits the inverted isStatusBarEnabled
        // below.
        ImmersionBar.setTitleBar(getAttachActivity(), mToolbar);
        mStatusLayout = findViewById(R.id.hl_browser_hint);
        mProgressBar = findViewById(R.id.pb_browser_progress);
        mRefreshLayout = findViewById(R.id.sl_browser_refresh);
        mBrowserView = findViewById(R.id.wv_browser_view);
        // Pulling down calls onRefresh, which reloads the page; onPageFinished ends the refresh
        // animation.
        mRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Runs again on user or org changes, so each call installs fresh clients, re-syncs the cookie
     * with the current token and reloads the home page; re-adding the bridge under the same name
     * replaces the earlier object.
     */
    @Override
    protected void initData() {
        mBrowserView.setBrowserViewClient(new PeiXunFragment.MyBrowserViewClient());
        mBrowserView.setBrowserChromeClient(new PeiXunFragment.MyBrowserChromeClient(mBrowserView));
        // The cookie is written before loadUrl so the first request already carries the TOKEN
        // cookie.
        syncCookie(AppApplication.getInstance().getApplicationContext(),"https://portal.example/Home/GovernIndex"); //创建webView.Cookie
        mBrowserView.getSettings().setJavaScriptEnabled(true);
        mBrowserView.loadUrl("https://portal.example/Home/GovernIndex",AppApplication.getInstance().headers);
        // Pages reach the handler's @JavascriptInterface methods as window.TYWebApi.
        mBrowserView.addJavascriptInterface(new PeiXunFragment.JavascriptHandler(), "TYWebApi");
    }

    /**
     * A user change reloads the home page with the new token and headers.
     */
    @Override
    protected void userChange(){
        initData();
    }

    /**
     * 在主线程执行
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ShauxinEvent event){
        // Only index 1 reloads; other indexes are ignored here.
        if(event.getIndex()==1){
            initData();
        }
    }

    /**
     * 在主线程执行
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(OrgChangeEvent event){
        userChange();
    }

    /**
     * Inverts the base class value.
     */
    @Override
    public boolean isStatusBarEnabled() {
        // 使用沉浸式状态栏
        return !super.isStatusBarEnabled();
    }

    private String dizhi;

    private AppCompatTextView tv_home_address;

    private String titles;

    private String numbers;
    private String url;
    private Boolean jiazaiflg=true;
    private String urlheader;

    private ViewPager mViewPager;

    private TabLayout mTabLayout;

    private TextView mHintView;

    private Toolbar mToolbar;

    private LocationPopup popup;

    private ClearEditText et_url;

    private AppCompatImageView mSearchView;

    private Button insertab;


    private XCollapsingToolbarLayout mCollapsingToolbarLayout;
    /**
     * The back key first steps back through WebView history and only falls through to the default
     * handling when there is no history left.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //Webview返回上一列  不退出应用
        if (keyCode == KeyEvent.KEYCODE_BACK && mBrowserView.canGoBack()) {//button返回键
            mBrowserView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pairs with the registration in initView so EventBus holds no reference after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this))
        {
            //在主线程取消EventBus订阅
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Resets session cookies and writes TOKEN from the "token" header into the cookie store for
     * the given URL, e.g. a token abc gives TOKEN=abc; a missing header gives TOKEN=null. Any
     * exception is logged and swallowed, so loading goes ahead without the cookie.
     */
    private void syncCookie(Context context, String url) {
        String oldCookie;
        String newCookie;
        try {
            LogUtils.d( "Nat: webView.syncCookie.url", url );
            // Before Lollipop, CookieSyncManager must be created before CookieManager is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(context);
            }
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeSessionCookie();// 移除
            } else {
                // Passing null runs the removal asynchronously with no completion callback.
                cookieManager.removeSessionCookies(null);// 移除
            }
            oldCookie = cookieManager.getCookie(url);
            if (oldCookie != null) {
                // 不输出 Cookie 内容，避免令牌泄露到日志
                LogUtils.d( "Nat: webView.syncCookieOutter.oldCookie", "present" );
            }
            // Cookie strings use name=value form; only TOKEN is set, other persistent cookies for
            // the URL stay.
            cookieManager.setCookie(url, "TOKEN=" + AppApplication.getInstance().headers.get("token"));// 指定要修改的cookies

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                // Persists the cookie store so the WebView sees the new value at once; older
                // versions use sync instead.
                cookieManager.flush();
            }

            newCookie = cookieManager.getCookie(url);
            if (newCookie != null) {
                LogUtils.d( "Nat: webView.syncCookie.newCookie", "present" );
            }
        } catch (Exception e) {
            LogUtils.e( "Nat: webView.syncCookie failed", e.toString() );
        }

    }
    /**
     * WebView calls these methods on its own background thread, not the main thread.
     */
    class JavascriptHandler {
        @JavascriptInterface
        public String getLocation() {
            // A page whose currentUrl fails the check gets the neutral "0,0".
            if (!DangJianFragment.isPortalUrl(currentUrl)) {
                return "0,0";
            }
            final StringBuffer stringBuffer = new StringBuffer();
            // With permission granted, the current coordinates are returned right away as
            // "lat,lng", e.g. "30.1,120.2".
            if(XXPermissions.isGrantedPermission(getAttachActivity(), Permission.ACCESS_FINE_LOCATION,Permission.ACCESS_COARSE_LOCATION)){
                stringBuffer.append(GDLocation.getInstance().myBDlatitude);
                stringBuffer.append(",");
                stringBuffer.append(GDLocation.getInstance().myBDlongitude);
                return stringBuffer.toString();
            }else {
                // Without permission, the request is made and "0,0" is returned immediately; a
                // later fix reaches the page through a setLocation call.
                XXPermissions.with(getAttachActivity())
                        .permission(Permission.ACCESS_FINE_LOCATION)
                        .permission(Permission.ACCESS_COARSE_LOCATION)
                        .request(new PermissionCallback() {

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (all) {
                                    ToastUtils.show("获取权限成功！");
                                    // Starts locating; the result arrives later, so the checks
                                    // below poll for it.
                                    GDLocation.getInstance().start();
                                    // 定位结果异步返回，最多重试三次，每次间隔 5 秒
                                    postDelayed(() -> {
                                        // A non-zero latitude counts as a fix. Checks run 5, 10
                                        // and 15 seconds after the grant, and the buffer is still
                                        // empty in this branch, so it holds only the new
                                        // coordinates.
                                        if (GDLocation.getInstance().myBDlatitude != 0) {
                                            stringBuffer.append(GDLocation.getInstance().myBDlatitude);
                                            stringBuffer.append(",");
                                            stringBuffer.append(GDLocation.getInstance().myBDlongitude);
                                            // Evaluates setLocation(30.1,120.2) in the page,
                                            // passing the two numbers as arguments.
                                            String location = "javascript: setLocation(" + stringBuffer.toString() + ")";
                                            mBrowserView.loadUrl(location);
                                        }else {
                                            postDelayed(() -> {
                                                if (GDLocation.getInstance().myBDlatitude != 0) {
                                                    stringBuffer.append(GDLocation.getInstance().myBDlatitude);
                                                    stringBuffer.append(",");
                                                    stringBuffer.append(GDLocation.getInstance().myBDlongitude);
                                                    String location = "javascript:setLocation(" + stringBuffer.toString() + ")";
                                                    mBrowserView.loadUrl(location);
                                                }else {
                                                    postDelayed(() -> {
                                                        if (GDLocation.getInstance().myBDlatitude != 0) {
                                                            stringBuffer.append(GDLocation.getInstance().myBDlatitude);
                                                            stringBuffer.append(",");
                                                            stringBuffer.append(GDLocation.getInstance().myBDlongitude);
                                                            String location = "javascript:setLocation(" + stringBuffer.toString() + ")";
                                                            mBrowserView.loadUrl(location);
                                                        }else {
                                                            // Reached only after all three checks see a zero
                                                            // latitude.
                                                            ToastUtils.show("检测到网络环境较差！ 请换个开阔点的地方再试！");
                                                        }
                                                    }, 5000);
                                                }
                                            }, 5000);
                                        }
                                    }, 5000);
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                // When the denial is permanent, the user is sent to the app's
                                // permission settings.
                                if (never) {
                                    ToastUtils.show("被永久拒绝授权，请手动授予权限");
                                    // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                    XXPermissions.startPermissionActivity(getAttachActivity());
                                } else {
                                    ToastUtils.show("获取权限失败");
                                }
                            }
                        });

                // The permission request is asynchronous, so this returns before the user answers.
                return "0,0";
            }
        }
        @JavascriptInterface
        public void enterRoom(String serverid, String type, String room ,String name,String password) {
            if (!DangJianFragment.isPortalUrl(currentUrl)) {
                return;
            }
            PushBean pushBean=new PushBean();
            pushBean.setServerid(serverid);
            pushBean.setType(type);
            pushBean.setRoom(room);
            pushBean.setName(name);
            pushBean.setPassword(password);
            startActivity(new Intent(getAttachActivity(), MeetActivity.class).putExtra("huiyiflg",1).putExtra("push",pushBean));

        }
        @JavascriptInterface
        public void callPhone(String telephone) {
            if (!DangJianFragment.isPortalUrl(currentUrl)) {
                return;
            }
            numbers=telephone;
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:"+numbers));
            // Adds the new-task flag to the dial intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        }
    }
    @CheckNet
    private void reload() {
        mBrowserView.reload();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        mBrowserView.reload();
    }

    @Override
    public StatusLayout getStatusLayout() {
        return mStatusLayout;
    }
    /**
     * The toolbar left icon is set only on pages whose title differs from the home title, and
     * tapping it steps back in history.
     */
    @Override
    public void onLeftClick(View view) {
        mBrowserView.goBack();
    }
    /**
     * {@link BrowserView.BrowserViewClient}
     */
    private class MyBrowserViewClient extends BrowserView.BrowserViewClient {

        /**
         * Posted to the main thread; the error view's retry click calls reload.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // 显示失败提示
            post(() -> showError(view1 -> reload()));
        }

        /**
         * Records the lower-cased scheme in urlheader and the full URL in currentUrl before any
         * bridge call from the new page. getScheme returns null for strings without a scheme.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            final Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (scheme != null) {
                scheme = scheme.toLowerCase();
            }
            PeiXunFragment.this.urlheader=scheme;
            currentUrl = url;
            mProgressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Runs after a successful load or an error, so it also ends any pending refresh.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // 隐藏进度条
            mProgressBar.setVisibility(View.GONE);
            // 结束下拉刷新
            mRefreshLayout.finishRefresh();
            // 切换到加载完成状态
            showComplete();
        }

        /**
         * Always returns true, so the WebView never follows links itself. http, https and file
         * URLs are loaded here; others, such as tel:123, are dropped. URLs passing isPortalUrl get
         * the app headers, e.g. a portal page link, while other sites load without them.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            final Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (scheme != null) {
                scheme = scheme.toLowerCase();
            }
            if ("http".equalsIgnoreCase(scheme) ||
                    "https".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme)) {
                // 只加载 http、https、file 地址，本站 https 地址带上请求头
                if (DangJianFragment.isPortalUrl(url)) {
                    view.loadUrl(url, AppApplication.getInstance().headers);
                } else {
                    view.loadUrl(url);
                }
            }
            return true;
        }
    }

    /**
     * {@link BrowserView.BrowserChromeClient}
     */
    private class MyBrowserChromeClient extends BrowserView.BrowserChromeClient {

        /**
         * Hands the view to the base client.
         */
        private MyBrowserChromeClient(BrowserView browserView) {
            super(browserView);
        }

        /**
         * Only an exact match of the fixed home-page title hides the back icon; every other
         * non-null title shows it. In both cases the page title becomes the toolbar title.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (title != null) {
                if(title.equals("市域治理首页")){
                    mHintView.setVisibility(View.INVISIBLE);
                    PeiXunFragment.this.setLeftIcon(null);
                    PeiXunFragment.this.setTitle(title);
                    PeiXunFragment.this.setRightIcon(null);
                } else {
                    mHintView.setVisibility(View.INVISIBLE);
                    PeiXunFragment.this.setLeftIcon(R.drawable.icon_back);
                    PeiXunFragment.this.setTitle(title);
                    PeiXunFragment.this.setRightIcon(null);
                }

            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // WebView reports progress from 0 to 100, which the bar shows directly.
            mProgressBar.setProgress(newProgress);
        }
    }
}
