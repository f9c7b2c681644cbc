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

    private List<View> firstPageViews;
    private List<View> secondPageViews;

    public MenuPagerAdapter(List<View> views) {
        this.firstPageViews = new ArrayList<View>();
        this.firstPageViews.add(views.get(0));
        this.firstPageViews.add(views.get(1));
        this.secondPageViews = new ArrayList<View>();
        this.secondPageViews.add(views.get(2));
        this.secondPageViews.add(views.get(3));
    }


    // 页面数量
    @Override
    public int getCount() {
        return (firstPageViews != null && firstPageViews.size() > 0) ? firstPageViews.size()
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
        container.addView(firstPageViews.get(position));
        return firstPageViews.get(position);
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
