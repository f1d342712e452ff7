/*
 * setViewPager registers a PageListener and builds one TextView per page title into a horizontal
 * LinearLayout. The listener records the pager's scroll position and offset, which onDraw uses to
 * place the dividers and slide the indicator, and which scrollToChild uses to keep the strip
 * scrolled. Each page event updates the strip first and is then forwarded to the optional delegate
 * listener. Tabs appear only after setViewPager, since notifyDataSetChanged builds nothing without
 * a pager and its adapter.
 */
package com.lordetro.captune.view.audiosource;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordetro.captune.utilities.AppThemeUtils;

/**
 * Row of text tabs over a ViewPager, one per page title. A tab click selects its page; the
 * current tab is underlined by an indicator that follows the pager while it scrolls, and the
 * strip scrolls so the current tab stays visible.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int INDICATOR_HEIGHT_DP = 3;
    private static final int DIVIDER_WIDTH_DP = 1;
    private static final int DIVIDER_PADDING_DP = 12;
    private static final int TAB_PADDING_DP = 16;
    private static final int TEXT_SIZE_SP = 14;

    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    private int mCurrentPosition;
    private float mCurrentPositionOffset;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab container to at least the strip's width when the tabs are narrower
        // than it.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this call the dividers and indicator are
        // never painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        // Cached for every dp to pixel conversion in addTab and onDraw.
        mDensity = getResources().getDisplayMetrics().density;
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mTabsContainer);
        mIndicatorPaint.setColor(Color.parseColor(AppThemeUtils.smHighlightColor));
        mDividerPaint.setStrokeWidth(DIVIDER_WIDTH_DP * mDensity);
        mDividerPaint.setColor(Color.parseColor(AppThemeUtils.smThemeImgInactiveColor));
    }

    /**
     * Takes the indicator and divider colours of the current theme.
     */
    public void setDividerColor() {
        // Theme colours are parsed again at call time, so a theme change made after construction
        // is picked up.
        mIndicatorPaint.setColor(Color.parseColor(AppThemeUtils.smHighlightColor));
        mDividerPaint.setColor(Color.parseColor(AppThemeUtils.smThemeImgInactiveColor));
        updateTabStyles();
        invalidate();
    }

    /**
     * The listener gets the pager's page changes through this strip.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    /**
     * The number of tabs when they were last built.
     */
    private int mTabCount;

    /**
     * The pager's adapter must already be set, otherwise notifyDataSetChanged leaves the strip
     * empty.
     */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager's adapter after pages were added or removed. A tab that
     * was added is opened: its users append the page for what was chosen and never select it.
     */
    public void notifyDataSetChanged() {
        // The old tabs are removed first, so a missing pager or adapter leaves no tabs behind.
        mTabsContainer.removeAllViews();
        if (mPager == null || mPager.getAdapter() == null) {
            return;
        }
        int count = mPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            addTab(i, mPager.getAdapter().getPageTitle(i));
        }
        // Example: mTabCount 3 and count 4 select page 3. The first build (mTabCount 0) and a
        // shrinking count select nothing.
        if (count > mTabCount && mTabCount > 0) {
            mPager.setCurrentItem(count - 1);
        }
        // Stored after the comparison so that the next rebuild compares against this one.
        mTabCount = count;
        mCurrentPosition = mPager.getCurrentItem();
        mCurrentPositionOffset = 0f;
        updateTabStyles();
        // Posted because tab positions are only known after layout; before that getLeft is 0.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(mCurrentPosition, 0);
            }
        });
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        // Example: 16dp at density 3 gives 48px on each side.
        int padding = (int) (TAB_PADDING_DP * mDensity);
        tab.setPadding(padding, 0, padding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the final index captured here; every rebuild recreates the tabs, so the
                // indexes stay aligned with the pages.
                mPager.setCurrentItem(position);
            }
        });
        // WRAP_CONTENT width makes each tab as wide as its text plus padding.
        mTabsContainer.addView(tab, position, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * The current tab takes the highlight colour, the others the inactive colour.
     */
    private void updateTabStyles() {
        // Reads the pager's selected item, not mCurrentPosition, which during a scroll is the page
        // left of the offset.
        int selected = mPager != null ? mPager.getCurrentItem() : 0;
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            tab.setTextColor(Color.parseColor(i == selected
                    ? AppThemeUtils.smHighlightColor : AppThemeUtils.smThemeImgInactiveColor));
        }
    }

    private void scrollToChild(int position, int offset) {
        View tab = mTabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        // Keeps the current tab about a third from the left edge.
        int scrollX = tab.getLeft() + offset - getWidth() / 3;
        smoothScrollTo(Math.max(0, scrollX), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mTabsContainer.getChildCount();
        // Also keeps the getChildAt calls below from returning null on an empty strip.
        if (isInEditMode() || count == 0) {
            return;
        }
        int height = getHeight();

        // Dividers between the tabs
        float dividerPadding = DIVIDER_PADDING_DP * mDensity;
        // Draws count - 1 dividers, one at the right edge of each tab except the last.
        for (int i = 0; i < count - 1; i++) {
            View tab = mTabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, mDividerPaint);
        }

        // Indicator under the current tab, moved towards the next one while the pager scrolls
        View current = mTabsContainer.getChildAt(Math.min(mCurrentPosition, count - 1));
        float left = current.getLeft();
        float right = current.getRight();
        if (mCurrentPositionOffset > 0f && mCurrentPosition < count - 1) {
            View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
            // Linear interpolation. Example: a current tab of 0..100, a next tab of 100..250 and
            // offset 0.5 give an indicator from 50 to 175.
            left = left + mCurrentPositionOffset * (next.getLeft() - left);
            right = right + mCurrentPositionOffset * (next.getRight() - right);
        }
        // The indicator is 3dp tall along the strip's bottom edge.
        canvas.drawRect(left, height - INDICATOR_HEIGHT_DP * mDensity, right, height, mIndicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the leftmost visible page, and positionOffset runs from 0 up to 1
            // towards the next page.
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            View tab = mTabsContainer.getChildAt(position);
            if (tab != null) {
                // The offset is scaled by the tab width, so the strip scrolls in step with the
                // pager.
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Text colours change only when a page is selected, not during the scroll.
            updateTabStyles();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // On idle the strip snaps to the settled page with offset 0, so the indicator rests
            // fully under its tab.
            if (state == ViewPager.SCROLL_STATE_IDLE && mPager != null) {
                mCurrentPosition = mPager.getCurrentItem();
                mCurrentPositionOffset = 0f;
                scrollToChild(mCurrentPosition, 0);
                invalidate();
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
