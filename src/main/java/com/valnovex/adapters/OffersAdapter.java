/*
 * Binds home offers as square images whose side is derived from the screen size. Tapping one
 * either opens a restaurant's details screen in the app or opens the offer link in a Custom Tab.
 * On a tap, the restaurant list given to the constructor is searched so the matching restaurant's
 * JSON can be attached to the details intent. getItemCount reports zero, so RecyclerView creates
 * and binds no rows through this adapter.
 */
package com.valnovex.adapters;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.ItemViewHolder> {
    private ArrayList<RestaurantModel> restaurants;
    private ArrayList<HomeOffersModel> offers;
    private AppCompatActivity activity;
    private ScreenSize screenSize = new ScreenSize();
    private final String tag = OffersAdapter.class.getSimpleName();

    OffersAdapter(AppCompatActivity activity, ArrayList<HomeOffersModel> offers, ArrayList<RestaurantModel> restaurants, LinearLayout itemHolder) {
        this.activity = activity;
        this.offers = offers;
        // Screen width and density are measured once here and reused when sizing every row.
        screenSize.measure(activity);
        this.restaurants = restaurants;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.row_offer, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final HomeOffersModel offer = offers.get(position);
        // An image value equal to this fixed string hides the image view, and every other value
        // shows it. Image loading below still runs either way.
        if (offer.getImage().equals("ruyvuy")) {
            if (offers.size() == 1)
                holder.image.setVisibility(View.GONE);
            else
                holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
        }
        // The side length is ((width - 30) / 1.5 - 10) * density, e.g. width 360 and density 2
        // give (220 - 10) * 2 = 420. Width and height both take this value, so the image is
        // square.
        int size = (int) (((screenSize.width - 30) / 1.5 - 10) * screenSize.density);
        holder.image.getLayoutParams().width = size;
        holder.image.getLayoutParams().height = size;
        MainFunctions.loadImage(offer.getImage(),
                holder.image, activity);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Links containing "restaurants/view/" and a username open in-app details, with the
                // username taken as the text after that marker; any other link opens as a link.
                if (offer.getLink().matches(".*restaurants/view/.+")) {
                    // split keeps the text after the first marker as the username, e.g. a link
                    // ending "restaurants/view/abc" gives "abc".
                    String username = offer.getLink().split("restaurants/view/")[1];
                    Intent i = new Intent(activity, DetailsActivity.class);
                    // Scans restaurants from index 2 onward for an exact username match. Each
                    // match sets the restaurantJson extra, so a later match overwrites an earlier
                    // one, and no match leaves only the username extra.
                    for (int j = 2; j < restaurants.size(); j++) {
                        if (restaurants.get(j).getUsername().compareTo(username) == 0) {
                            i.putExtra("restaurantJson", restaurants.get(j).getRestaurantJson());
                        }
                    }
                    i.putExtra("username", username);
                    activity.startActivity(i);
                } else {
                    // The toolbar colours come from the app's primary colours. Any exception from
                    // launching, such as no app able to open the link, is swallowed, so the tap
                    // does nothing.
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
                    builder.setSecondaryToolbarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
                    CustomTabsIntent customTabsIntent = builder.build();
                    try {
                        customTabsIntent.launchUrl(activity, Uri.parse(offer.getLink()));
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * Holds only the image view of row_offer, looked up once per inflated row.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        ItemViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.row_offer_imageView);
        }
    }

}
