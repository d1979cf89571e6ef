/*
 * Builds a flat list of offers from the restaurant list and shows each as a row with restaurant
 * name, offer title and image; tapping a row opens DetailsActivity for that offer's restaurant.
 * Loading starts in the constructor, which first reads a cached JSON string from PrefsUtil under
 * "restaurants/list.json" and parses it at once. Only when that string is empty does a FetchData
 * request run, and its onResponse fills the same offers list. emptyView stays visible while no
 * cached data exists and is hidden once the cache is used or a response arrives.
 */
package com.valnovex.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.valnovex.R;
import com.valnovex.activities.DetailsActivity;
import com.valnovex.functions.MainFunctions;
import com.valnovex.models.ModelOffers;
import com.valnovex.models.RestaurantModel;
import com.valnovex.sync.FetchData;
import com.valnovex.util.PrefsUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfferResturantsAdapter extends RecyclerView.Adapter<OfferResturantsAdapter.ItemViewHolder> {

    /**
     * Shared by both load paths and by binding. It is only ever appended to, so calling loadData
     * again adds the same offers a second time.
     */
    private ArrayList<ModelOffers> offers = new ArrayList<>();
    private AppCompatActivity activity;
    /**
     * Shown in place of the list while no data is available; only loadOffers changes its
     * visibility.
     */
    private View emptyView;

    public OfferResturantsAdapter(AppCompatActivity activity, View emptyView) {
        this.activity = activity;
        this.emptyView = emptyView;
        loadData();
    }

    private void loadOffers() {
        String response = PrefsUtil.getInstance(activity).getString("restaurants/list.json", "");
        // An empty string, which is also the default when the key is missing, selects the network
        // path instead of parsing.
        if (!response.equals("")) {
            try {
                // emptyView is hidden before parsing, so it stays hidden even if the cached JSON
                // fails to parse and no offers are added.
                emptyView.setVisibility(View.GONE);
                RestaurantModel restaurantModel = new RestaurantModel();
                JSONObject data = new JSONObject(response);
                JSONArray requests = data.getJSONArray("resturants");
                for (int i = 0; i < requests.length(); i++) {
                    JSONObject jsonObject = requests.getJSONObject(i);
                    RestaurantModel restaurant = new RestaurantModel(jsonObject);
                    // Each offer is copied into the flat list with its restaurant's name, image
                    // and username stamped on, so a row and its click handler need only the offer.
                    // Restaurants with a null or empty offer list add nothing.
                    // notifyDataSetChanged runs once per added offer.
                    if (restaurant.getOffers() != null && restaurant.getOffers().size() > 0) {
                        for (int j = 0; j < restaurant.getOffers().size(); j++) {
                            ModelOffers offer = restaurant.getOffers().get(j);
                            offer.setResturantName(restaurant.getName());
                            offer.setResturantImage(restaurant.getImage());
                            offer.setTitle(restaurant.getOffers().get(j).getTitle());
                            offer.setUserName(restaurant.getUsername());
                            offers.add(offer);
                            notifyDataSetChanged();
                        }

                    }
                }
            } catch (Exception ex) {
                // A parse error stops the loops and leaves the offers added before it in the list.
                ex.printStackTrace();
            }

        } else {
            emptyView.setVisibility(View.VISIBLE);

            // The result is handled in the callbacks below. Because onError does nothing, a failed
            // request leaves emptyView visible and the list empty.
            new FetchData(activity, false, "restaurants/list.json", true) {
                @Override
                public void onError(VolleyError error) {

                }

                @Override
                public void onResponse(JSONObject response, boolean success) {
                    try {
                        RestaurantModel restaurantModel = new RestaurantModel();
                        // Applies the same flattening as the cached path to the response object
                        // directly.
                        JSONArray requests = response.getJSONArray("resturants");
                        for (int i = 0; i < requests.length(); i++) {
                            JSONObject jsonObject = requests.getJSONObject(i);
                            RestaurantModel restaurant = new RestaurantModel(jsonObject);
                            if (restaurant.getOffers() != null && restaurant.getOffers().size() > 0) {
                                for (int j = 0; j < restaurant.getOffers().size(); j++) {
                                    ModelOffers offer = restaurant.getOffers().get(j);
                                    offer.setResturantName(restaurant.getName());
                                    offer.setResturantImage(restaurant.getImage());
                                    offer.setTitle(restaurant.getOffers().get(j).getTitle());
                                    offer.setUserName(restaurant.getUsername());
                                    offers.add(offer);
                                    notifyDataSetChanged();
                                }

                            }

                        }

                        // The server message is shown only when success is false.
                        if (!success) {
                            if (response.has("message")) {
                                Toast.makeText(activity, response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Runs after the try block whether parsing succeeded or threw, so any response
                    // hides emptyView, even one with no offers.
                    emptyView.setVisibility(View.GONE);

                }
            }.execute();
        }
    }

    /**
     * Called from the constructor; it delegates to loadOffers.
     */
    void loadData() {
        loadOffers();
    }

    @Override
    public int getItemCount() {

        return offers.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.inflat_offers, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.restaurantName.setText(offers.get(position).getResturantName());
        holder.title.setText(offers.get(position).getTitle());
        // Shows the offer's own image, not the restaurant image stamped on it during loading.
        MainFunctions.loadImage(offers.get(position).getImage(),
                holder.image, activity);
    }


    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, restaurantName;
        ImageView image;

        ItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.row_offer_name);
            restaurantName = itemView.findViewById(R.id.row_resturan_name);
            image = itemView.findViewById(R.id.row_offer_imageView);
            itemView.setOnClickListener(this);
        }

        /**
         * Uses the holder's current adapter position to find the offer. Only its username is
         * passed to DetailsActivity.
         */
        @Override
        public void onClick(View v) {
            Intent i = new Intent(activity, DetailsActivity.class);
            i.putExtra("username", offers.get(getAdapterPosition()).getUserName());
            activity.startActivity(i);
        }
    }

}
