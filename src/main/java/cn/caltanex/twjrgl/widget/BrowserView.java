/*
 * WebView subclass that turns on JavaScript and DOM storage in both constructors. Clients are set
 * only through its own nested client types, which add nothing to the platform's WebViewClient and
 * WebChromeClient.
 */
package cn.caltanex.twjrgl.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 浏览器控件：开启 JavaScript 和 DOM 存储的 WebView
 */
public final class BrowserView extends WebView {

    public BrowserView(Context context) {
        // Delegates to the two-argument constructor, so the settings are applied on both
        // construction paths.
        this(context, null);
    }

    public BrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    /**
     * Accepts only BrowserViewClient, so pages must subclass the nested type rather than pass a
     * plain WebViewClient.
     */
    public void setBrowserViewClient(BrowserViewClient client) {
        setWebViewClient(client);
    }

    public void setBrowserChromeClient(BrowserChromeClient client) {
        setWebChromeClient(client);
    }

    /** 页面加载回调，由页面继承 */
    public static class BrowserViewClient extends WebViewClient {
    }

    /** 标题、进度等回调，由页面继承 */
    public static class BrowserChromeClient extends WebChromeClient {

        /** view：这个回调所服务的浏览器控件 */
        public BrowserChromeClient(BrowserView view) {
        }
    }
}
