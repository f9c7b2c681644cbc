/*
 * Backs a ViewPager with the first two views of the caller's list, kept in pageViews.
 * instantiateItem adds the stored view to the container and returns that same view as the page
 * key, which isViewFromObject matches by identity, and destroyItem removes it again. Because
 * getItemPosition always answers POSITION_NONE, every notifyDataSetChanged drops and re-adds both
 * pages.
 */
package syvonor.videodownloader.browser.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages show views 0 and 1; the constructor also reads views 2 and 3, so the list needs at least
 * four entries.
 */
public class MenuPagerAdapter extends PagerAdapter {

    private List<View> pageViews;
    private List<View> unusedViews;

    public MenuPagerAdapter(List<View> views) {
        this.pageViews = new ArrayList<View>();
        this.pageViews.add(views.get(0));
        this.pageViews.add(views.get(1));
        this.unusedViews = new ArrayList<View>();
        this.unusedViews.add(views.get(2));
        this.unusedViews.add(views.get(3));
    }


    // 页面数量
    @Override
    public int getCount() {
        return (pageViews != null && pageViews.size() > 0) ? pageViews.size()
                : 0;
    }


    // 判断是否由对象生成界面
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    // 添加并返回对应位置的页面
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same View object is added each time, so it must have no parent when the pager asks
        // for it; destroyItem removes it before the next add.
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

    // 移除不可见的页面;
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    // 刷新时所有页面都重新创建
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page.
        return POSITION_NONE;
    }
}
