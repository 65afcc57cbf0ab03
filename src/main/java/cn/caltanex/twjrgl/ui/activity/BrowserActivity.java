/*
 * Activity that shows a web page in a BrowserView. start puts the URL in the intent, and initView
 * wires the title bar's left button to the back handling. initData installs the clients, copies
 * each received page title into the title bar and loads the URL. Back first walks the page history
 * and closes the activity only when no page is left to go back to.
 */
package cn.caltanex.twjrgl.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import cn.caltanex.twjrgl.R;
import cn.caltanex.twjrgl.app.AppActivity;
import cn.caltanex.twjrgl.widget.BrowserView;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

/**
 *    desc   : 浏览器界面：标题跟随网页，返回时先后退网页
 */
public final class BrowserActivity extends AppActivity {

    private static final String INTENT_KEY_URL = "url";

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(INTENT_KEY_URL, url);
        // 不是从界面启动时需要新的任务栈
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Both are set in initView, which AppActivity.onCreate runs before initData and before any
     * back press can arrive.
     */
    private TitleBar mTitleBar;
    private BrowserView mBrowserView;

    @Override
    protected int getLayoutId() {
        return R.layout.browser_activity;
    }

    @Override
    protected void initView() {
        mTitleBar = findViewById(R.id.tb_browser_title);
        mBrowserView = findViewById(R.id.wv_browser_page);
        mTitleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                // Goes through onBackPressed, so the left button also steps back through the page
                // history first.
                onBackPressed();
            }
        });
    }

    @Override
    protected void initData() {
        // 在本界面内打开网页中的链接
        mBrowserView.setBrowserViewClient(new BrowserView.BrowserViewClient());
        // The anonymous subclass keeps the base chrome client's behaviour for this view and only
        // adds the title update.
        mBrowserView.setBrowserChromeClient(new BrowserView.BrowserChromeClient(mBrowserView) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                mTitleBar.setTitle(title);
            }
        });
        mBrowserView.loadUrl(getIntent().getStringExtra(INTENT_KEY_URL));
    }

    @Override
    public void onBackPressed() {
        // 网页能后退时先后退网页
        if (mBrowserView.canGoBack()) {
            mBrowserView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
