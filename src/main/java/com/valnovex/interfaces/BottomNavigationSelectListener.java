package com.valnovex.interfaces;

/**
 * Implemented by MainActivity; the tab fragments call it to move the bottom bar to a tab.
 */
public interface BottomNavigationSelectListener {
    /**
     * position is a tab index of the bottom bar, and the activity selects that tab.
     */
    void setSelectedTab(int position);
}
