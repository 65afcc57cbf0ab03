/*
 * Shows what the link that opened it carried: the URI's scheme, host, port and query, plus the
 * MobPush payload parsed from the intent as JSON, all in one text view. A repeated launch replaces
 * the stored intent and rebuilds the text, and the back image closes the screen.
 */
package cn.caltanex.twjrgl.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.caltanex.twjrgl.R;

import com.mob.pushsdk.MobPushUtils;

import org.json.JSONArray;

public class LinkOneActivity extends Activity implements View.OnClickListener{
    private static final String MOB_PUSH_NORMAL_SCHEME_PLAYLOAD_KEY = "data";
    private TextView tvTitle;
    private ImageView ivBack;
    private TextView tv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_link_one);
        findView();
        initView();
        initData();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // initData reads getIntent, so without replacing it the text would still describe the
        // first link.
        setIntent(intent);
        initData();
    }
    private void findView() {
        tvTitle = findViewById(R.id.tvTitle);
        ivBack = findViewById(R.id.ivBack);
        tv = findViewById(R.id.tv);
    }
    private void initView() {
        tvTitle.setText("link_two_title");
        ivBack.setOnClickListener(this);
    }
    private void initData() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (intent != null) {
            System.out.println("MobPush linkone intent---" + intent.toUri(Intent.URI_INTENT_SCHEME));
        }
        StringBuilder sb = new StringBuilder();
        if (uri != null) {
            sb.append(" scheme:" + uri.getScheme() + "\n");
            sb.append(" host:" + uri.getHost() + "\n");
            // For a URI without a port, Uri.getPort gives -1.
            sb.append(" port:" + uri.getPort() + "\n");
            sb.append(" query:" + uri.getQuery() + "\n");
        }
        // The payload line is added only when the intent yields a non-null JSON array; otherwise
        // only the URI parts appear.
        JSONArray datas= MobPushUtils.parseSchemePluginPushIntent(intent);
        if (datas != null) {
            sb.append("\nbundle toString :" + datas.toString());
        }
        tv.setText(sb);
    }
    @Override
    public void onClick(View v) {
        // Only the back image is wired to this listener; any other id does nothing.
        if (v.getId() == R.id.ivBack) {
            finish();
        }
    }
}
