/*
 * Hosts a RestaurantsFragment in the main container. It marks the fragment's source as Restaurants
 * and passes the type, sort_by, filter_only and cuisines extras from the starting intent on as
 * fragment arguments.
 */
package com.valnovex.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.valnovex.R;
import com.valnovex.common.Constants;
import com.valnovex.common.MyActivity;
import com.valnovex.fragments.RestaurantsFragment;

public class RestaurantsActivity extends MyActivity {
    private final String className = RestaurantsActivity.class.getSimpleName();

    private void addRestaurantsFragment() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("source", Constants.FRAGMENTS.Restaurants);

        bundle.putString("type", getIntent().getStringExtra("type"));
        bundle.putString("sort_by", getIntent().getStringExtra("sort_by"));
        bundle.putString("filter_only", getIntent().getStringExtra("filter_only"));
        // The literal string "&cuisines[]=%s" is used both as the intent extra key and as the
        // argument key, so the sender and the fragment must use exactly that string.
        bundle.putString("&cuisines[]=%s", getIntent().getStringExtra("&cuisines[]=%s"));

        Fragment restaurants = new RestaurantsFragment();
        restaurants.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_container, restaurants);
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // A recreated activity keeps the fragment the manager restored.
        if (savedInstanceState == null) {
            addRestaurantsFragment();
        }
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
