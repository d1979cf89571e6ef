/*
 * Shows the reviews for the user named by the "username" argument, using a prefs cache stored
 * under "reviews/<username>.json". onCreateView renders the cache when it holds text and otherwise
 * fetches through FetchData, whose response is cached and then rendered by showReviews. A
 * broadcast on the activity triggers a fresh fetch, and onDestroyView unregisters it.
 */
package com.valnovex.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.valnovex.R;
import com.valnovex.adapters.ReviewsAdapter;
import com.valnovex.models.ReviewModel;
import com.valnovex.sync.FetchData;
import com.valnovex.util.PrefsUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewsFragment extends Fragment {
    private final String className = ReviewsFragment.class.getSimpleName();
    RecyclerView recyclerView;
    ReviewsAdapter reviewsAdapter;
    ArrayList<ReviewModel> reviews;
    View rootView;
    private String username;
    private BroadcastReceiver changeReceiver;
    private String reviewsCacheKey = "";

    /**
     * The response is cached under the field reviewsCacheKey; every caller passes that same field,
     * so the argument and the field always match.
     */
    private void fetchReviews(final String reviewsCacheKey) {
        new FetchData((AppCompatActivity) getActivity(), false, reviewsCacheKey, true) {
            @Override
            public void onResponse(org.json.JSONObject response, boolean success) {
                try {
                    PrefsUtil.getInstance(ReviewsFragment.this.getContext())
                            .putString(ReviewsFragment.this.reviewsCacheKey, response.toString()).apply();
                    showReviews(response.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }.execute();
    }


    private void registerChangeReceiver() {

        try {
            // Each broadcast with this action triggers a refetch, which rewrites the cache and
            // redraws the list.
            IntentFilter changeFilter = new IntentFilter("broad_cast_changed_v_revie_product");
            changeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    fetchReviews(reviewsCacheKey);
                }
            };
            getActivity().registerReceiver(changeReceiver, changeFilter);

        } catch (Exception e) {

        }

    }

    private void bindViews() {
        recyclerView = rootView.findViewById(R.id.recyclerView);
    }

    private void showReviews(String json) {
        try {
            // A new list and adapter are built on every call, so a refetch replaces the reviews on
            // screen instead of appending to them.
            setupAdapter();
            JSONArray jsonArray = new JSONObject(json).getJSONArray("reviews");
            for (int j = 0; j < jsonArray.length(); j++) {

                JSONObject reviewObject = jsonArray.getJSONObject(j);
                ReviewModel model = new ReviewModel();
                // Each review must carry review_date.date, reviewer, reviews, service, speed and
                // taste; a missing key throws, which stops parsing and skips both the notify and
                // the empty-view update.
                model.setDate(reviewObject.getJSONObject("review_date").getString("date"));
                model.setUsername(reviewObject.getString("reviewer"));
                model.setComment(reviewObject.getString("reviews"));
                model.setService(reviewObject.getString("service"));
                model.setSpeed(reviewObject.getString("speed"));
                model.setTaste(reviewObject.getString("taste"));
                reviews.add(model);
            }

            reviewsAdapter.notifyDataSetChanged();
            // The placeholder view is shown only when no reviews were parsed.
            rootView.findViewById(R.id.view_other).setVisibility((reviews.size() > 0) ? View.GONE : View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupAdapter() {
        reviews = new ArrayList<>();
        reviewsAdapter = new ReviewsAdapter((AppCompatActivity) getActivity(), reviews);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(reviewsAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_recycler, container, false);

        bindViews();
        // A "username" argument is required, and it fixes the cache key, for example
        // "reviews/sam.json" for "sam".
        username = getArguments().getString("username");
        reviewsCacheKey = "reviews/" + username + ".json";

        String cachedReviews = PrefsUtil.getInstance(getContext()).getString(reviewsCacheKey, "");

        // An empty string means nothing is cached, so the first visit always goes to the network.
        if (cachedReviews.equals("")) {
            fetchReviews(reviewsCacheKey);
        } else {
            showReviews(cachedReviews);
        }
        registerChangeReceiver();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; assumes it succeeded and the fragment is
        // still attached.
        getActivity().unregisterReceiver(changeReceiver);
    }
}
