/*
 * Shows the offers list, with a toolbar whose search button opens SearchActivity and whose filter
 * action opens FilterActivity. onCreateView builds the toolbar object first, then the views, then
 * configures the toolbar. Finally it marks bottom tab 2 through the host, which must implement
 * BottomNavigationSelectListener. OfferResturantsAdapter receives the progress view, which is made
 * visible only when the adapter is first created.
 */
package com.valnovex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valnovex.R;
import com.valnovex.activities.FilterActivity;
import com.valnovex.activities.MainActivity;
import com.valnovex.activities.SearchActivity;
import com.valnovex.adapters.OfferResturantsAdapter;
import com.valnovex.common.OtherViews;
import com.valnovex.common.Toolbar;
import com.valnovex.interfaces.BottomNavigationSelectListener;
import com.valnovex.interfaces.ToolbarOnClickListener;

public class OffersFragment extends Fragment implements ToolbarOnClickListener.SearchClickListener,
        ToolbarOnClickListener.ActionClickListener {
    String lifeCycle = "Life Cycle";
    private View rootView;
    
    private View progressView;
    private Toolbar toolbar;
    private RecyclerView offersRecycler;
    private BottomNavigationSelectListener navListener;
    private OfferResturantsAdapter offersAdapter;
    private final String TAG = OffersFragment.class.getSimpleName();
    
    private void initToolbar() {
        toolbar = new Toolbar((AppCompatActivity) getActivity());
    }
    
    /**
     * The adapter is kept in a field, so when the view is rebuilt for the same fragment instance
     * the existing adapter is reused and the progress view stays hidden.
     */
    private void initViews() {
        progressView = rootView.findViewById(R.id.progress);
        progressView.setVisibility(View.GONE);
        LinearLayout layoutView = rootView.findViewById(R.id.linear_offer);
        // Setup Recycler
        offersRecycler = rootView.findViewById(R.id.recyclerViewOffer);
        offersRecycler.setVisibility(View.VISIBLE);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        offersRecycler.setLayoutManager(mLayoutManager);
        if (offersAdapter == null) {
            progressView.setVisibility(View.VISIBLE);
            offersAdapter = new OfferResturantsAdapter((AppCompatActivity) getActivity(), progressView);
        }
        offersRecycler.setAdapter(offersAdapter);
    }
    
    /**
     * backVisible controls the search button, not the back button; the back button appears
     * whenever the host is not MainActivity.
     */
    private void setupToolbar(boolean backVisible, int titleId) {
        toolbar.initViews(true);
        toolbar.setTitle(getResources().getString(titleId));
        toolbar.setBackVisible(!(getActivity() instanceof MainActivity));
        toolbar.setActionButton(this, true, R.drawable.ic_filter);
        toolbar.setSearchButton(this, backVisible);
        toolbar.setActionButton(this, false, R.drawable.ic_filter);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Init
        rootView = inflater.inflate(R.layout.fragment_restaurant_offers, container, false);
        // Init ToolBar
        initToolbar();
        new OtherViews(getContext(), rootView);
        // Init Views
        this.initViews();
        // Setup ToolBar
        this.setupToolbar(false, R.string.main_offers);
        // Setup Bottom Navigation
        navListener = ((BottomNavigationSelectListener) getActivity());
        navListener.setSelectedTab(2);
        return rootView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onSearchClick() {
        Intent intent = new Intent(getContext(), SearchActivity.class);
        startActivity(intent);
    }
    
    @Override
    public void onActionClick() {
        Intent filterIntent = new Intent(getContext(), FilterActivity.class);
        startActivity(filterIntent);
    }
    
}
