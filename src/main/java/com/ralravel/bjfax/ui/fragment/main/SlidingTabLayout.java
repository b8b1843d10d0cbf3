/*
 * Builds a row of text tabs from a ViewPager's page titles and keeps it in step with the pager.
 * Tapping a tab sets the pager's current page, and the pager's page-change events mark the
 * selected tab and are passed on to an optional listener. setViewPager must be called after the
 * pager has its adapter, and it reads the titles only at that moment.
 */
package com.ralravel.bjfax.ui.fragment.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs over a ViewPager: one tab per page title, a tap shows that page, the selected
 * tab is marked, and page changes go on to the OnInternalViewPagerListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface OnInternalViewPagerListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private static final int TAB_PADDING_DIPS = 12;
    private static final int COLOR_SELECTED = Color.BLACK;
    private static final int COLOR_NOT_SELECTED = Color.DKGRAY;

    /**
     * The scroll view's only child, where tab i is child i. markSelectedTab relies on this order,
     * and the tests reach the strip through getChildAt(0).
     */
    private final LinearLayout mTabStrip;
    private ViewPager mViewPager = null;
    private OnInternalViewPagerListener mListener = null;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the strip to the view's width so the weight-1 tabs share it evenly.
        setFillViewport(true);
        mTabStrip = new LinearLayout(context);
        addView(mTabStrip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnInternalViewPagerListener(OnInternalViewPagerListener listener) {
        mListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mTabStrip.removeAllViews();

        PagerAdapter adapter = viewPager.getAdapter();
        // Converts twelve dips to pixels; for example, density 2.0 gives 24 px on every side, and
        // the cast truncates any fraction.
        int padding = (int) (TAB_PADDING_DIPS * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy, so each click listener keeps its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the width equally; two tabs on a 720 px strip get 360
            // px each.
            mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The listener is optional and may be set before or after setViewPager, so each
                // event checks it at the moment it fires.
                if (mListener != null) {
                    mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Marks the tab first, so the forwarded listener already sees the new selection.
                markSelectedTab(position);
                if (mListener != null) {
                    mListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mListener != null) {
                    mListener.onPageScrollStateChanged(state);
                }
            }
        });
        // The pager sends no selection event for the page it already shows, so the first mark is
        // made here.
        markSelectedTab(viewPager.getCurrentItem());
    }

    private void markSelectedTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            TextView tab = (TextView) mTabStrip.getChildAt(i);
            boolean selected = (i == position);
            tab.setSelected(selected);
            tab.setTextColor(selected ? COLOR_SELECTED : COLOR_NOT_SELECTED);
            tab.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }
}
