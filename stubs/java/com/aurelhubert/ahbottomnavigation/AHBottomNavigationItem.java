/*
 * Stand-in for com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem (ahbottomnavigation 2.2.0
 * is built on the pre-AndroidX support library): a title with the icon shown while the item is
 * not selected and the icon shown while it is.
 */
package com.aurelhubert.ahbottomnavigation;

public class AHBottomNavigationItem {

    final String title;
    final int iconRes;
    final int selectedIconRes;

    public AHBottomNavigationItem(String title, int iconRes, int selectedIconRes) {
        this.title = title;
        this.iconRes = iconRes;
        this.selectedIconRes = selectedIconRes;
    }
}
