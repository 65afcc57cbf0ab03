// Stand-in for the com.hjq.bar library (not served by any registry here): supplies the light title
// bar's views, background, back icon and paddings.
package com.hjq.bar.initializer;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * 浅色标题栏初始化器
 */
public class LightBarInitializer {

    public TextView getLeftView(Context context) {
        TextView view = createTextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setTextColor(0xFF666666);
        return view;
    }

    public TextView getTitleView(Context context) {
        TextView view = createTextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        view.setTextColor(0xFF222222);
        return view;
    }

    public TextView getRightView(Context context) {
        TextView view = createTextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setTextColor(0xFF666666);
        return view;
    }

    public View getLineView(Context context) {
        View view = new View(context);
        view.setBackground(new ColorDrawable(0xFFECECEC));
        return view;
    }

    public Drawable getBackgroundDrawable(Context context) {
        return new ColorDrawable(0xFFFFFFFF);
    }

    public Drawable getBackIcon(Context context) {
        // The back arrow comes from appcompat's own back drawable in this stub, while the title
        // bar library's light style supplies its own black left-arrow image, so the icon can look
        // different from the real bar.
        return AppCompatResources.getDrawable(context, androidx.appcompat.R.drawable.abc_ic_ab_back_material);
    }

    public int getHorizontalPadding(Context context) {
        return dp(context, 12);
    }

    public int getVerticalPadding(Context context) {
        return dp(context, 10);
    }

    protected TextView createTextView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine();
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
