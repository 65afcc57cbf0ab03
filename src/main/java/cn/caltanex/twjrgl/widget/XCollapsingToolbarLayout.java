/*
 * CollapsingToolbarLayout subclass with only the XML inflation constructor, so it can be declared
 * in layouts but not built from code with a context alone.
 */
package cn.caltanex.twjrgl.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * 可折叠的标题栏布局（页面中只声明了这个类型的字段）
 */
public final class XCollapsingToolbarLayout extends CollapsingToolbarLayout {

    public XCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
