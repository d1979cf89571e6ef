package com.valnovex.functions;

import com.valnovex.models.RestaurantModel;

import java.util.Comparator;

/**
 * Orders restaurants by their "resturan_order" rank, lowest first, as the list inserts them.
 */
public class MyComparator implements Comparator<RestaurantModel> {

    @Override
    public int compare(RestaurantModel first, RestaurantModel second) {
        // Integer.compare, not subtraction, so extreme ranks cannot overflow and get the wrong
        // sign.
        return Integer.compare(first.getResturan_order(), second.getResturan_order());
    }
}
