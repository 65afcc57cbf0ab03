// Stand-in for the com.hjq.base library (not served by any registry here): a pager adapter over a
// list of fragments that knows the one shown now.
package com.hjq.base;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment 适配器
 */
public class BaseFragmentAdapter<F extends Fragment> extends FragmentPagerAdapter {

    private final List<F> mFragments = new ArrayList<>();
    private F mShowFragment;
    private boolean mLazyMode = true;

    @SuppressWarnings("deprecation")
    public BaseFragmentAdapter(FragmentActivity activity) {
        super(activity.getSupportFragmentManager());
    }

    public void addFragment(F fragment) {
        mFragments.add(fragment);
    }

    /** 懒加载：只创建当前页及相邻页；否则一次创建全部页面 */
    public void setLazyMode(boolean lazy) {
        mLazyMode = lazy;
    }

    /** 当前显示的 Fragment */
    public F getShowFragment() {
        return mShowFragment;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        mShowFragment = (F) object;
        if (!mLazyMode && container instanceof ViewPager
                && ((ViewPager) container).getOffscreenPageLimit() < getCount()) {
            ViewPager pager = (ViewPager) container;
            pager.post(() -> pager.setOffscreenPageLimit(getCount()));
        }
    }
}
