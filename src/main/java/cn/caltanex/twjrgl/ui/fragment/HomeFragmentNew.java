/*
 * Hosts the home web page in a BrowserView and links it to native features. Setup writes a TOKEN
 * cookie, loads the home URL with the app's shared headers, and exposes a JavascriptHandler so
 * page script can ask for the location, join a meeting room or open the dialer. Two tiles post a
 * ShouYeTiaoZhuanEvent only when the login menu grants the matching entry. The grant flags are
 * computed in initView and recomputed on each OrgChangeEvent, which the fragment registers for in
 * initView and stops receiving in onDestroy. Pull-to-refresh and the error view both reload the
 * page.
 */
package cn.caltanex.twjrgl.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.caltanex.twjrgl.R;
import cn.caltanex.twjrgl.action.StatusAction;
import cn.caltanex.twjrgl.aop.CheckNet;
import cn.caltanex.twjrgl.app.AppApplication;
import cn.caltanex.twjrgl.common.MyFragment;
import cn.caltanex.twjrgl.http.response.PushBean;
import cn.caltanex.twjrgl.other.PermissionCallback;
import cn.caltanex.twjrgl.ui.activity.HomeActivity;
import cn.caltanex.twjrgl.ui.activity.MeetActivity;
import cn.caltanex.twjrgl.ui.dialog.MessageDialog;
import cn.caltanex.twjrgl.ui.event.OrgChangeEvent;
import cn.caltanex.twjrgl.ui.event.ShouYeTiaoZhuanEvent;
import cn.caltanex.twjrgl.ui.utils.GDLocation;
import cn.caltanex.twjrgl.widget.BrowserView;
import cn.caltanex.twjrgl.widget.StatusLayout;
import cn.robotpen.utils.screen.LogUtils;

import com.flyco.roundview.RoundLinearLayout;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class HomeFragmentNew extends MyFragment<HomeActivity>
        implements StatusAction, OnRefreshListener {

    public static HomeFragmentNew newInstance() {
        return new HomeFragmentNew();
    }

    /**
     * The start page and the host check in isHomeHost both derive from this URL, so changing it
     * also changes which links stay inside the WebView.
     */
    private static final String HOME_URL = "https://test.portal.example/mall";

    private BrowserView mBrowserView;
    private StatusLayout mStatusLayout;
    private SmartRefreshLayout mRefreshLayout;
    private RoundLinearLayout longcheng;
    private RoundLinearLayout tuiyi;
    private String numbers;
    /**
     * 0 means not granted and 1 means granted; both flags are set from the login menu and read by
     * the tile click listeners.
     */
    private int veteranPermission=0;
    private int cityPermission=0;

    @Override
    protected int getLayoutId() {
        return R.layout.home_fragment;
    }

    @Override
    protected void initView() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mBrowserView = findViewById(R.id.wv_browser_view);
        longcheng = findViewById(R.id.zhihuolongcheng);
        mStatusLayout = findViewById(R.id.hl_browser_hint);
        mRefreshLayout = findViewById(R.id.sl_browser_refresh);
        tuiyi = findViewById(R.id.tuiyijunran);

        mRefreshLayout.setOnRefreshListener(this);

        // Starts location tracking two seconds after view setup, and initData starts it again, so
        // GDLocation may already hold a fix by the time the page calls getLocation.
        postDelayed(() -> GDLocation.getInstance().start(), 2000);

        veteranPermission = 0;
        cityPermission = 0;

        // Menu entries the logged-in user may open
        for (String s : AppApplication.getInstance().getLoginBean().getMenu()) {
            // Matching is exact and case-sensitive, and each matching menu entry sets its own
            // flag; a menu that lists neither entry leaves both flags at 0.
            if (s.equals("\u9000\u5f79\u519b\u4eba")) veteranPermission = 1;
            if (s.equals("\u5e02\u57df\u6cbb\u7406")) cityPermission = 1;
        }

        longcheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the permission, only a dialog with a confirm button and no cancel button
                // appears; with it, index 1 is posted to whichever EventBus subscriber handles
                // ShouYeTiaoZhuanEvent.
                if (cityPermission == 0) {
                    new MessageDialog.Builder(getAttachActivity())
                            .setTitle("\u6e29\u99a8\u63d0\u793a")
                            .setMessage("\u60a8\u7684\u6743\u9650\u4e0d\u8db3\uff01")
                            .setConfirm(getString(R.string.common_confirm))
                            .setCancel(null)
                            .show();
                } else {
                    ShouYeTiaoZhuanEvent shouYeTiaoZhuanEvent = new ShouYeTiaoZhuanEvent();
                    shouYeTiaoZhuanEvent.setIndex(1);
                    EventBus.getDefault().post(shouYeTiaoZhuanEvent);
                }
            }
        });

        tuiyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the same gate as the longcheng tile, but keyed on veteranPermission and
                // posting index 2.
                if (veteranPermission == 0) {
                    new MessageDialog.Builder(getAttachActivity())
                            .setTitle("\u6e29\u99a8\u63d0\u793a")
                            .setMessage("\u60a8\u7684\u6743\u9650\u4e0d\u8db3\uff01")
                            .setConfirm(getString(R.string.common_confirm))
                            .setCancel(null)
                            .show();
                } else {
                    ShouYeTiaoZhuanEvent shouYeTiaoZhuanEvent = new ShouYeTiaoZhuanEvent();
                    shouYeTiaoZhuanEvent.setIndex(2);
                    EventBus.getDefault().post(shouYeTiaoZhuanEvent);
                }
            }
        });

    }

    @Override
    protected void initData() {
        mBrowserView.setBrowserViewClient(new MyBrowserViewClient());
        mBrowserView.setBrowserChromeClient(new MyBrowserChromeClient(mBrowserView));

        // The cookie is written before the first load, so the initial request to HOME_URL already
        // carries the token.
        syncCookie(AppApplication.getInstance().getApplicationContext(),HOME_URL);
        mBrowserView.getSettings().setJavaScriptEnabled(true);
        mBrowserView.loadUrl(HOME_URL,AppApplication.getInstance().headers);
        // Page script reaches JavascriptHandler's methods under the name TYWebApi, which relies on
        // the JavaScript setting enabled above.
        mBrowserView.addJavascriptInterface(new HomeFragmentNew.JavascriptHandler(),"TYWebApi");

        GDLocation.getInstance().start();
    }

    /**
     * Runs on the main thread, so the flags read by the click listeners change on the same thread
     * that reads them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(OrgChangeEvent event) {
        userChange();
    }

    private static boolean isHomeHost(Uri uri) {
        String host = Uri.parse(HOME_URL).getHost();
        return host != null && host.equalsIgnoreCase(uri.getHost()) && "https".equalsIgnoreCase(uri.getScheme());
    }

    protected void userChange(){
        // Both flags are reset before the scan, so an entry removed from the new menu revokes
        // access that was granted earlier.
        veteranPermission = 0;
        cityPermission =0;

        for (String s : AppApplication.getInstance().getLoginBean().getMenu()) {
            if (s.equals("\u9000\u5f79\u519b\u4eba")) veteranPermission = 1;
            if (s.equals("\u5e02\u57df\u6cbb\u7406")) cityPermission = 1;
        }
    }

    /**
     * Clears the WebView's session cookies and writes a single TOKEN cookie for the URL from the
     * shared headers' token. Before Lollipop this goes through CookieSyncManager; on later
     * versions CookieManager.flush persists it. Only cookie lengths are logged, and any exception
     * is logged and swallowed, so page loading goes ahead even if the cookie was not written.
     */
    private void syncCookie(Context context, String url) {
        try {
            LogUtils.d("Nat: webView.syncCookie.url", url);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                CookieSyncManager.createInstance(context);
            CookieManager cookieMgr = CookieManager.getInstance();
            cookieMgr.setAcceptCookie(true);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                cookieMgr.removeSessionCookie();
            else
                cookieMgr.removeSessionCookies(null);

            String oldCookie =  cookieMgr.getCookie(url);
            if (oldCookie != null)
                LogUtils.d("Nat: webView.syncCookieOutter.oldCookie", "length=" + oldCookie.length());

            // If the headers hold no token, string concatenation turns the null into the text
            // null, and that becomes the cookie value.
            cookieMgr.setCookie(url, "TOKEN="+ AppApplication.getInstance().headers.get("token"));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                CookieSyncManager.getInstance().sync();
            else
                cookieMgr.flush();

            String newCookie = cookieMgr.getCookie(url);
            if (newCookie != null)
                LogUtils.d("Nat: webView.syncCookie.newCookie", "length=" + newCookie.length());
        } catch (Exception e) {
            LogUtils.e("Nat: webView.syncCookie failed", e.toString());
        }
    }
    @Override
    public boolean isStatusBarEnabled() {
        // Inverts the MyFragment default, so this fragment's status bar setting is the opposite of
        // the base class choice.
        return !super.isStatusBarEnabled();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initView, so OrgChangeEvent is no longer delivered to a
        // destroyed fragment.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public StatusLayout getStatusLayout() {
        return mStatusLayout;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The refresh indicator is stopped in onPageFinished, not here.
        mBrowserView.reload();
    }

    /**
     * {@link BrowserView.BrowserViewClient}
     */
    private class MyBrowserViewClient extends BrowserView.BrowserViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            String protocol = Uri.parse(url).getScheme();
            if (protocol != null) {
                protocol = protocol.toLowerCase();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mRefreshLayout.finishRefresh();
            // Runs on every finished load, whether it came from a pull-to-refresh or an error
            // retry, ending the refresh indicator and restoring the content status.
            showComplete();
        }

        /**
         * Always returns true, so the WebView never follows a link on its own. Links to the home
         * host over https are reloaded with the shared headers, other http or https links go to an
         * external app through ACTION_VIEW, and file URLs load without headers. Any other scheme,
         * such as tel:, is dropped.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String protocol = uri.getScheme();
            if (protocol != null) {
                protocol = protocol.toLowerCase();
            }
            if ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol)) {
                if (isHomeHost(uri)) {
                    // Loading with the headers, instead of letting the WebView navigate, keeps the
                    // shared request headers on in-app navigation.
                    view.loadUrl(url, AppApplication.getInstance().headers);
                } else {
                    try {
                        // If no app can handle the link, the failure is only logged and the
                        // current page stays.
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        LogUtils.e("Nat: webView.openExternal failed", e.toString());
                    }
                }
            } else if ("file".equalsIgnoreCase(protocol)) {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Posted so that the error state is shown on the UI thread; its retry action calls
            // reload below.
            post(() -> showError(v -> reload()));
        }

        @CheckNet
        private void reload() {
            mBrowserView.reload();
        }
    }

    /**
     * {@link BrowserView.BrowserChromeClient}
     */
    private class MyBrowserChromeClient extends BrowserView.BrowserChromeClient {

        private MyBrowserChromeClient(BrowserView view) {
            super(view);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {

        }
    }

    /**
     * Page script calls these methods through the TYWebApi name; the WebView runs them on its own
     * background thread, not the UI thread.
     */
    class JavascriptHandler {

        /**
         * When the location permissions are already granted, returns GDLocation's current values
         * as the text latitude,longitude, for example 30.5,114.3. Otherwise it starts a permission
         * request and returns 0,0 at once; the real position reaches the page later through a
         * setLocation call.
         */
        @JavascriptInterface
        public String getLocation() {
            StringBuffer stringBuffer = new StringBuffer();

            boolean granted = XXPermissions.isGrantedPermission(
                    getAttachActivity(), "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");

            if (granted) {
                return stringBuffer.append(GDLocation.getInstance().myBDlatitude)
                        .append(",")
                        .append(GDLocation.getInstance().myBDlongitude)
                        .toString();
            } else {
                XXPermissions.with(getAttachActivity())
                        .permission("android.permission.ACCESS_FINE_LOCATION")
                        .permission("android.permission.ACCESS_COARSE_LOCATION")
                        .request(new PermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // Tracking and polling start only when every requested permission
                                // was granted; a partial grant does nothing further.
                                if (all) {
                                    ToastUtils.show("\u83b7\u53d6\u6743\u9650\u6210\u529f\uff01");
                                    GDLocation.getInstance().start();

                                    // Poll up to three times for a location fix, then push it to the page
                                    postDelayed(() -> {
                                        // A latitude of 0 is treated as having no fix yet. Checks
                                        // run 5, 10 and 15 seconds after the grant: a fix first
                                        // seen at 7 seconds is pushed by the second check, and no
                                        // fix by 15 seconds shows a toast instead.
                                        if (GDLocation.getInstance().myBDlatitude!=0){
                                            stringBuffer.append(GDLocation.getInstance().myBDlatitude);
                                            stringBuffer.append(",");
                                            stringBuffer.append(GDLocation.getInstance().myBDlongitude);
                                            // The pair is inserted unquoted, so setLocation
                                            // receives two numeric arguments, as in
                                            // setLocation(30.5,114.3).
                                            String js = "javascript: setLocation("+  stringBuffer.toString() +")";
                                            mBrowserView.loadUrl(js);
                                        }else {
                                            postDelayed(() -> {
                                                if (GDLocation.getInstance().myBDlatitude!=0){
                                                    stringBuffer.append(GDLocation.getInstance().myBDlatitude);
                                                    stringBuffer.append(",");
                                                    stringBuffer.append(GDLocation.getInstance().myBDlongitude);
                                                    String js = "javascript:setLocation("+  stringBuffer.toString() +")";
                                                    mBrowserView.loadUrl(js);
                                                }else {
                                                    postDelayed(() -> {
                                                        if (GDLocation.getInstance().myBDlatitude!=0){
                                                            stringBuffer.append(GDLocation.getInstance().myBDlatitude);
                                                            stringBuffer.append(",");
                                                            stringBuffer.append(GDLocation.getInstance().myBDlongitude);
                                                            String js = "javascript:setLocation("+  stringBuffer.toString() +")";
                                                            mBrowserView.loadUrl(js);
                                                        }else {
                                                            ToastUtils.show("\u68c0\u6d4b\u5230\u7f51\u7edc\u73af\u5883\u8f83\u5dee\uff01 \u8bf7\u6362\u4e2a\u5f00\u9614\u70b9\u7684\u5730\u65b9\u518d\u8bd5\uff01");
                                                        }
                                                    },5000);
                                                }
                                            },5000);
                                        }
                                    },5000);
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                // When the denial is permanent, the user is sent to the permission
                                // settings screen, because a new request would not show a prompt.
                                if (never) {
                                    ToastUtils.show("\u88ab\u6c38\u4e45\u62d2\u7edd\u6388\u6743\uff0c\u8bf7\u624b\u52a8\u6388\u4e88\u6743\u9650");
                                    XXPermissions.startPermissionActivity(getAttachActivity());
                                } else {
                                    ToastUtils.show("\u83b7\u53d6\u6743\u9650\u5931\u8d25");
                                }
                            }
                        });
            }
            return "0,0";
        }

        @JavascriptInterface
        public void enterRoom( String serverid,  String type,  String room, String name, String password) {
            PushBean pushBean = new PushBean();
            pushBean.setServerid(serverid);
            pushBean.setType(type);
            pushBean.setRoom(room);
            pushBean.setName(name);
            pushBean.setPassword(password);
            startActivity(new Intent(getAttachActivity(), MeetActivity.class).putExtra("huiyiflg", 1).putExtra("push",pushBean ));

        }

        @JavascriptInterface
        public void callPhone(String number) {
            numbers = number;
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + numbers);
            intent.setData(data);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        }
    }

}
