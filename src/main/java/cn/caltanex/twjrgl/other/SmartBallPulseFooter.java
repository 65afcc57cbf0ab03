/*
 * BallPulseFooter subclass with only the context constructor, which passes straight to the parent.
 */
package cn.caltanex.twjrgl.other;

import android.content.Context;

import com.scwang.smart.refresh.footer.BallPulseFooter;

/**
 * 上拉加载的球脉冲尾部
 */
public final class SmartBallPulseFooter extends BallPulseFooter {

    public SmartBallPulseFooter(Context context) {
        super(context);
    }
}
