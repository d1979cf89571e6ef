/*
 * Builds the rows of a restaurant RecyclerView, which can include an offers row and a
 * category-buttons row ahead of the restaurant rows. The first constructor reads the restaurant
 * list JSON, either from a cached preferences string after a one-second delay or from the network
 * through FetchData. It sends each parsed entry through a type filter into addRestaurant, then
 * calls finishLoading once all entries are in. addRestaurant inserts into the caller's restaurants
 * list in sorted position, and finishLoading reorders, filters and shows the list. The second
 * constructor instead follows a Firebase reference and keeps the offers held by the row at index 0
 * in step with child events.
 */
package com.valnovex.adapters;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.valnovex.R;
import com.valnovex.Singleton.SingletonData;
import com.valnovex.activities.MainActivity;
import com.valnovex.activities.RestaurantsActivity;
import com.valnovex.adapters.viewHolder.RestaurantViewHolder;
import com.valnovex.common.Constants;
import com.valnovex.fragments.RestaurantsFragment;
import com.valnovex.functions.MainFunctions;
import com.valnovex.functions.MyComparator;
import com.valnovex.models.HomeOffersModel;
import com.valnovex.models.RestaurantModel;
import com.valnovex.sync.FetchData;
import com.valnovex.util.PrefsUtil;
import com.valnovex.util.ScreenSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Row kinds are chosen per position from each model's type, so the offers row, the buttons row and
 * restaurant rows all live in the one restaurants list.
 */
public class RestaurantAdapter extends RecyclerView.Adapter {

    private AppCompatActivity activity;
    /**
     * Shared with the caller and changed in place. On the home screen positions 0 and 1 are meant
     * for the offers and buttons rows, which is why default sorting and finishLoading start at
     * index 2 there.
     */
    public ArrayList<RestaurantModel> restaurants;
    /**
     * Only filled while searching: every parsed entry is inserted here in getResturan_order order,
     * before the search text is tested.
     */
    public ArrayList<RestaurantModel> allRestaurants;

    /**
     * Usernames of the restaurants added by addRestaurant; the Firebase constructor seeds two
     * empty entries so index 0 can later hold an offer key.
     */
    private List<String> restaurantKeys = new ArrayList<>();
    /**
     * Taken once from whether the caller's list was empty at construction and passed unchanged to
     * every RestaurantViewHolder.bind call.
     */
    private boolean empty = false;
    /**
     * Buffers filled only on the default sort without a search; finishLoading writes them back
     * over the restaurant positions and then clears them.
     */
    private ArrayList<RestaurantModel> closedRestaurants = new ArrayList<>();
    private ArrayList<RestaurantModel> openRestaurants = new ArrayList<>();
    private RestaurantsFragment fragment;


    /**
     * View type ids returned by getItemViewType and matched again in onCreateViewHolder, so the
     * two methods must agree on these values.
     */
    private int offersViewType = 1;
    private int buttonsViewType = 2;
    private int restaurantViewType = 3;

    private OffersAdapter offersAdapter;
    /**
     * Null until a ButtonsViewHolder is created, which assigns it; offers rows bound before that
     * receive null.
     */
    public LinearLayout buttonsLayout;
    private LinearLayout listLayout;

    /**
     * Empty means no cached copy, which sends loading to the network branch below.
     */
    private String cachedList;

    public RestaurantAdapter(final AppCompatActivity activity, final Query queryByRestaurantType, final ArrayList<RestaurantModel> restaurants, final ArrayList<RestaurantModel> allRestaurants, final View progress_bar, final String search, final boolean courier_restaurants_checked, final String sort, final boolean validdeliveryzone_restaurants_checked, final RecyclerView recyclerView, final String type, View listLayout, final String selectedCuisines, RestaurantsFragment restaurantsFragment) {


        this.listLayout = (LinearLayout) listLayout;
        fragment = restaurantsFragment;

        // The list stays hidden until finishLoading finds at least one row to show.
        recyclerView.setVisibility(View.GONE);

        if (restaurants.size() == 0) {
            empty = true;
        } else {
            empty = false;
        }

        this.activity = activity;

        this.restaurants = restaurants;

        this.allRestaurants = allRestaurants;

        // The preference key is the same path that is requested from FetchData below.
        cachedList = PrefsUtil.getInstance(activity).getString("restaurants/list.json", "");
        if (cachedList.equals("")) {
            new FetchData(this.activity, false, "restaurants/list.json", true) {
                @Override
                public void onResponse(JSONObject response, boolean success) {

                    {
                        // Any JSON error here is only printed, so finishLoading is not reached and
                        // the progress bar stays up.
                        try {

                            // The server message is shown only when the call did not succeed.
                            if (!success)
                                if (response.has("message"))
                                    Toast.makeText(activity, response.getString("message"), Toast.LENGTH_SHORT).show();

                            // The array key is read exactly as in the cached branch; a response
                            // without it throws into the catch below.
                            JSONArray restaruantsArray = response.getJSONArray("resturants");

                            for (int i = 0; i < restaruantsArray.length(); i++) {

                                JSONObject jsonObject = restaruantsArray.getJSONObject(i);

                                RestaurantModel restaurantModel = new RestaurantModel(jsonObject);

                                // Unknown type values add every entry unfiltered; "restaurant",
                                // "shop" and "bakery" keep only entries of that kind. A search
                                // covers every kind, as in the cached branch below.
                                if (search != null) {
                                    addRestaurant(restaurantModel, type, search, sort, validdeliveryzone_restaurants_checked);
                                } else if (type.equals("restaurant")) {

                                    if (restaurantModel.isRestaurant()) {
                                        addRestaurant(restaurantModel, type, search, sort, validdeliveryzone_restaurants_checked);

                                    }

                                } else if (type.equals("shop")) {

                                    if (restaurantModel.isShop()) {
                                        addRestaurant(restaurantModel, type, search, sort, validdeliveryzone_restaurants_checked);
                                    }
                                } else if (type.equals("bakery")) {

                                    if (restaurantModel.isBakery()) {
                                        addRestaurant(restaurantModel, type, search, sort, validdeliveryzone_restaurants_checked);
                                    }
                                } else {
                                    addRestaurant(restaurantModel, type, search, sort, validdeliveryzone_restaurants_checked);
                                }

                            }

                            // Runs once, after every entry of the response has passed through
                            // addRestaurant.
                            finishLoading(sort, search, selectedCuisines, recyclerView, progress_bar);

                        } catch (Exception E) {
                            E.printStackTrace();
                        }

                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // On a failed request the progress bar is hidden but the list stays GONE.
                    progress_bar.setVisibility(View.GONE);
                    Toast.makeText(activity, activity.getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
                }

                ;
            }.execute();

        } else {

            // The Handler posts to the looper of the thread running the constructor, and the
            // cached list is parsed there after one second.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Same parsing and filtering as the network branch, but from the cached
                        // string.
                        JSONArray restaruantsArray = new JSONObject(cachedList).getJSONArray("resturants");
                        for (int i = 0; i < restaruantsArray.length(); i++) {
                            JSONObject jsonObject = restaruantsArray.getJSONObject(i);

                            RestaurantModel restaurantModel = new RestaurantModel(jsonObject);
                            // When searching, the type filter is skipped so a search
                            // covers every kind, as in the network branch above.
                            if (search != null) {
                                addRestaurant(restaurantModel, type, search, sort, validdeliveryzone_restaurants_checked);
                            } else if (type.equals("restaurant")) {

                                if (restaurantModel.isRestaurant()) {
                                    addRestaurant(restaurantModel, type, search, sort, validdeliveryzone_restaurants_checked);

                                }

                            } else if (type.equals("shop")) {
                                if (restaurantModel.isShop()) {
                                    addRestaurant(restaurantModel, type, search, sort, validdeliveryzone_restaurants_checked);

                                }
                            } else if (type.equals("bakery")) {

                                if (restaurantModel.isBakery()) {
                                    addRestaurant(restaurantModel, type, search, sort, validdeliveryzone_restaurants_checked);
                                }
                            } else {
                                addRestaurant(restaurantModel, type, search, sort, validdeliveryzone_restaurants_checked);
                            }

                        }
                        finishLoading(sort, search, selectedCuisines, recyclerView, progress_bar);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);

        }
    }


    /**
     * Adds one parsed restaurant to the shared list unless it is a duplicate, fails the search, or
     * is closed while the delivery-zone option is on. Its position depends on the sort key.
     * Failures are reported and leave that entry out.
     */
    private void addRestaurant(RestaurantModel restaurant, String type, String search, String sort, boolean validdeliveryzone_restaurants_checked) {
        try {

            // If a username is stored under "userNameCard" and equals this restaurant's username,
            // that restaurant's rush-hour flag and message are copied into SingletonData.
            if (!Constants.sharedPreferences.getString("userNameCard", "").equals("")) {

                if (Constants.sharedPreferences.getString("userNameCard", "").equals(restaurant.getUsername())) {

                    SingletonData.getInstance().setBusy(restaurant.isRushHour());
                    SingletonData.getInstance().setWaitMessageAlt(restaurant.getRushHourMsg());
                }
            }
            restaurant.setRestType(type);

            // Example of the ordered insert: with orders [1, 3, 5] a new order 3 goes before 5 at
            // index 2, so equal orders land after the existing ones; a largest order is appended.
            if (search != null) {
                boolean added = false;
                for (int i = 0; i < allRestaurants.size(); i++) {
                    if (restaurant.getResturan_order() < allRestaurants.get(i).getResturan_order()) {
                        allRestaurants.add(i, restaurant);
                        added = true;
                        break;
                    }
                }
                if (!added) {
                    allRestaurants.add(restaurant);
                }


                // A blank search keeps every entry; otherwise only entries whose search() accepts
                // the trimmed text go on.
                if (search.trim().length() > 0) {
                    if (!restaurant.search(search.trim())) {
                        return;
                    }
                }
            }

            // Skips a restaurant whose username is already listed; entries with a null username,
            // such as the offers and buttons rows, are not compared.
            for (int i = 0; i < restaurants.size(); i++) {

                if (restaurants.get(i).getUsername() != null)
                    if (restaurants.get(i).getUsername().compareTo(restaurant.getUsername()) == 0) {
                        return;
                    }
            }

            // Status is refreshed before the delivery-zone check reads getCurrent_status().
            restaurant.updateStatus();

            if (validdeliveryzone_restaurants_checked) {
                if (restaurant.getCurrent_status().compareTo("close") == 0) {
                    return;
                }
            }

            restaurantKeys.add(restaurant.getUsername());
            boolean added = false;
            // Rating sort keeps the list in descending rate: with rates [4.5, 4.0] a new 4.2 goes
            // in at index 1, and ties go after existing entries.
            if (sort.compareTo("rating") == 0 && restaurants.size() != 0) {
                for (int i = 0; i < restaurants.size(); i++) {

                    if (restaurant.getRate() > restaurants.get(i).getRate()) {
                        restaurants.add(i, restaurant);
                        added = true;
                        break;
                    }
                }

                if (!added) {
                    restaurants.add(restaurant);
                }
            } else if (sort.compareTo("least_expensive") == 0 && restaurants.size() != 0) {
                for (int i = 0; i < restaurants.size(); i++) {

                    if (restaurant.getMinimum_double() < restaurants.get(i).getMinimum_double()) {
                        restaurants.add(i, restaurant);
                        added = true;
                        break;
                    }
                }

                if (!added) {
                    restaurants.add(restaurant);
                }
            } else {
                // The default order scans from index 2, so the first two positions are never
                // displaced; with fewer than three rows the entry is simply appended.
                for (int i = 2; i < restaurants.size(); i++) {
                    if (restaurant.getResturan_order() < restaurants.get(i).getResturan_order()) {
                        restaurants.add(i, restaurant);
                        added = true;
                        break;
                    }
                }

                if (!added) {
                    restaurants.add(restaurant);
                }

                // Buffering uses getStatus(), while the delivery-zone check above uses
                // getCurrent_status().
                if (search == null) {
                    // until loading is finished, these lists are used
                    if (restaurant.getStatus().equals("open"))
                        openRestaurants.add(restaurant);
                    else
                        closedRestaurants.add(restaurant);

                    for (int i = 2; i < restaurants.size(); i++) {
                        final RestaurantModel rr = restaurants.get(i);

                    }
                }
            }

            // Signals an insert at the last position, whatever index the entry was placed at.
            notifyItemInserted(restaurants.size() - 1);

            // When the list reaches four rows, row 0 is rebound.
            if (this.restaurants.size() == 4)
                notifyItemChanged(0);

        } catch (Exception e) {
            MainFunctions.reportError(activity, "ResturantAdapter onChildAdded " + e.getMessage());
        }
    }

    /**
     * Final step after all entries are added: reorders the default list, applies the cuisine
     * filter, then settles the progress bar, empty view and list visibility.
     */
    private void finishLoading(String sort, String search, String selectedCuisines, RecyclerView recyclerView, View progress_bar) {
        try {
            // Reordering only happens with no search and an empty sort key, the case in which
            // addRestaurant filled the open and closed buffers.
            if (search == null && sort.equals("")) {
                Collections.sort(closedRestaurants, new MyComparator());
                Collections.sort(openRestaurants, new MyComparator());

                // on the home screen the first two rows are the offers and buttons rows
                int startIndex;
                if (activity instanceof MainActivity) {
                    startIndex = 2;
                } else {
                    startIndex = 0;
                }
                // The open buffer is shuffled only while SingletonData's flag is unset; later
                // loads keep the comparator order.
                if (!SingletonData.getInstance().isRestaurantsShuffled()) {
                    Collections.shuffle(openRestaurants);
                    SingletonData.getInstance().setRestaurantsShuffled(true);
                }
                // Open entries are written first, then closed ones. Example: startIndex 2 with 3
                // open and 2 closed gives open at 2 to 4 and closed at 5 to 6. Every buffered
                // entry was also added to restaurants, so these positions exist.
                for (int i = 0; i < openRestaurants.size(); i++) {

                    restaurants.set(i + startIndex, openRestaurants.get(i));
                }

                for (int i = 0; i < closedRestaurants.size(); i++) {
                    restaurants.set(i + startIndex + openRestaurants.size(), closedRestaurants.get(i));
                }

                openRestaurants.clear();
                closedRestaurants.clear();

                notifyDataSetChanged();


            }

            // Filtering according to cuisines selected by user
            if (selectedCuisines.length() > 0) {
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < restaurants.size(); i++) {
                    RestaurantModel restaurantModel = restaurants.get(i);
                    // Counts the restaurant's cuisines that appear in the selection. Example:
                    // selection {A, B}: cuisines [A, B, C] count 2 and stay, [A] counts 1 and is
                    // removed.
                    int matchCount = 0;
                    for (int j = 0; j < restaurantModel.getCuisinesArrayList().size(); j++) {
                        for (int k = 0; k < SingletonData.getInstance().getSelectedCuisines().size(); k++) {

                            if (SingletonData.getInstance().getSelectedCuisines().get(k).equals(restaurantModel.getCuisinesArrayList().get(j).getValue())) {
                                matchCount++;
                                break;
                            }

                        }
                    }

                    if (matchCount != SingletonData.getInstance().getSelectedCuisines().size()) {
                        // Appending "" turns a null username into the text "null".
                        list.add(restaurantModel.getUsername() + "");
                    }
                }

                // Removal matches by username, so every row with a listed username is removed.
                for (int i = 0; i < list.size(); i++) {
                    for (int j = 0; j < restaurants.size(); j++) {
                        if (restaurants.get(j).getUsername().equals(list.get(i))) {
                            restaurants.remove(j);
                        }
                    }
                }
                notifyDataSetChanged();

                if (restaurants.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    fragment.showEmptyView();
                }
                // The shared selection is cleared once it has been applied.
                SingletonData.getInstance().getSelectedCuisines().clear();
            }

            if (restaurants.size() == 0) {
                fragment.showEmptyView();
            }

            progress_bar.setVisibility(View.GONE);
            if (restaurants.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);

                // setPackage limits the "restaurntloaded" broadcast to receivers in this app.
                Intent restintent = new Intent("restaurntloaded");
                restintent.setPackage(activity.getPackageName());
                activity.sendBroadcast(restintent);
            }


        } catch (Exception E) {
            MainFunctions.reportError(activity, "ResturantAdapter oncomplete loadig" + E.getMessage());
        }

    }


    /**
     * A null list gives zero rows rather than failing.
     */
    @Override
    public int getItemCount() {

        if (restaurants == null)
            return 0;

        return restaurants.size();


    }


    /**
     * Only the Offers and Buttons model types get their own layouts; every other model is shown as
     * a restaurant row.
     */
    @Override
    public int getItemViewType(int position) {

        if (restaurants.get(position).getType() == Constants.HOME.Offers) {
            return offersViewType;
        } else if (restaurants.get(position).getType() == Constants.HOME.Buttons) {
            return buttonsViewType;
        } else {
            return restaurantViewType;
        }

    }

    /**
     * The buttons row needs no binding, since its holder's constructor does all of its setup.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        RestaurantModel restaurant = this.restaurants.get(position);

        if (holder instanceof OffersViewHolder) {
            OffersViewHolder offersViewHolder = (OffersViewHolder) holder;
            // Each bind builds a new horizontal OffersAdapter from the row's offers and the
            // buttonsLayout as it is at that moment.
            offersViewHolder.offersRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            offersAdapter = new OffersAdapter(activity, restaurant.getHomeOffersArrayList(), restaurants, buttonsLayout);
            offersViewHolder.offersRecycler.setAdapter(offersAdapter);
        } else if (holder instanceof RestaurantViewHolder) {
            RestaurantViewHolder restaurantViewHolder = (RestaurantViewHolder) holder;
            restaurantViewHolder.bind(activity, restaurant, restaurants, empty, position, listLayout);
        }
    }

    /**
     * Holds the inflated row_home views; the horizontal offers list is attached in
     * onBindViewHolder.
     */
    class OffersViewHolder extends RecyclerView.ViewHolder {

        private TextView titleTextView;
        private RecyclerView offersRecycler;

        OffersViewHolder(View itemView) {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.row_home_title);
            offersRecycler = itemView.findViewById(R.id.row_home_recyclerView);
        }
    }

    /**
     * Category buttons that each open RestaurantsActivity with a type extra.
     */
    class ButtonsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View restaurantsButton;
        private View shopsButton;
        private View supplementsButton;
        private View bakeryButton;

        ButtonsViewHolder(View itemView) {
            super(itemView);

            restaurantsButton = itemView.findViewById(R.id.row_home_buttons_restaurants);
            shopsButton = itemView.findViewById(R.id.row_home_buttons_shops);
            supplementsButton = itemView.findViewById(R.id.row_home_buttons_supplements);
            bakeryButton = itemView.findViewById(R.id.row_home_buttons_bakery);

            // Publishes the button container on the adapter so later offers rows can receive it.
            buttonsLayout = (LinearLayout) itemView.findViewById(R.id.linear_button);

            restaurantsButton.setOnClickListener(this);
            shopsButton.setOnClickListener(this);
            bakeryButton.setOnClickListener(this);
            supplementsButton.setOnClickListener(this);

            ScreenSize screenSize = new ScreenSize();
            screenSize.measure(activity);
            // Example: width 360 and density 2 give (360 − 14 − 16) / 3 − 10 = 100, times 2 = 200
            // pixels per button.
            int itemWidth = (int) (((screenSize.width - (7 * 2) - 16) / 3 - 10) * screenSize.density);
            restaurantsButton.getLayoutParams().width = itemWidth;
            supplementsButton.getLayoutParams().width = itemWidth;
            shopsButton.getLayoutParams().width = itemWidth;
            bakeryButton.getLayoutParams().width = itemWidth;

            // The supplements button is sized with the others but always hidden.
            supplementsButton.setVisibility(View.GONE);
        }


        @Override
        public void onClick(View v) {
            // Bakery and shops map to their own types; any other view, including the restaurants
            // button, opens the "restaurant" list.
            Intent intent = new Intent(activity, RestaurantsActivity.class);
            if (v == bakeryButton) {
                intent.putExtra("type", "bakery");
            } else if (v == shopsButton) {
                intent.putExtra("type", "shop");
            } else {
                intent.putExtra("type", "restaurant");
            }
            activity.startActivity(intent);
        }
    }


    /**
     * A view type other than the three ids returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == offersViewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_home, viewGroup, false);
            viewHolder = new OffersViewHolder(v);
        } else if (viewType == buttonsViewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_home_buttons, viewGroup, false);
            viewHolder = new ButtonsViewHolder(v);
        } else if (viewType == restaurantViewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_restaurant, viewGroup, false);
            viewHolder = new RestaurantViewHolder(v);
        }

        return viewHolder;
    }

    /**
     * Offers-only setup: this constructor does not load restaurants but follows child events under
     * dbref and keeps the offers row at index 0 current.
     */
    public RestaurantAdapter(final AppCompatActivity activity, final DatabaseReference dbref, final ArrayList<RestaurantModel> restaurants, final ArrayList<RestaurantModel> allRestaurants, final boolean filterOnly) {

        this.activity = activity;
        this.restaurants = restaurants;
        this.allRestaurants = allRestaurants;


        // Two placeholder keys let index 0 be set when the first offer arrives.
        if (restaurantKeys.size() <= 0) {
            restaurantKeys.add("");
            restaurantKeys.add("");
        }


        // Keys of the offers added below, in the order of the offers list.
        final ArrayList<String> offerKeys = new ArrayList<>();
        dbref.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {

                RestaurantModel offersRestaurantModel = null;


                // Reuses the existing offers row if there is one; otherwise a new model of the
                // Offers type is made.
                for (int i = 0; i < restaurants.size(); i++) {
                    if (restaurants.get(i).getType() == Constants.HOME.Offers) {
                        offersRestaurantModel = restaurants.get(i);
                        break;
                    }
                }

                ArrayList<HomeOffersModel> offersArrayList;
                if (offersRestaurantModel == null) {
                    offersRestaurantModel = new RestaurantModel();
                    offersRestaurantModel.setType(Constants.HOME.Offers);
                }

                offersArrayList = offersRestaurantModel.getHomeOffersArrayList();

                // When the model has no offers list yet, a new list is used.
                if (offersRestaurantModel.getHomeOffersArrayList() == null) {
                    offersArrayList = new ArrayList<>();
                }


                try {
                    // The snapshot must be a map of strings; if the cast or a field read fails,
                    // this offer is skipped but the row is still set below.
                    HashMap<String, String> hashMap = (HashMap<String, String>) dataSnapshot.getValue();
                    HomeOffersModel homeOffersModel = new HomeOffersModel();

                    homeOffersModel.setId(hashMap.get("id"));
                    homeOffersModel.setImage(hashMap.get("image"));
                    homeOffersModel.setLink(hashMap.get("url"));

                    offersArrayList.add(homeOffersModel);
                    offerKeys.add(dataSnapshot.getKey());

                } catch (Exception ignored) {
                    String m = ignored.getLocalizedMessage();
                }

                try {
                    // Overwrites index 0 with the offers row; on an empty list set throws and the
                    // exception is swallowed.
                    restaurants.set(0, offersRestaurantModel);
                    restaurantKeys.set(0, dataSnapshot.getKey());
                    notifyItemInserted(0);
                } catch (Exception e) {
                    String m = e.getLocalizedMessage();
                }

                notifyDataSetChanged();
            }

            // Replaces one offer in place at the index of its key in offerKeys.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {

                RestaurantModel offersRestaurantModel = null;


                for (int i = 0; i < restaurants.size(); i++) {
                    if (restaurants.get(i).getType() == Constants.HOME.Offers) {
                        offersRestaurantModel = restaurants.get(i);
                        break;
                    }
                }

                ArrayList<HomeOffersModel> offersArrayList;
                if (offersRestaurantModel == null) {
                    offersRestaurantModel = new RestaurantModel();
                    offersRestaurantModel.setType(Constants.HOME.Offers);
                }

                offersArrayList = offersRestaurantModel.getHomeOffersArrayList();

                if (offersRestaurantModel.getHomeOffersArrayList() == null) {
                    offersArrayList = new ArrayList<>();
                }


                try {
                    HashMap<String, String> hashMap = (HashMap<String, String>) dataSnapshot.getValue();
                    HomeOffersModel homeOffersModel = new HomeOffersModel();

                    homeOffersModel.setId(hashMap.get("id"));
                    homeOffersModel.setImage(hashMap.get("image"));
                    homeOffersModel.setLink(hashMap.get("url"));

                    // An unknown key gives index −1, so set throws and the change is dropped by
                    // the catch.
                    offersArrayList.set(offerKeys.indexOf(dataSnapshot.getKey()), homeOffersModel);

                    offersRestaurantModel.setHomeOffersArrayList(offersArrayList);
                    notifyItemChanged(0);
                } catch (Exception ignored) {
                    String m = ignored.getLocalizedMessage();
                }


            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                String key = dataSnapshot.getKey();

                // The removed offer leaves the offers row at index 0; an unknown key is ignored.
                int i = offerKeys.indexOf(key);
                if (i > -1) {
                    offerKeys.remove(i);
                    restaurants.get(0).getHomeOffersArrayList().remove(i);
                    notifyItemChanged(0);
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {
                RestaurantModel movedComment = dataSnapshot.getValue(RestaurantModel.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                databaseError.toException();
                Toast.makeText(activity, "Failed to load comments.",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

}
