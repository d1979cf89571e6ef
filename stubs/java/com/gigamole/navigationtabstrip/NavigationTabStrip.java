/*
 * Stand-in for com.gigamole.navigationtabstrip.NavigationTabStrip (not served): one tab per title
 * of the layout attribute app:nts_titles (a string-array), the selected tab at full strength.
 * A tap turns the ViewPager that is set, and a page change selects the tab; each selection
 * calls onStartTabSelected and then onEndTabSelected, as the real strip does at the start and
 * the end of its animation.
 */
package com.gigamole.navigationtabstrip;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

public class NavigationTabStrip extends LinearLayout {

    public interface OnTabStripSelectedIndexListener {
        void onStartTabSelected(String title, int index);

        void onEndTabSelected(String title, int index);
    }

    private final String[] titles;
    private ViewPager viewPager;
    private OnTabStripSelectedIndexListener onTabStripSelectedIndexListener;
    private int index;

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        int titlesAttr = getResources().getIdentifier("nts_titles", "attr", context.getPackageName());
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{titlesAttr});
        int titlesId = array.getResourceId(0, 0);
        array.recycle();
        titles = titlesId == 0 ? new String[0] : getResources().getStringArray(titlesId);
        for (int i = 0; i < titles.length; i++) {
            final int tabIndex = i;
            TextView tab = new TextView(context);
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClicked(tabIndex);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        showSelected();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        index = viewPager.getCurrentItem();
        showSelected();
    }

    public void setOnTabStripSelectedIndexListener(OnTabStripSelectedIndexListener listener) {
        onTabStripSelectedIndexListener = listener;
    }

    private void onTabClicked(int tabIndex) {
        // In this stub a tap works only after setViewPager, since viewPager is otherwise null; the
        // library's strip selects the tapped tab itself when no pager is set.
        viewPager.setCurrentItem(tabIndex, true);
    }

    private void select(int tabIndex) {
        index = tabIndex;
        showSelected();
        if (onTabStripSelectedIndexListener != null) {
            onTabStripSelectedIndexListener.onStartTabSelected(titles[tabIndex], tabIndex);
            onTabStripSelectedIndexListener.onEndTabSelected(titles[tabIndex], tabIndex);
        }
    }

    private void showSelected() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(i == index ? 1f : 0.5f);
        }
    }
}
