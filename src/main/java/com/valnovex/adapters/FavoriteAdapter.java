/*
 * Shows favorite restaurants as rows with an image, a name and a colored rating badge. A tap opens
 * DetailsActivity, which is told which restaurant to show only through the "username" extra. Rows
 * are read by position from the list passed in, and its size gives the row count.
 */
package com.valnovex.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valnovex.R;
import com.valnovex.activities.DetailsActivity;
import com.valnovex.functions.MainFunctions;
import com.valnovex.models.RestaurantModel;

import java.util.ArrayList;
import java.util.Locale;

public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.ItemViewHolder> {

    private final String tag = FavoriteAdapter.class.getSimpleName();

    private AppCompatActivity activity;
    private ArrayList<RestaurantModel> restaurants;

    public FavoriteAdapter(AppCompatActivity activity, ArrayList<RestaurantModel> restaurants){
        this.activity = activity;
        this.restaurants = restaurants;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_favorite, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        final RestaurantModel restaurant = restaurants.get(position);

        MainFunctions.loadImage(restaurant.getImage(), holder.imageView, activity);
        // Name and rating are each skipped when null on the model.
        if(restaurant.getName() != null)
            holder.nameView.setText(restaurant.getName());
        if(restaurant.getRate() != null) {
            // Shows one decimal with an English locale so the separator is a dot, e.g. 4.26 shows
            // "4.3". mutate() gives this row its own drawable state, so coloring the badge does
            // not recolor other views sharing the same background; the color string from
            // MainFunctions.getRateColor is parsed by Color.parseColor.
            holder.rateView.setText(String.format(Locale.ENGLISH, "%.1f", restaurant.getRate()));
            ((GradientDrawable)holder.rateView.getBackground().mutate()).setColor(Color.parseColor(MainFunctions.getRateColor(restaurant.getRate())));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, DetailsActivity.class);
                intent.putExtra("username", restaurant.getUsername());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return restaurants.size();
    }

    /**
     * Caches the image, name and rating views of one row_favorite layout.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView nameView, rateView;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.row_favorite_imageView);
            nameView = itemView.findViewById(R.id.row_favorite_name);
            rateView = itemView.findViewById(R.id.row_favorite_rate);
        }

    }
}
