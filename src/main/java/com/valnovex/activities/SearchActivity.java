/*
 * Runs a restaurant search screen: every edit of the search field calls showResults, which places
 * a RestaurantsFragment with source Search and the current keyword in the container. The first
 * call creates the fragment. Each later call first asks the fragment already in the container to
 * filter by the typed text, then sets new arguments and replaces the fragment again.
 */
package com.valnovex.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.valnovex.R;
import com.valnovex.common.Constants;
import com.valnovex.common.MyActivity;
import com.valnovex.fragments.RestaurantsFragment;

public class SearchActivity extends MyActivity implements TextWatcher {
    private final String className = SearchActivity.class.getSimpleName();
    View searchLayout;
    ImageView searchIcon;
    EditText searchEditText;
    Fragment fragment;

    private void bindViews() {
        searchLayout = findViewById(R.id.fragment_main_search_layout);
        searchIcon = findViewById(R.id.fragment_main_search_imageView);
        searchEditText = findViewById(R.id.fragment_main_search_editText);
    }

    private void setupSearchBar() {
        ViewCompat.setElevation(searchLayout, 4.0F);
        searchEditText.addTextChangedListener(this);
    }

    /**
     * An empty field is sent as a fixed one-character keyword instead of an empty string. Once
     * created, the same fragment instance is reused on every call.
     */
    public void showResults(Boolean firstTime) {
        if (fragment != null) {
            // The cast relies on the container holding the RestaurantsFragment placed there by an
            // earlier call.
            RestaurantsFragment rFragment = (RestaurantsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_main_container);
            rFragment.filterRestaurants(searchEditText.getText().toString());
        } else {
            fragment = new RestaurantsFragment();
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("source", Constants.FRAGMENTS.Search);

        if (searchEditText.getText().toString().isEmpty()) {
            bundle.putString("keyword", "ا");
        } else {
            bundle.putString("keyword", searchEditText.getText().toString());
        }

        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        fragmentTransaction.replace(R.id.fragment_main_container, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (searchEditText.getText().toString().length() == 0) {
            showResults(true);
            searchIcon.setColorFilter(ContextCompat.getColor(SearchActivity.this, R.color.gray));
        } else {
            searchIcon.setColorFilter(ContextCompat.getColor(SearchActivity.this, R.color.black));
            showResults(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        bindViews();
        setupSearchBar();
        // Shows the initial results before any typing, using the empty-field keyword.
        showResults(true);
    }
}
