/*
 * Hosts a WebView-based home page and wires it into the native app. initView finds the views and
 * registers for EventBus, and initData then attaches the page clients, writes the token cookie and
 * loads the home address, so initView must run first. Page callbacks drive the progress bar, the
 * pull-to-refresh state, the error view and a toolbar that switches between a home look and a
 * back-and-title look. The JavaScript bridge "TYWebApi" offers dialing, location and meeting
 * entry, each honoured only while the last started page is an https address on the home host.
 */
package cn.caltanex.twjrgl.ui.fragment;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import cn.caltanex.twjrgl.R;
import cn.caltanex.twjrgl.action.StatusAction;
import cn.caltanex.twjrgl.aop.CheckNet;
import cn.caltanex.twjrgl.app.AppApplication;
import cn.caltanex.twjrgl.common.MyFragment;
import cn.caltanex.twjrgl.helper.ActivityStackManager;
import cn.caltanex.twjrgl.http.response.PushBean;
import cn.caltanex.twjrgl.other.PermissionCallback;
import cn.caltanex.twjrgl.ui.activity.HomeActivity;
import cn.caltanex.twjrgl.ui.activity.MeetActivity;
import cn.caltanex.twjrgl.ui.event.CollectionEvent;
import cn.caltanex.twjrgl.ui.popup.LocationPopup;
import cn.caltanex.twjrgl.ui.utils.GDLocation;
import cn.caltanex.twjrgl.widget.BrowserView;
import cn.caltanex.twjrgl.widget.StatusLayout;
import cn.caltanex.twjrgl.widget.XCollapsingToolbarLayout;
import cn.robotpen.utils.screen.LogUtils;

import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.base.BaseFragmentAdapter;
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
 *    desc   : 首页界面
 */
public final class HomeFragment extends MyFragment<HomeActivity> implements  StatusAction, OnRefreshListener {

    private Toolbar mToolbar;
    private TextView mHintView;
    private TextView mAddressView;
    private BrowserView mBrowserView;

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private Button insertab;

    private AppCompatImageView mSearchView;

    private ClearEditText et_url;

    private AppCompatTextView tv_home_address;

    private BaseFragmentAdapter<MyFragment> mPagerAdapter;

    private XCollapsingToolbarLayout mCollapsingToolbarLayout;

    private RegexEditText  regexEditText;// 输入框

    private ProgressBar mProgressBar;// 地址加载状态

    private StatusLayout mStatusLayout;// 页面加载状态

    private SmartRefreshLayout mRefreshLayout;

    private LocationPopup popup; //弹出框

    private String dizhi;

    /** 电话的号码 */
    private String numbers;

    private String url;

    private String titles;
    /** 加载的flg */
    private Boolean jiazaiflg=true;

    private String urlheader;

    /**
     * Its host is the reference for isPortalUrl, which decides which pages get the shared request
     * headers and may use the bridge.
     */
    private static final String HOME_URL = "https://shop.example/mall";

    /** 当前主框架页面地址 */
    private volatile String currentUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.home_fragment;
    }

    @Override
    protected void initView() {


        // Paired with the unregister in onDestroy, and needed for the CollectionEvent subscriber
        // to receive events.
        EventBus.getDefault().register(this);// 注册到事件主线
        mHintView = findViewById(R.id.tv_home_hint);
        mToolbar = findViewById(R.id.bar1);
        ImmersionBar.setTitleBar(getAttachActivity(), mToolbar);
        mStatusLayout=findViewById(R.id.hl_browser_hint);
        mProgressBar=findViewById(R.id.pb_browser_progress);
        mRefreshLayout=findViewById(R.id.sl_browser_refresh);
        mBrowserView=findViewById(R.id.wv_browser_view);
        mRefreshLayout.setOnRefreshListener(this);
        // Location is started again in initData; this delayed start runs 2000 ms after the views
        // are bound.
        postDelayed(() -> GDLocation.getInstance().start(), 2000);
    }



    @Override
    protected void initData() {
        // The clients are set before loadUrl so the first page's start, title, progress and error
        // callbacks already reach them.
        mBrowserView.setBrowserViewClient(new MyBrowserViewClient());
        mBrowserView.setBrowserChromeClient(new MyBrowserChromeClient(mBrowserView));

        //设置cookies
        syncCookie(AppApplication.getInstance().getApplicationContext(), HOME_URL);
        mBrowserView.getSettings().setJavaScriptEnabled(true);
        mBrowserView.loadUrl(HOME_URL, AppApplication.getInstance().headers);
        mBrowserView.addJavascriptInterface(new JavascriptHandler(), "TYWebApi");
        GDLocation.getInstance().start();
    }

    protected void initData2(String url) {
        mBrowserView.loadUrl(url, AppApplication.getInstance().headers);
    }


    private String getDomain(String url) {
        url = url.replace("http://", "").replace("https://", "");
        if (url.contains("/")) {
            url = url.substring(0, url.indexOf('/'));
        }
        return url;

    }

    //cookies
    @SuppressWarnings("deprecation")
    private void syncCookie(Context context, String url) {
        // Failures are only logged, so a cookie problem never stops the page from loading.
        try {
            LogUtils.d("Nat: webView.syncCookie.url",url);
            // Before Lollipop the CookieSyncManager has to be created before CookieManager is used
            // and synced afterwards; from Lollipop on, flush persists the change instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(context);
            }

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Session cookies are cleared first, so any earlier session-only TOKEN is replaced by
            // the one written below.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeSessionCookie();
            } else {
                cookieManager.removeSessionCookies(null);
            }

            String oldCookie = cookieManager.getCookie(url);
            if (oldCookie != null) {
                LogUtils.d("Nat: webView.syncCookieOutter.oldCookie", "present");
            }

            // The cookie value comes from the same "token" entry of the shared headers that
            // loadUrl sends as request headers.
            cookieManager.setCookie(url, "TOKEN=" + AppApplication.getInstance().headers.get("token"));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                cookieManager.flush();
            }

            String newcookie =  cookieManager.getCookie(url);
            if (newcookie != null) {
                LogUtils.d("Nat: webView.syncCookie.newCookie", "present");
            }

        } catch (Exception e) {
            LogUtils.e("Nat: webView.syncCookie failed",e.toString());
        }
    }

    /**
     * Returns the opposite of whatever the base fragment reports.
     */
    @Override
    public boolean isStatusBarEnabled() {
        // 使用沉浸式状态栏
        return !super.isStatusBarEnabled();
    }

    private class MyBrowserViewClient extends BrowserView.BrowserViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Posted to the UI thread; the error view's retry action runs reload, which checks the
            // network before reloading.
            post(() -> showError(v -> reload()));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The lower-cased scheme is kept in urlheader, and the address in currentUrl, which is
            // what gates every bridge call.
            String scheme = Uri.parse(url).getScheme();
            if (scheme != null) {
                scheme = scheme.toLowerCase();
            }
            urlheader=scheme;
            currentUrl = url;
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs for success and error alike, so the progress bar, the pull-to-refresh spinner
            // and the status layout are reset in each case.
            mProgressBar.setVisibility(View.GONE);
            // 刷新布局
            mRefreshLayout.finishRefresh();
            showComplete();
        }

        /**
         * 新的跳转
         * @param view
         * @param url
         * @return
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 这里拦截 url 返回 true，由页面内部自己处理；http、https、file 的地址重新加载，只有本站 https 地址带上请求头
            String scheme = Uri.parse(url).getScheme();
            // Lower-cased here, although the comparisons below ignore case anyway.
            if (scheme != null) {
                scheme = scheme.toLowerCase();
            }

            // Only http, https and file addresses are loaded; any other scheme, for example tel:
            // or mailto:, is swallowed because the method still returns true.
            if("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)||"file".equalsIgnoreCase(scheme)){
                // Headers, and so the token, go only to https addresses on the home host; other
                // hosts are loaded without them.
                if (isPortalUrl(url)) {
                    view.loadUrl(url, AppApplication.getInstance().headers);
                } else {
                    view.loadUrl(url);
                }
            }

            // Always true, so WebView never follows a link on its own and every navigation passes
            // through the branch above.
            return true;
        }
    }

    private class MyBrowserChromeClient extends BrowserView.BrowserChromeClient {

        private MyBrowserChromeClient(BrowserView browserView) {
            super(browserView);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (title != null ) {
                // A page titled "_index" is treated as the home screen: no back icon and no title,
                // the hint text shown and a search icon on the right. Any other title shows the
                // back icon and the title instead. A null title leaves the toolbar as it was.
                if(title.equals("_index")){
                    titles=title;
                    setLeftIcon(null);
                    setTitle(null);
                    mHintView.setVisibility(View.VISIBLE);
                    setRightIcon(R.drawable.search_ic);
                }else{
                    mHintView.setVisibility(View.INVISIBLE);
                    setLeftIcon(R.drawable.icon_back);
                    setTitle(title);
                    setRightIcon(null);
                }

            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The progress value runs from 0 to 100 and feeds the bar that onPageStarted shows and
            // onPageFinished hides.
            mProgressBar.setProgress(newProgress);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 网页能后退时先后退网页
          if (keyCode == KeyEvent.KEYCODE_BACK && mBrowserView.canGoBack()) {
              mBrowserView.goBack();
              return true;
          }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The check keeps unregister from running for an instance that never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Override
    public StatusLayout getStatusLayout() {

        return mStatusLayout;
    }

    private boolean isPortalUrl(String url) {
        return url != null && url.startsWith("https://") && getDomain(url).equalsIgnoreCase(getDomain(HOME_URL));
    }
    @CheckNet
    private void reload() {
        // If the application or the connectivity service cannot be obtained, the check is skipped
        // and the reload goes ahead.
        Application application = ActivityStackManager.getInstance().getApplication();
        if (application != null) {
            ConnectivityManager manager = ContextCompat.getSystemService(application, ConnectivityManager.class);
            if (manager != null) {
                NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                if (activeNetwork == null || !activeNetwork.isConnected()) {
                    ToastUtils.show(R.string.common_network);
                    return;
                }
            }
        }

        mBrowserView.reload();
    }
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {

        // Pull-to-refresh reloads the current page; onPageFinished later calls finishRefresh to
        // stop the spinner.
        mBrowserView.reload();
    }
    @Override
    public void onLeftClick(View view) {
        // The back icon only appears on pages whose title is not "_index", so this steps back
        // toward the home page.
        mBrowserView.goBack(); // 后退网页
    }
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }
    /**
     * Delivered on the main thread because WebView loads must run there; the event's address is
     * loaded with the shared headers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(CollectionEvent mCollectionEvent) {
        initData2(mCollectionEvent.getUrl());

    }

    /**
     * JavascriptHandler
     *h5与native通信
     */
    class JavascriptHandler {
        @JavascriptInterface
        public void callPhone(String phone){
            // Each bridge method first checks the page that last started loading, so pages on
            // other hosts get no effect, or "0,0" from getLocation.
            if (!isPortalUrl(currentUrl)) {
                return;
            }
            numbers=phone;
            // ACTION_DIAL only opens the dialer with the number filled in, so the user still has
            // to confirm the call and no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + numbers);
            intent.setData(data);
            // NEW_TASK is added before the activity starts the dialer.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        }
        @JavascriptInterface
        public String getLocation() {
            if (!isPortalUrl(currentUrl)) {
                return "0,0";
            }
            StringBuffer stringBuffer = new StringBuffer();
            // With permission already granted, the answer is returned at once as
            // "latitude,longitude", for example 30.5 and 114.3 give "30.5,114.3". Without it, the
            // permission request is started, "0,0" is returned at once and any position reaches
            // the page later through its setLocation function.
            if(!XXPermissions.isGrantedPermission(getAttachActivity(), "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")){
                //申请权限
                XXPermissions.with(getAttachActivity())
                        // 申请多个权限
                        .permission("android.permission.ACCESS_FINE_LOCATION")
                        .permission("android.permission.ACCESS_COARSE_LOCATION")
                        .request(new PermissionCallback() {

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (all) {
                                    ToastUtils.show( "获取权限成功！");
                                    GDLocation.getInstance().start();
                                    // After the grant, the fix is polled three times, 5, 10 and 15
                                    // seconds later; a non-zero latitude is taken as a fix, and
                                    // the buffer is filled only once because each poll appends
                                    // only when it takes the result.
                                    postDelayed(() -> {
                                        if (GDLocation.getInstance().myBDlatitude != 0) {
                                            stringBuffer.append(GDLocation.getInstance().myBDlatitude);
                                            stringBuffer.append(",");
                                            stringBuffer.append(GDLocation.getInstance().myBDlongitude);
                                            final String url1 = "javascript: setLocation(" + stringBuffer.toString() + ")";
                                            mBrowserView.loadUrl(url1);
                                        } else {

                                            postDelayed(() -> {
                                                if (GDLocation.getInstance().myBDlatitude != 0) {
                                                    stringBuffer.append(GDLocation.getInstance().myBDlatitude);
                                                    stringBuffer.append(",");
                                                    stringBuffer.append(GDLocation.getInstance().myBDlongitude);
                                                    final String url1 = "javascript:setLocation(" + stringBuffer.toString() + ")";
                                                    mBrowserView.loadUrl(url1);
                                                } else {

                                                    postDelayed(() -> {
                                                        if (GDLocation.getInstance().myBDlatitude != 0) {
                                                            stringBuffer.append(GDLocation.getInstance().myBDlatitude);
                                                            stringBuffer.append(",");
                                                            stringBuffer.append(GDLocation.getInstance().myBDlongitude);
                                                            final String url1 = "javascript:setLocation(" + stringBuffer.toString() + ")";
                                                            mBrowserView.loadUrl(url1);
                                                        } else {

                                                            // Reached when the latitude is still 0 after the
                                                            // third poll, 15 seconds after the grant.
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
                                // A permanent denial sends the user to the app's permission
                                // settings, since asking again would not show a dialog.
                                if (never) {
                                    ToastUtils.show( "被永久拒绝授权，请手动授予权限");
                                    // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                    XXPermissions.startPermissionActivity(getAttachActivity());
                                } else {
                                    ToastUtils.show( "获取权限失败");
                                }
                            }
                        });
            }else{
                stringBuffer.append(GDLocation.getInstance().myBDlatitude);
                stringBuffer.append(",");
                stringBuffer.append(GDLocation.getInstance().myBDlongitude);
                return stringBuffer.toString();
            }
            return "0,0";
        }

        /**
         * 会议进入接口
         */
        @JavascriptInterface
        public void enterRoom(String serverid,String  type,String  room,String  name,String  password) {
            if (!isPortalUrl(currentUrl)) {
                return;
            }
            // The five page values are copied as they are into the bean, which is handed to
            // MeetActivity as the "push" extra, with "huiyiflg" set to 1.
            PushBean pushBean=new PushBean();
            pushBean.setServerid(serverid);
            pushBean.setType(type);
            pushBean.setRoom(room);
            pushBean.setName(name);
            pushBean.setPassword(password);

            startActivity(new Intent(getAttachActivity(), MeetActivity.class).putExtra("huiyiflg",1).putExtra("push",pushBean));

        }


    }



}
