package com.eldevik.library.login.guide;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a fixed list of page views: the guide pages (built by GuidePagerInitiator)
 * or any given list.
 */
public class GuidePagerAdapter extends PagerAdapter {
    private final List<View> pages;

    /**
     * Called by the last guide page's start button.
     */
    public interface GuiderPagerInterface {
        void onViewPagerStartButtonClick();
    }

    /**
     * The guide pages of the app.
     */
    public GuidePagerAdapter(Activity activity, GuiderPagerInterface callback) {
        this.pages = new ArrayList<View>();
        new GuidePagerInitiator(activity, callback, pages).init();
    }

    /**
     * The given pages; the list is used as is, not copied.
     */
    public GuidePagerAdapter(List<View> pages) {
        this.pages = pages != null ? pages : new ArrayList<View>();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
