/*
 * Holds the views of one restaurant row and fills them from a restaurant model when bind is
 * called, then makes the whole row open the details screen for that restaurant. bind does nothing
 * unless the model and its first name are both non-null, so in that case the holder keeps whatever
 * it showed before. Status and rating also recolor their badge backgrounds, and mutate() keeps
 * those color changes from spreading to other views that share the same drawable. The constructor
 * looks every view up once, so bind can run many times as RecyclerView recycles the holder.
 */
package com.valnovex.adapters.viewHolder;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valnovex.R;
import com.valnovex.activities.DetailsActivity;

import java.util.ArrayList;
import java.util.Locale;

public class RestaurantViewHolder extends RecyclerView.ViewHolder {
    private final String simpleClassName = RestaurantViewHolder.class.getSimpleName();

    private ImageView imageView;
    private TextView nameView;
    private TextView rateView;
    private TextView reviewsView;
    private TextView statusView;
    private TextView minimumView;
    private TextView deliveryView;
    private LinearLayout offerLayout;
    private LinearLayout restaurantLayout;

    /**
     * Caches the row's child views so that repeated bind calls don't search the view tree again.
     */
    public RestaurantViewHolder(View view) {
        super(view);

        imageView = view.findViewById(R.id.row_restaurant_imageView);
        nameView = view.findViewById(R.id.row_restaurant_name);
        rateView = view.findViewById(R.id.row_restaurant_rate);
        reviewsView = view.findViewById(R.id.row_restaurant_reviews);
        statusView = view.findViewById(R.id.row_restaurant_status);
        minimumView = view.findViewById(R.id.row_restaurant_minimum);
        LinearLayout layout = view.findViewById(R.id.row_restaurant_view);
        deliveryView = view.findViewById(R.id.tv_delivery);
        offerLayout = view.findViewById(R.id.relat_offer);
        restaurantLayout = view.findViewById(R.id.linear_restorant);
    }

    /**
     * The activity supplies the resources, the image loader's context and the launch context for
     * the click. The model supplies every value shown and every extra passed on.
     */
    public void bind(final AppCompatActivity activity,final com.valnovex.models.RestaurantModel model, final ArrayList<com.valnovex.models.RestaurantModel> array, boolean empty, int position, LinearLayout layout) {
        if (model != null) {
            // A null first name skips the whole bind, leaving any earlier content and click
            // listener in place.
            if (model.getFirstName() != null) {
                com.valnovex.functions.MainFunctions.loadImage(model.getImage(), this.imageView, activity);

                // Collapses the offer section and shows the restaurant section, so a recycled
                // holder never keeps showing an offer.
                this.offerLayout.setVisibility(View.GONE);
                this.restaurantLayout.setVisibility(View.VISIBLE);

                this.nameView.setText(model.getName());
                // The currency resource is used as a format pattern with the minimum order as its
                // argument.
                this.minimumView.setText(String.format(activity.getResources().getString(R.string.currency),
                        model.getMinimum()));
                // Joins the delivery time, one space and the minutes label; a time of 30 becomes
                // "30 " followed by that label.
                this.deliveryView.setText(
                        model.getDeliveryTime() + " " + activity.getString(R.string.minuites));
                // Locale.ENGLISH keeps a dot as the decimal mark whatever the device locale is.
                // %.1f rounds half up, so 4.25 shows as "4.3".
                this.rateView.setText(String.format(Locale.ENGLISH, "%.1f", model.getRate()));
                this.reviewsView.setText(String.format(activity.getResources().getString(R.string.reviews),
                        model.getNumberOfReview()));

                // If the status lookup throws, the exception is swallowed and the view keeps its
                // previous text. The badge is still recolored below.
                try {
                    this.statusView.setText(com.valnovex.functions.MainFunctions.getStatusText(model.getStatus()));
                } catch (Exception e) {
                }

                ((GradientDrawable) this.statusView.getBackground().mutate())
                        .setColor(androidx.core.content.ContextCompat
                                .getColor(activity, com.valnovex.functions.MainFunctions.getStatusColor(model.getStatus())));
                ((GradientDrawable) this.rateView.getBackground().mutate())
                        .setColor(Color.parseColor(com.valnovex.functions.MainFunctions.getRateColor(model.getRate())));

                // Each bind replaces the earlier listener. The anonymous class captures the final
                // model, so a click always opens the restaurant bound last.
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // DetailsActivity receives the id, username, type and status as extras
                        // under these keys.
                        Intent i = new Intent(activity, DetailsActivity.class);
                        i.putExtra("id", model.getId());
                        i.putExtra("username", model.getUsername());
                        i.putExtra("type", model.getRestType());
                        i.putExtra("status", model.getStatus());
                        activity.startActivity(i);
                    }
                });
            }
        }
    }
}
