/*
 * On every resume the list is rebuilt. loadAddresses shows the cached JSON when it is present;
 * otherwise it fetches the JSON, stores it and then hands it to showAddresses. showAddresses
 * parses it and picks between the empty view and the adapter. The views that both methods touch
 * are looked up in onCreate, which runs before the first onResume.
 */
package com.valnovex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valnovex.R;
import com.valnovex.adapters.AddressesAdapter;
import com.valnovex.common.Constants;
import com.valnovex.common.MyActivity;
import com.valnovex.common.OtherViews;
import com.valnovex.common.Toolbar;
import com.valnovex.interfaces.ToolbarOnClickListener;
import com.valnovex.models.AddressModel;
import com.valnovex.sync.FetchData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's addresses. With the extra "type" false (from CheckoutActivity) a tap returns the
 * address as the result, which AddressesAdapter does; otherwise a tap opens it for editing. The
 * toolbar's action button adds an address through the map. The list is cached under the
 * preference "user_addresses", which AddressDetailsActivity removes after a change, so it is
 * loaded again on return.
 */
public class AddressesActivity extends MyActivity implements ToolbarOnClickListener.ActionClickListener {

    RecyclerView recyclerView;
    View progressView;
    OtherViews otherViews;

    private void loadAddresses() {
        String cached = Constants.sharedPreferences.getString("user_addresses", "");
        // Only a missing or empty entry triggers a request; a cached "[]" counts as present and
        // shows the empty view without going to the network.
        if (!cached.isEmpty()) {
            showAddresses(cached);
            return;
        }
        progressView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        new FetchData(this, findViewById(android.R.id.content), true, "addresses/getUserAddresses") {
            @Override
            public void onError(VolleyError error) {
                // A failed request only hides the spinner, leaving the list hidden and no empty
                // view shown.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(JSONObject response, boolean success) {
                progressView.setVisibility(View.GONE);
                try {
                    if (success) {
                        // Only the "data" array is cached, the same text showAddresses parses, so
                        // the next visit can skip the request.
                        String data = response.getJSONArray("data").toString();
                        Constants.preferencesEditor.putString("user_addresses", data);
                        Constants.preferencesEditor.commit();
                        showAddresses(data);
                    } else if (response.has("message")) {
                        Toast.makeText(AddressesActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Thrown when "data" is missing or not an array; it is only logged.
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    private void showAddresses(String data) {
        // The TypeToken carries the element type, which a plain ArrayList class would lose to
        // erasure, so Gson builds AddressModel objects.
        ArrayList<AddressModel> addresses = new Gson().fromJson(data,
                new TypeToken<ArrayList<AddressModel>>() {}.getType());

        if (addresses.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            otherViews.hideAll();
            otherViews.showImage(R.drawable.ic_sad);
            otherViews.showTitle(getResources().getString(R.string.address_empty));
        } else {
            otherViews.hideRoot();
            // The extra defaults to true, so a caller that sends no "type" gets the editing
            // behaviour; a new adapter replaces the old one on each load.
            recyclerView.setAdapter(new AddressesAdapter(this, addresses, getIntent().getBooleanExtra("type", true)));
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * MapActivity without "type" is its new-address mode, which goes on to AddressDetailsActivity
     * with the chosen point.
     */
    @Override
    public void onActionClick() {
        startActivity(new Intent(this, MapActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addresses);

        Toolbar toolbar = new Toolbar(this);
        toolbar.initViews(true);
        toolbar.setTitle(getResources().getString(R.string.addresses));
        toolbar.setBackVisible(true);
        // Registers this activity for the add button, which leads to onActionClick.
        toolbar.setActionButton(this, true, android.R.drawable.ic_input_add);

        progressView = findViewById(R.id.progress);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Wraps the content root, where the empty image and title appear.
        otherViews = new OtherViews(this, findViewById(android.R.id.content));
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAddresses();
    }
}
