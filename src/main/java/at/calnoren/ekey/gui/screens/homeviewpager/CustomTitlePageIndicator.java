/*
 * Builds one tappable title per page of a ViewPager's adapter and keeps the title of the selected
 * page highlighted. setViewPager needs the pager's adapter to be set already. It creates the
 * titles in page order, so child i stands for page i, and it hooks onPageSelected to mark them
 * again. A tap turns the pager only while mPagingEnabled is set, and only setPagingEnabled changes
 * that flag.
 */
package at.calnoren.ekey.gui.screens.homeviewpager;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.calnoren.ekey.util.Util;

/**
 * Row of the pager's page titles; the current page is marked. A tap on a title turns to that page
 * while paging is enabled.
 */
public class CustomTitlePageIndicator extends LinearLayout {

    /**
     * Opaque ARGB text colours, one for the current title and one for every other title.
     */
    private static final int COLOR_CURRENT = 0xFF212121;
    private static final int COLOR_OTHER = 0xFF9E9E9E;

    private ViewPager mViewPager;
    private boolean mPagingEnabled = true;

    public CustomTitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Clearing first lets a second call rebuild the row instead of appending a second set of
        // titles.
        removeAllViews();

        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copy of the loop index for the click listener, which needs a final value.
            final int page = i;
            TextView title = new TextView(getContext());
            title.setText(adapter.getPageTitle(i));
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, Util.DPI2PX(12), 0, Util.DPI2PX(12));
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPagingEnabled)
                        mViewPager.setCurrentItem(page);
                }
            });
            // Width 0 with weight 1 splits the row evenly, so with three pages each title gets a
            // third.
            addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }

        // setOnPageChangeListener holds a single listener, so a listener set earlier the same way
        // on this pager stops being called.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markCurrent(position);
            }
        });
        // onPageSelected does not report the page already shown, so the first mark is set here.
        markCurrent(viewPager.getCurrentItem());
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    private void markCurrent(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView title = (TextView) getChildAt(i);
            // A position outside 0..childCount-1 leaves every title unmarked.
            title.setTextColor(i == position ? COLOR_CURRENT : COLOR_OTHER);
            title.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
