// Stand-in for the com.hjq.bar library (not served by any registry here): a title bar (left back
// icon, title, right icon) built from the default LightBarInitializer.
package com.hjq.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hjq.bar.initializer.LightBarInitializer;

/**
 * 标题栏：左边返回图标、中间标题（android:title）、右边图标
 */
public class TitleBar extends FrameLayout {

    private static LightBarInitializer sInitializer = new LightBarInitializer();

    private final TextView mLeftView;
    private final TextView mTitleView;
    private final TextView mRightView;
    private OnTitleBarListener mListener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LightBarInitializer initializer = sInitializer;
        mLeftView = initializer.getLeftView(context);
        mTitleView = initializer.getTitleView(context);
        mRightView = initializer.getRightView(context);
        int horizontal = initializer.getHorizontalPadding(context);
        int vertical = initializer.getVerticalPadding(context);
        for (TextView view : new TextView[]{mLeftView, mTitleView, mRightView}) {
            view.setPadding(horizontal, vertical, horizontal, vertical);
        }
        addView(mTitleView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        addView(mLeftView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));
        addView(mRightView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
        addView(initializer.getLineView(context), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                1, Gravity.BOTTOM));
        setBackground(initializer.getBackgroundDrawable(context));
        setLeftIcon(initializer.getBackIcon(context));

        // Only android:title is read in this stub. The library's TitleBar also reads its own
        // attributes, such as left and right titles and icons, and this stub ignores them.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.title});
        mTitleView.setText(array.getText(0));
        array.recycle();

        mLeftView.setOnClickListener(this::dispatchClick);
        mTitleView.setOnClickListener(this::dispatchClick);
        mRightView.setOnClickListener(this::dispatchClick);
    }

    /** 设置默认初始化器，之后创建的标题栏使用它 */
    public static void setDefaultInitializer(LightBarInitializer initializer) {
        sInitializer = initializer;
    }

    public void setOnTitleBarListener(OnTitleBarListener listener) {
        mListener = listener;
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setTitle(int id) {
        setTitle(getResources().getText(id));
    }

    public void setLeftIcon(Drawable drawable) {
        mLeftView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setLeftIcon(int id) {
        setLeftIcon(ContextCompat.getDrawable(getContext(), id));
    }

    public void setRightIcon(Drawable drawable) {
        mRightView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    public void setRightIcon(int id) {
        setRightIcon(ContextCompat.getDrawable(getContext(), id));
    }

    private void dispatchClick(View view) {
        if (mListener == null) {
            return;
        }
        if (view == mLeftView) {
            mListener.onLeftClick(view);
        } else if (view == mTitleView) {
            mListener.onTitleClick(view);
        } else {
            mListener.onRightClick(view);
        }
    }
}
