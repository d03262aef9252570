/*
 * Shows a list of views as swipeable pages: onCreateView builds a ViewPager in code and attaches
 * an adapter that reads the shared items list directly. removeAllItems empties the list and tells
 * the adapter, so the pager drops every page. pager stays null until onCreateView has run.
 */
package com.tf.thinkdroid.manager.view;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of views in the home screen's content area (tablets). ActivityHelper empties it before
 * another screen takes its place.
 */
public class ViewPagerFragment extends Fragment {

    /**
     * Subclasses fill this list; each View is itself the page object the adapter hands out.
     */
    protected final ArrayList<View> items = new ArrayList<View>();
    protected ViewPager pager;

    private final PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The stored View is added as it is, so it must not already have a parent when the
            // pager asks for it.
            View v = items.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged drop and rebuild all pages, which
            // lets removeAllItems clear what is shown.
            return POSITION_NONE;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pager = new ViewPager(getActivity());
        pager.setAdapter(pagerAdapter);
        return pager;
    }

    public void removeAllItems() {
        items.clear();
        pagerAdapter.notifyDataSetChanged();
    }
}
