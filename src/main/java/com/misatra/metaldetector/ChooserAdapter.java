/*
 * Serves a fixed list of already inflated page views to a ViewPager, adding the stored view on
 * instantiate and removing it on destroy, so pages are reused rather than rebuilt.
 */
package com.misatra.metaldetector;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class ChooserAdapter extends PagerAdapter {
    ArrayList<View> pages;

    public ChooserAdapter(ArrayList<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pages.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page view is its own key object, so an identity comparison is enough.
        return view == object;
    }

}
