/*
 * Stand-in for com.aurelhubert.ahbottomnavigation.AHBottomNavigation (ahbottomnavigation 2.2.0 is
 * built on the pre-AndroidX support library): a row of items, each an icon over a title with an
 * optional badge; titles are always shown. The selected item shows its selected icon and the
 * accent colour, the others the inactive colour. A tap selects the item and calls the listener.
 */
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AHBottomNavigation extends LinearLayout {

    public enum TitleState {
        /**
         * Only ALWAYS_SHOW exists in this stub, unlike the library's enum, which also has states
         * such as ALWAYS_HIDE and SHOW_WHEN_ACTIVE.
         */
        ALWAYS_SHOW
    }

    public interface OnTabSelectedListener {
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private final ArrayList<AHBottomNavigationItem> items = new ArrayList<>();
    private final ArrayList<ImageView> icons = new ArrayList<>();
    private final ArrayList<TextView> titles = new ArrayList<>();
    private final ArrayList<TextView> badges = new ArrayList<>();
    private OnTabSelectedListener tabSelectedListener;
    private int currentItem;
    private int accentColor = Color.BLACK;
    private int inactiveColor = Color.GRAY;
    private Typeface titleTypeface;

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addItem(AHBottomNavigationItem item) {
        final int position = items.size();
        float density = getResources().getDisplayMetrics().density;
        LinearLayout itemView = new LinearLayout(getContext());
        itemView.setOrientation(VERTICAL);
        itemView.setGravity(Gravity.CENTER);
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentItem(position, true);
            }
        });

        FrameLayout iconFrame = new FrameLayout(getContext());
        ImageView icon = new ImageView(getContext());
        iconFrame.addView(icon, new FrameLayout.LayoutParams((int) (24 * density), (int) (24 * density), Gravity.CENTER));
        TextView badge = new TextView(getContext());
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(10);
        badge.setGravity(Gravity.CENTER);
        badge.setMinWidth((int) (16 * density));
        badge.setPadding((int) (4 * density), 0, (int) (4 * density), 0);
        GradientDrawable badgeBackground = new GradientDrawable();
        badgeBackground.setColor(0xFFF63D2B);
        badgeBackground.setCornerRadius(8 * density);
        badge.setBackground(badgeBackground);
        badge.setVisibility(GONE);
        iconFrame.addView(badge, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                (int) (16 * density), Gravity.TOP | Gravity.END));
        itemView.addView(iconFrame, new LayoutParams((int) (40 * density), (int) (32 * density)));

        TextView title = new TextView(getContext());
        title.setText(item.title);
        title.setTextSize(12);
        title.setSingleLine();
        itemView.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        addView(itemView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        items.add(item);
        icons.add(icon);
        titles.add(title);
        badges.add(badge);
        updateItems();
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
        updateItems();
    }

    public void setInactiveColor(int inactiveColor) {
        this.inactiveColor = inactiveColor;
        updateItems();
    }

    public void setDefaultBackgroundColor(int defaultBackgroundColor) {
        setBackgroundColor(defaultBackgroundColor);
    }

    public void setTitleTypeface(Typeface typeface) {
        titleTypeface = typeface;
        updateItems();
    }

    /** Titles are always shown, the one state the app asks for. */
    public void setTitleState(TitleState titleState) {
    }

    public void setOnTabSelectedListener(OnTabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }

    /** With useCallback the listener is asked first, and a false answer keeps the selection. */
    public void setCurrentItem(int position, boolean useCallback) {
        if (useCallback && tabSelectedListener != null
                && !tabSelectedListener.onTabSelected(position, position == currentItem)) {
            return;
        }
        // The new selection shows at once in this stub, with no animation, unlike the library,
        // which animates the switch between items.
        currentItem = position;
        updateItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** A badge on the item; an empty title hides it. */
    public void setNotification(String title, int itemPosition) {
        TextView badge = badges.get(itemPosition);
        badge.setText(title);
        badge.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    private void updateItems() {
        for (int i = 0; i < items.size(); i++) {
            boolean selected = i == currentItem;
            icons.get(i).setImageResource(selected ? items.get(i).selectedIconRes : items.get(i).iconRes);
            titles.get(i).setTextColor(selected ? accentColor : inactiveColor);
            titles.get(i).setTypeface(titleTypeface);
        }
    }
}
