/*
 * Supplies three pages to a ViewPager: information at position 0, reviews at 1 and products at 2.
 * Every page gets an argument Bundle built from the same constructor values, so each fragment
 * reads the keys it needs from one common set.
 */
package com.valnovex.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.valnovex.fragments.InformationFragment;
import com.valnovex.fragments.ProductsFragment;
import com.valnovex.fragments.ReviewsFragment;

import java.util.HashMap;

public class DetailsFragmentAdapter extends FragmentPagerAdapter {

    private final String tag = DetailsFragmentAdapter.class.getSimpleName();

    private String arrayData, restaurantId, username, restaurantJson;
    private HashMap <String, String> restaurantHashInfo;

    public DetailsFragmentAdapter(FragmentManager fragmentManager, String arrayData, String restaurantId, HashMap <String, String> restaurantHashInfo, String restaurantJson, String username) {
        super(fragmentManager);
        this.arrayData = arrayData;
        this.restaurantId = restaurantId;
        this.username = username;
        this.restaurantJson = restaurantJson;
        this.restaurantHashInfo = restaurantHashInfo;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        Bundle bundle = new Bundle();
        bundle.putString("array", arrayData);
        bundle.putString("restaurant_id", restaurantId);
        bundle.putString("restaurantJson", restaurantJson);
        bundle.putString("username", username);
        bundle.putSerializable("restaurant_hash_Info", restaurantHashInfo);

        // Any position other than 0, 1 or 2 leaves fragment null, and null is returned.
        if (position == 0)
            fragment = new InformationFragment();
        else if (position == 1)
            fragment = new ReviewsFragment();
        else if (position == 2)
            fragment = new ProductsFragment();

        if(fragment != null)
            fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the three positions getItem handles.
        return 3;
    }

}
