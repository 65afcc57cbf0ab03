/*
 * FrameLayout that lays a full-size white, clickable hint over its children on error and takes it
 * off again on hide. The hint view is created once and reused, and each showError call replaces
 * the listener.
 */
package cn.caltanex.twjrgl.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.caltanex.twjrgl.R;

/**
 * 状态布局：包住页面内容，出错时在内容上盖一层可点击重试的提示
 */
public final class StatusLayout extends FrameLayout {

    private TextView mHintView;
    private OnRetryListener mListener;

    public StatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 显示错误提示，点击提示时回调 listener */
    public void showError(OnRetryListener listener) {
        mListener = listener;
        if (mHintView == null) {
            mHintView = new TextView(getContext());
            mHintView.setText(R.string.status_layout_error);
            mHintView.setGravity(Gravity.CENTER);
            mHintView.setBackgroundColor(Color.WHITE);
            // The lambda reads mListener at click time, so a click reaches the listener from the
            // latest showError; that listener must not be null.
            mHintView.setOnClickListener(v -> mListener.onRetry(this));
        }
        // The parent check keeps repeated showError calls from adding the same view twice, which
        // would throw; added last, the hint is drawn above the content.
        if (mHintView.getParent() == null) {
            addView(mHintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** 去掉错误提示 */
    public void hide() {
        // Removing a view that is not currently a child does nothing, so hide is harmless when no
        // error is shown.
        if (mHintView != null) {
            removeView(mHintView);
        }
    }

    /** 重试监听 */
    public interface OnRetryListener {

        void onRetry(StatusLayout layout);
    }
}
