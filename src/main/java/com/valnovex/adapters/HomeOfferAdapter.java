/*
 * Shows promotional offer images as square tiles sized from the screen width, and sends a tap
 * either into the app or to a browser tab. A link with "restaurants/view/" followed by text opens
 * DetailsActivity. Any other link opens in a Chrome Custom Tab tinted with the app's primary
 * colors. ScreenSize is measured once in the constructor, and those measurements are reused for
 * every tile.
 */
package com.valnovex.adapters;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valnovex.R;
import com.valnovex.activities.DetailsActivity;
import com.valnovex.functions.MainFunctions;
import com.valnovex.models.HomeOffersModel;
import com.valnovex.models.RestaurantModel;
import com.valnovex.util.ScreenSize;

import java.util.ArrayList;

public class HomeOfferAdapter extends RecyclerView.Adapter<HomeOfferAdapter.ItemViewHolder> {

    private final String tag = HomeOfferAdapter.class.getSimpleName();

    private AppCompatActivity activity;
    private ArrayList<HomeOffersModel> offers;
    private ArrayList<RestaurantModel> restaurants;
    private LinearLayout container;
    private ScreenSize screenSize = new ScreenSize();

    public HomeOfferAdapter(AppCompatActivity activity, ArrayList<HomeOffersModel> offers){
        this.activity = activity;
        this.offers = offers;
        screenSize.measure(activity);
        this.restaurants = this.restaurants;
        this.container = this.container;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_offer, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int positon) {
        final HomeOffersModel offer = offers.get(positon);
        // A null entry still counts toward getItemCount but its row is left unbound.
        if (offer != null) {
            // Side length: width minus 30, divided by 1.5, minus 10, times density, truncated to
            // int; e.g. width 360 and density 2 give (330 / 1.5 - 10) × 2 = 420.
            double size = (screenSize.width - 30) / 1.5;
            size = (int)((size - 10) * screenSize.density);

            // Width and height get the same value so each tile is square.
            holder.imageView.getLayoutParams().width = (int) size;
            holder.imageView.getLayoutParams().height = (int) size;
            MainFunctions.loadImage(offer.getImage(), holder.imageView, activity);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Links with "restaurants/view/" and a username after it open DetailsActivity,
                    // using the text after that segment as the username.
                    if (offer.getLink().matches(".*restaurants/view/.+")) {
                        // For example, a link ending in "restaurants/view/pizza-place" gives the
                        // username "pizza-place".
                        String username = offer.getLink().split("restaurants/view/")[1];
                        Intent intent = new Intent(activity, DetailsActivity.class);
                        intent.putExtra("username", username);
                        activity.startActivity(intent);
                    } else {
                        // The Custom Tab toolbar colors come from the app's colorPrimary and
                        // colorPrimaryDark resources.
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setToolbarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
                        builder.setSecondaryToolbarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));

                        CustomTabsIntent customTabsIntent = builder.build();
                        // Any exception while launching, such as no app able to open the link, is
                        // caught and ignored, so the tap then does nothing.
                        try {
                            customTabsIntent.launchUrl(activity, Uri.parse(offer.getLink()));
                        } catch (Exception ignored) {

                        }
                    }            }
            });
        }
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    /**
     * Holds only the offer image, which onBindViewHolder resizes before loading.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.row_offer_imageView);
        }

    }
}
