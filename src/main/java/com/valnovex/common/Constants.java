/*
 * Shared app-wide values: preference handles, preference key names, fixed lists of option types,
 * sort orders, restaurant filters and cuisine categories, and two enums naming the main screens
 * and the home-screen sections.
 */
package com.valnovex.common;

import android.content.SharedPreferences;

public class Constants {
    /**
     * This class never assigns either preference field, so both stay null until some other code
     * sets them.
     */
    public static SharedPreferences sharedPreferences;
    public static SharedPreferences.Editor preferencesEditor;
    public static final String[] optionTypes = new String[]{"variants", "selectone", "optional"};
    public static String balanceKey = "balance";
    public static String imageLinkKey = "imgLink";
    public static String areaCodeKey = "areaCode";
    public static String areaNameKey = "areaName";
    public static final String[] sortOptions = new String[]{"rating", "least_expensive", "new_first"};
    public static final String[] restaurantFilters = new String[]{"open_restaurants", "offers_restaurants"};
    public static final String[] cuisineCategories = new String[]{"breakfast", "lunch", "dinner", "yemeni", "candy", "arabic", "east", "sandwiches", "seafood"};

    public enum FRAGMENTS {
        Home, Cart, Offers, Chat, Profile, Restaurants, Search
    }

    public enum HOME {
        Offers, Buttons, Restaurants
    }
}
