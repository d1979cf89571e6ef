package com.valnovex.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.valnovex.R;
import com.valnovex.common.MyActivity;
import com.valnovex.fragments.CartFragment;

/**
 * The cart opened from a restaurant's cart bar: CartFragment on its own, with a back button
 * instead of the bottom navigation. The fragment sets up the toolbar itself.
 */
public class CartActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace, not add: when the activity is recreated, the restored CartFragment is swapped
        // out instead of a second one being stacked on top.
        fragmentTransaction.replace(R.id.main_container, new CartFragment());
        fragmentTransaction.commit();
    }
}
