/*
 * Both modes read the stored ids through readFavoriteIds, so the list screen and the star button
 * always see the same data. The constructor only stores the mode and restaurant id, and
 * loadFavorites picks the path. No request is made: restaurant details come from the cached list,
 * and toggles are written straight back to storage.
 */
package com.valnovex.functions;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valnovex.R;
import com.valnovex.adapters.FavoriteAdapter;
import com.valnovex.common.Constants;
import com.valnovex.common.OtherViews;
import com.valnovex.models.RestaurantModel;
import com.valnovex.util.PrefsUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Favourite restaurants, kept on the device: the ids of each user's favourites are a JSON array
 * in PrefsUtil under "favorites" plus the user id.
 * List mode (FavoriteActivity) shows the favourites from the cached restaurant list. Otherwise
 * (DetailsActivity) the toolbar's action button shows whether the given restaurant is a
 * favourite and adds or removes it.
 */
public class FavoriteFunctions {

    private AppCompatActivity activity;
    private boolean listMode;
    private String restaurantId;

    public FavoriteFunctions(AppCompatActivity activity, boolean listMode, String restaurantId) {
        this.activity = activity;
        this.listMode = listMode;
        this.restaurantId = restaurantId;
    }

    public void loadFavorites() {
        if (listMode)
            showFavorites();
        else
            showFavoriteButton();
    }

    private String getStorageKey() {
        // Read on every call, so the key follows whichever user id is saved at that moment.
        return "favorites" + Constants.sharedPreferences.getString("id", "");
    }

    private JSONArray readFavoriteIds() {
        try {
            // An absent entry gives "[]" and unparsable text gives an empty array, so callers
            // never get null.
            return new JSONArray(PrefsUtil.getInstance(activity).getString(getStorageKey(), "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private int indexOf(JSONArray ids, String id) {
        for (int i = 0; i < ids.length(); i++) {
            // optString turns numbers into text, so an id stored as 12 still matches "12"; the
            // method returns -1 when the id is absent.
            if (ids.optString(i).equals(id))
                return i;
        }
        return -1;
    }

    private void showFavorites() {
        View progressView = activity.findViewById(R.id.progress);
        SuperRecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        OtherViews otherViews = new OtherViews(activity, activity.findViewById(android.R.id.content));

        JSONArray ids = readFavoriteIds();
        ArrayList<RestaurantModel> restaurants = new ArrayList<>();
        try {
            // If the list is not cached, the empty text fails to parse, the catch leaves
            // restaurants empty and the empty view shows.
            JSONArray list = new JSONObject(PrefsUtil.getInstance(activity).getString("restaurants/list.json", ""))
                    .getJSONArray("resturants");
            for (int i = 0; i < list.length(); i++) {
                JSONObject restaurant = list.getJSONObject(i);
                // Results follow the cached list's order, not the order of favouriting; a
                // restaurant without "id" throws and ends the loop, keeping earlier matches.
                if (indexOf(ids, restaurant.getString("id")) >= 0)
                    restaurants.add(new RestaurantModel(restaurant));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Hidden on both outcomes, since nothing here is loaded asynchronously.
        progressView.setVisibility(View.GONE);
        if (restaurants.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            otherViews.hideAll();
            otherViews.showImage(R.drawable.ic_sad);
            otherViews.showTitle(activity.getResources().getString(R.string.favorite_empty));
        } else {
            otherViews.hideRoot();
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
            recyclerView.setAdapter(new FavoriteAdapter(activity, restaurants));
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void showFavoriteButton() {
        final ImageView favoriteButton = activity.findViewById(R.id.toolbar_action);
        // The star starts from the stored state before the button is shown.
        setFavoriteIcon(favoriteButton, indexOf(readFavoriteIds(), restaurantId) >= 0);
        favoriteButton.setVisibility(View.VISIBLE);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read again on each tap, so the toggle works on what is stored, not on a copy
                // from setup.
                JSONArray ids = readFavoriteIds();
                int index = indexOf(ids, restaurantId);
                if (index >= 0)
                    ids.remove(index);
                else
                    ids.put(restaurantId);
                PrefsUtil.getInstance(activity).putString(getStorageKey(), ids.toString()).apply();
                // index < 0 means the id was absent and has just been added, so the star turns
                // selected; for example, an id found at 3 is removed and the star is cleared.
                setFavoriteIcon(favoriteButton, index < 0);
            }
        });
    }

    private void setFavoriteIcon(ImageView favoriteButton, boolean favorite) {
        favoriteButton.setImageDrawable(ContextCompat.getDrawable(activity,
                favorite ? R.drawable.ic_star_selected : R.drawable.ic_star));
    }
}
