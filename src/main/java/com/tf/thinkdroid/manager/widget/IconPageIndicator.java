/*
 * Draws one dot per page of an attached ViewPager and fills the dot of the selected page.
 * setViewPager registers the indicator as the pager's page-change listener and builds the dots.
 * notifyDataSetChanged rebuilds them from the adapter's count after the pages change.
 * onPageSelected moves the filled dot. All three page callbacks are passed on to the optional
 * listener.
 */
package com.tf.thinkdroid.manager.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of page dots under a ViewPager; the dot of the current page is filled. Page changes are
 * passed on to the listener set with setOnPageChangeListener, and tapping a dot shows its page.
 */
public class IconPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private ViewPager.OnPageChangeListener listener;
    private int selected;

    public IconPageIndicator(Context context) {
        this(context, null);
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager viewPager) {
        // Returning early for the same pager keeps this indicator from being registered twice.
        if (pager == viewPager) {
            return;
        }
        // The old pager stops calling us before the new one is stored; viewPager must not be null,
        // since it is used without a check.
        if (pager != null) {
            pager.removeOnPageChangeListener(this);
        }
        pager = viewPager;
        pager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener l) {
        listener = l;
    }

    /**
     * Builds one dot per page again.
     */
    public void notifyDataSetChanged() {
        // Old dots are removed first, so with no pager or adapter the row is left empty.
        removeAllViews();
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        int count = pager.getAdapter().getCount();
        // Dots are 8 density-independent pixels wide; at density 2.0 that is 16 px, with 8 px
        // margins on every side.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 2, size / 2, size / 2, size / 2);
            dot.setLayoutParams(lp);
            // A final copy of i lets each click listener open its own page.
            final int page = i;
            dot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            addView(dot);
        }
        // Clamps the selection to the last dot: with 3 pages and current item 5 it gives 2; with
        // no pages it gives 0.
        selected = Math.min(pager.getCurrentItem(), Math.max(count - 1, 0));
        updateDots();
    }

    private void updateDots() {
        for (int i = 0; i < getChildCount(); i++) {
            // Every dot gets a new oval drawable, filled with one colour for the selected index
            // and another for the rest.
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == selected ? 0xFF3366CC : 0xFFBBBBBB);
            ((ImageView) getChildAt(i)).setImageDrawable(d);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The dots are repainted before the outside listener hears of the change.
        selected = position;
        updateDots();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
