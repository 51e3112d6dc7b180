/*
 * Builds one bold white TextView per adapter page inside an inner LinearLayout, TabStrip, which
 * also draws the underline indicator. setViewPager rebuilds the tabs and registers a listener.
 * From then on, pager scroll events move the indicator through onViewPagerPageChanged and keep the
 * outer scroll view near the current tab through scrollToTab. The pager passed in must already
 * have its adapter, because the tabs are built from it straight away.
 */
package com.pelrenex.fireplayer.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scrollable strip of tabs over a ViewPager, one tab per page title. The selected tab is underlined
 * in the colorizer's colour, a tap on a tab selects its page, and the strip follows page changes.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Queried on every draw for the selected position, so the indicator can take a different
     * colour per page.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final TabStrip mTabStrip;
    private final int mTabPadding;
    private ViewPager mViewPager;
    private TabColorizer mCustomTabColorizer;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip grow to at least this view's width. Without it, the tab weights would
        // have no spare width to share.
        setFillViewport(true);
        // 16dp converted to pixels, for example 32px at density 2. It is the padding on all four
        // sides of a tab and also sets the lead-in used by scrollToTab.
        mTabPadding = (int) (16 * getResources().getDisplayMetrics().density);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mCustomTabColorizer = tabColorizer;
        // Redraws the strip so the indicator takes the new colour at once.
        mTabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Clears the old tabs first, so a second call does not stack two sets. A null pager leaves
        // the strip empty.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
            // Puts the indicator on the current page right away, before any scroll event arrives.
            mTabStrip.onViewPagerPageChanged(viewPager.getCurrentItem(), 0f);
        }
    }

    private void populateTabStrip() {
        // getAdapter must return an adapter here, because getCount is called on it with no null
        // check.
        PagerAdapter adapter = mViewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = new TextView(getContext());
            tabView.setText(adapter.getPageTitle(i));
            tabView.setGravity(Gravity.CENTER);
            tabView.setTypeface(Typeface.DEFAULT_BOLD);
            tabView.setAllCaps(true);
            tabView.setTextColor(Color.WHITE);
            tabView.setPadding(mTabPadding, mTabPadding, mTabPadding, mTabPadding);
            // A final copy of the index for the click listener, which opens the tab's page.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Tabs share out any spare width; wider titles make the strip scroll.
            mTabStrip.addView(tabView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT, 1f));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewPager != null) {
            // Scrolls the current tab into view once the layout is attached, so a pager restored
            // to a later page does not show the first tabs.
            scrollToTab(mViewPager.getCurrentItem(), 0f);
        }
    }

    private void scrollToTab(int position, float positionOffset) {
        View selectedChild = mTabStrip.getChildAt(position);
        if (selectedChild != null) {
            // The tab's left edge, plus the dragged fraction of its width, minus three paddings so
            // the previous tab stays partly visible. For example, left 300, width 200, offset 0.5
            // and padding 32 give 300 + 100 - 96 = 304. HorizontalScrollView clamps negative or
            // too-large values to its scroll range.
            int targetScrollX = selectedChild.getLeft()
                    + Math.round(positionOffset * selectedChild.getWidth()) - mTabPadding * 3;
            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * The last drag state reported. onPageSelected reads it to tell taps from drags.
         */
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // During a drag, position is the left of the two visible pages and positionOffset is
            // the fraction moved towards the next one.
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // A page picked without a drag (a tab tap, setCurrentItem) reports no scroll offsets.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0f);
            }
        }
    }

    /**
     * The row of tab views; it draws the indicator under the selected tab, sliding towards the
     * next one while the pager is dragged.
     */
    private class TabStrip extends LinearLayout {
        private final Paint mIndicatorPaint = new Paint();
        private final int mIndicatorHeight;
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default when it has no background. This turns drawing
            // back on so the indicator appears.
            setWillNotDraw(false);
            // 3dp in pixels, for example 6px at density 2.
            mIndicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            for (int i = 0; i < getChildCount(); i++) {
                // Marks only the current tab as selected, so tab selectors and state-based text
                // colours follow the page.
                getChildAt(i).setSelected(i == position);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View selectedTab = getChildAt(mSelectedPosition);
            // No child at that index, for example with an empty adapter, means there is nothing to
            // underline.
            if (selectedTab == null) {
                return;
            }
            int left = selectedTab.getLeft();
            int right = selectedTab.getRight();
            View nextTab = getChildAt(mSelectedPosition + 1);
            if (mSelectionOffset > 0f && nextTab != null) {
                // Moves linearly from the selected tab towards the next. With left 0, next left
                // 200 and offset 0.25, left becomes 0.25*200 + 0.75*0 = 50.
                left = (int) (mSelectionOffset * nextTab.getLeft() + (1f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextTab.getRight() + (1f - mSelectionOffset) * right);
            }
            // White when no colorizer is set.
            mIndicatorPaint.setColor(mCustomTabColorizer != null
                    ? mCustomTabColorizer.getIndicatorColor(mSelectedPosition) : Color.WHITE);
            // A bar mIndicatorHeight pixels tall along the bottom edge of the strip.
            canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
        }
    }
}
