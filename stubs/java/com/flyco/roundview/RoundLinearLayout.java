// Stand-in for the com.flyco.roundview library (not served by any registry here): a LinearLayout for
// layouts (no rounded-corner attributes).
package com.flyco.roundview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 圆角线性布局（此处即普通 LinearLayout）
 */
public class RoundLinearLayout extends LinearLayout {

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
