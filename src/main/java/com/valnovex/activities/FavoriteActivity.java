/*
 * Shows the user's favourites under a toolbar with a back button, using FavoriteFunctions created
 * once and reloaded on every resume.
 */
package com.valnovex.activities;

import android.os.Bundle;

import com.valnovex.R;
import com.valnovex.common.MyActivity;
import com.valnovex.common.Toolbar;
import com.valnovex.functions.FavoriteFunctions;

public class FavoriteActivity extends MyActivity {
    FavoriteFunctions favoriteFunctions;
    private final String logTag = FavoriteActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_recycler_with_toolbar);
        Toolbar toolbar = new Toolbar(this);
        toolbar.initViews(true);
        toolbar.setTitle(getResources().getString(R.string.favorite));
        toolbar.setBackVisible(true);

        favoriteFunctions = new FavoriteFunctions(this, true,"");
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume rather than onCreate refreshes the list after favourites change in
        // other screens.
        favoriteFunctions.loadFavorites();
    }
}
