/*
 * Hosts the portal home page in an embedded web view, with pull-to-refresh, a progress bar, and a
 * toolbar whose title and back icon follow the page title. initData wires up the page and chrome
 * callbacks, writes the login token into a TOKEN cookie, loads HOME_URL with the app's header map,
 * and exposes a TYWebApi bridge to page scripts. Event-bus messages for an account change, or a
 * refresh with index 2, run initData again. The page callbacks record currentUrl, and every bridge
 * method first checks that this address is https on the HOME_URL host before it gives a location
 * or opens the meeting screen or the dialer.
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

public final class DangJianFragment extends MyFragment<HomeActivity> implements StatusAction,
        OnRefreshListener {

    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    private BaseFragmentAdapter<MyFragment> mPagerAdapter;
    private XCollapsingToolbarLayout mCollapsingToolbarLayout;
    private AppCompatImageView mSearchView;

    private AppCompatTextView tv_home_address;

    private LocationPopup popup;

    public static DangJianFragment newInstance() {
        return new DangJianFragment();
    }

    private BrowserView mBrowserView;

    private Toolbar mToolbar;
    private SmartRefreshLayout mRefreshLayout;

    private ProgressBar mProgressBar;

    /**
     * Holds the lowercased scheme of the last page started, or null when the address has none; it
     * is set in onPageStarted.
     */
    private String urlheader;
    private StatusLayout mStatusLayout;
    private String url;
    private String titles;

    private RegexEditText regexEditText;
    private Button insertab;
    private ClearEditText et_url;
    private String dizhi;

    private TextView mAddressView;
    private TextView mHintView;

    private String numbers;

    private Boolean  jiazaiflg = true;

    /**
     * Serves as the cookie domain, the first page loaded, and the only host that isPortalUrl
     * accepts.
     */
    private static final String HOME_URL = "https://portal.example/Home/VeteranIndex";

    /** 当前主框架页面地址 */
    private volatile String currentUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.dangjian_fragment;
    }

    @Override
    protected void initView() {
        // The guard stops a second register when initView runs again for a recreated view;
        // EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mHintView = findViewById(R.id.tv_home_hint);
        mToolbar = findViewById(R.id.bar1);
        ImmersionBar.setTitleBar(getAttachActivity(), mToolbar);
        mStatusLayout = findViewById(R.id.hl_browser_hint);
        mProgressBar = findViewById(R.id.pb_browser_progress);
        mRefreshLayout = findViewById(R.id.sl_browser_refresh);
        mBrowserView = findViewById(R.id.wv_browser_view);

        // 设置刷新监听
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        // 设置 WebView 生命周期回调
        mBrowserView.setBrowserViewClient(new MyBrowserViewClient());
        // 设置 WebChrome 生命周期回调
        mBrowserView.setBrowserChromeClient(new MyBrowserChromeClient(mBrowserView));

        // The cookie is written before loadUrl so that the first request to HOME_URL already
        // carries the TOKEN cookie.
        syncCookie(AppApplication.getInstance().getApplicationContext(), HOME_URL);
        mBrowserView.getSettings().setJavaScriptEnabled(true);
        // 加载网页
        mBrowserView.loadUrl(HOME_URL,AppApplication.getInstance().headers);

        // Page scripts see this object as TYWebApi, and WebView calls its methods on a background
        // thread of its own, not on the main thread.
        mBrowserView.addJavascriptInterface(new JavascriptHandler (), "TYWebApi");
    }

    /**
     * Reruns the whole setup: new clients, a fresh token cookie, and a load of HOME_URL rather
     * than the page the user was on.
     */
    protected void userChange() {
        initData();
    }

    // 账号切换
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(OrgChangeEvent event) {
        userChange();
    }

    // 刷新页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ShauxinEvent event) {
        // Only index 2 reloads here; any other index value is ignored by this fragment.
        if (event.getIndex()==2)
            initData();
    }

    @Override
    public boolean isStatusBarEnabled() {
        // Inverts the base class default, so this fragment reports the opposite of what MyFragment
        // would.
        return !super.isStatusBarEnabled();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back walks the web history first; only when there is no earlier page does the key go
            // to the base handling.
            if (mBrowserView.canGoBack()) {
                mBrowserView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in initView, so the bus no longer holds this fragment
        // once it is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 同步Cookie至WebView进行访问.
     *
     * @param context
     * @param url
     */
    private void syncCookie(Context context, String url) {
        try {
            LogUtils.d("Nat: webView.syncCookie.url", url);
            // Before Lollipop, a CookieSyncManager instance must exist before cookies can be
            // synced.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(context);
            }
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeSessionCookie();
            } else {
                // The TOKEN cookie below is set with no expiry, so it is a session cookie too;
                // clearing session cookies first drops a previous account's token before the
                // current one is written.
                cookieManager.removeSessionCookies(null);
            }
            String oldCookie = cookieManager.getCookie(url);
            if (null != oldCookie) {
                // 不输出 Cookie 内容，避免令牌写入日志
                LogUtils.d("Nat: webView.syncCookieOutter.oldCookie", "present");
            }

            // The value comes from the "token" entry of the shared header map, the same map sent
            // as request headers on portal loads.
            cookieManager.setCookie(url, "TOKEN="+ AppApplication.getInstance().headers.get("token"));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                // flush writes the cookie store to disk; on older versions CookieSyncManager.sync
                // does the same job.
                cookieManager.flush();
            }
            String newCookie = cookieManager.getCookie(url);
            if (null != newCookie) {
                LogUtils.d("Nat: webView.syncCookie.newCookie", "present");
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, so the page load in initData still goes ahead.
            LogUtils.e("Nat: webView.syncCookie failed", e.toString());
        }
    }

    /**
     * Tracks the page address, drives the progress bar and pull-to-refresh, and decides how each
     * link is loaded.
     */
    private class MyBrowserViewClient extends BrowserView.BrowserViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The error view's retry click calls reload(), which checks the network first;
            // onRefresh instead reloads directly.
            post(() -> showError(view1 -> reload()));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // 获取 url 头
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (scheme != null) {
                scheme = scheme.toLowerCase();
            }
            urlheader = scheme;
            // Written here on the main thread and read by the bridge methods on WebView's
            // background thread, which is why the field is volatile.
            currentUrl = url;
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mProgressBar.setVisibility(View.GONE);
            // Ends any pull-to-refresh spinner that onRefresh started.
            mRefreshLayout.finishRefresh();
            showComplete();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 获取 url 头
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (scheme != null) {
                scheme = scheme.toLowerCase();
            }
            // http, https and file links stay in this web view; any other scheme falls through to
            // the final return true and is dropped without loading.
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme)) {
                // 跳转到这个链接
                if (isPortalUrl(url)) {
                    // Only https links on the HOME_URL host get the header map with the token;
                    // every other link is loaded without it.
                    view.loadUrl(url,AppApplication.getInstance().headers);
                } else {
                    view.loadUrl(url);
                }
                return true;

            }
            return true;
        }
    }

    /**
     * Keeps the toolbar in step with the page title and feeds load progress to the bar.
     */
    private class MyBrowserChromeClient extends BrowserView.BrowserChromeClient {

        private MyBrowserChromeClient(BrowserView view) {
            super(view);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (title != null) {
                // The fixed home title shows no left icon, since there is nothing to go back to;
                // any other title shows icon_back, whose click reaches onLeftClick. The hint view
                // is hidden in both cases.
                if (title.equals("党建服务首页")) {
                    mHintView.setVisibility(View.INVISIBLE);
                    setLeftIcon(null);
                    setTitle(title);
                    setRightIcon(null);
                } else {
                    mHintView.setVisibility(View.INVISIBLE);
                    setLeftIcon(R.drawable.icon_back);
                    setTitle(title);
                    setRightIcon(null);
                }
            }

        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mProgressBar.setProgress(newProgress);
        }
    }

    @Override
    public StatusLayout getStatusLayout() {
        return mStatusLayout;
    }

    /** 门户站点（两个门户页签共用）的 https 地址 */
    static boolean isPortalUrl(String url) {
        // A null URL returns false at once. Otherwise the result is true only for https on the
        // HOME_URL host, with scheme and host compared ignoring case, so an upper-case scheme or
        // host still passes. http on that host, https on another host, or an address with no host
        // all give false.
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String homeHost = Uri.parse(HOME_URL).getHost();
        return host != null && host.equalsIgnoreCase(homeHost) && "https".equalsIgnoreCase(scheme);
    }

    // 这个注解的作用是请求一次网络，如果没有网络就弹 Toast，然后就不执行重新加载
    @CheckNet
    private void reload() {
        mBrowserView.reload();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull-to-refresh reloads the current page, not HOME_URL, and skips the network check that
        // reload() has.
        mBrowserView.reload();
    }

    /**
     * Each bridge method does nothing, or returns "0,0", unless currentUrl is an https address on
     * the HOME_URL host.
     */
    class JavascriptHandler {
        @JavascriptInterface
        public String getLocation() {
            // Pages off the portal get the placeholder "0,0", the same value returned while
            // permission is still missing.
            if (!isPortalUrl(currentUrl)) {
                return "0,0";
            }
            StringBuffer stringBuffer = new StringBuffer();
            // With permission already granted, the answer is immediate: latitude 30.5 and
            // longitude 114.3 give "30.5,114.3". The values are whatever GDLocation currently
            // holds, so they can still be 0.
            if (XXPermissions.isGrantedPermission(getAttachActivity(), Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION)) {
                stringBuffer.append(GDLocation.getInstance().myBDlatitude);
                stringBuffer.append(",");
                stringBuffer.append(GDLocation.getInstance().myBDlongitude);
                return stringBuffer.toString();
            }else{XXPermissions.with(getAttachActivity())
                    // 申请定位权限
                    .permission(Permission.ACCESS_FINE_LOCATION)
                    .permission(Permission.ACCESS_COARSE_LOCATION)
                    .request(new PermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // A partial grant does nothing, which leaves the page with the "0,0"
                            // it already received.
                            if (all) {
                                ToastUtils.show("获取权限成功！");
                                // start() begins locating, but no result is ready yet, so the
                                // value is read in the delayed checks below.
                                GDLocation.getInstance().start();

                                // 定位结果未就绪时每 5 秒重试一次，最多三次
                                postDelayed(() -> {
                                    // A latitude of 0 counts as "no fix yet". Checks run 5, 10 and
                                    // 15 seconds after the grant. Because getLocation has already
                                    // returned, a found pair reaches the page through a
                                    // javascript: URL that calls setLocation(lat,lng).
                                    if (GDLocation.getInstance().myBDlatitude != 0) {
                                        stringBuffer.append(GDLocation.getInstance().myBDlatitude);
                                        stringBuffer.append(",");
                                        stringBuffer.append(GDLocation.getInstance().myBDlongitude);
                                        String backjs = "javascript: setLocation("+stringBuffer.toString()+")";
                                        mBrowserView.loadUrl(backjs);
                                    }else {
                                        postDelayed(() -> {
                                            if (GDLocation.getInstance().myBDlatitude != 0) {
                                                stringBuffer.append(GDLocation.getInstance().myBDlatitude);
                                                stringBuffer.append(",");
                                                stringBuffer.append(GDLocation.getInstance().myBDlongitude);
                                                String backjs = "javascript:setLocation(" + stringBuffer.toString() + ")";
                                                mBrowserView.loadUrl(backjs);
                                            } else {
                                                postDelayed(() -> {
                                                    if (GDLocation.getInstance().myBDlatitude != 0) {
                                                        stringBuffer.append(GDLocation.getInstance().myBDlatitude);
                                                        stringBuffer.append(",");
                                                        stringBuffer.append(GDLocation.getInstance().myBDlongitude);
                                                        String backjs = "javascript:setLocation(" + stringBuffer.toString() + ")";
                                                        mBrowserView.loadUrl(backjs);
                                                    } else {
                                                        // Reached only when the third check, 15 seconds
                                                        // after the grant, still finds latitude 0.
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
                            // The never flag means the system will not show the dialog again, so
                            // the settings page is the only way left to grant the permission.
                            if (never) {
                                ToastUtils.show("被永久拒绝授权，请手动授予权限");
                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                XXPermissions.startPermissionActivity(getAttachActivity(),new String[0]);
                            } else {
                                ToastUtils.show("获取权限失败");
                            }
                        }
                    });

            }
            // Returned at once while the permission dialog is pending; any later result arrives
            // through setLocation instead.
            return "0,0";
        }

        //跳转视频通话界面
        @JavascriptInterface
        public void enterRoom(String serverId, String type, String room, String name, String password) {
            if (!isPortalUrl(currentUrl)) {
                return;
            }
            // Packs the page's five arguments into a PushBean and opens MeetActivity with it under
            // "push", with huiyiflg set to 1.
            PushBean pushBean = new PushBean();
            pushBean.setServerid(serverId);
            pushBean.setType(type);
            pushBean.setRoom(room);
            pushBean.setName(name);
            pushBean.setPassword(password);
            startActivity(new Intent(getAttachActivity(), MeetActivity.class).putExtra("huiyiflg",1).putExtra("push",pushBean));
        }

        //打开拨号界面
        @JavascriptInterface
        public void callPhone(String numbers) {
            if (!isPortalUrl(currentUrl)) {
                return;
            }
            // The number is stored in the numbers field and placed in a tel: URI; ACTION_DIAL only
            // fills in the dialer, and the user still places the call.
            DangJianFragment.this.numbers = numbers;
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + DangJianFragment.this.numbers);
            intent.setData(data);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        }

    }

    @Override
    public void onLeftClick(View view) {
        // Driven by the toolbar's left icon, which shows only when the title is not the home
        // title; it steps back one page in the web history.
        mBrowserView.goBack();
    }

}
