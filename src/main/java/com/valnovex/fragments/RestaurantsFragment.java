/*
 * Builds a restaurant list screen whose setup depends on the "source" argument: Search, Home,
 * Offers, or a category screen driven by "type", "sort_by" and "filter_only". onCreateView
 * inflates the layout, binds views, fills a horizontal offers strip from cached prefs (and, for
 * paid users, from a live Firebase "ads" listener), then attaches RestaurantAdapter instances that
 * share the restaurants and restaurantsBackup lists. filterRestaurants later rebuilds the visible
 * list from restaurantsBackup for a search keyword. A broadcast receiver and the Firebase listener
 * are attached while the view is built and detached in onDestroyView.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.valnovex.R;
import com.valnovex.Singleton.SingletonData;
import com.valnovex.activities.FilterActivity;
import com.valnovex.activities.MainActivity;
import com.valnovex.activities.RestaurantsActivity;
import com.valnovex.activities.SearchActivity;
import com.valnovex.adapters.HomeOfferAdapter;
import com.valnovex.adapters.RestaurantAdapter;
import com.valnovex.common.Constants;
import com.valnovex.common.OtherViews;
import com.valnovex.common.Toolbar;
import com.valnovex.interfaces.BottomNavigationSelectListener;
import com.valnovex.interfaces.ToolbarOnClickListener;
import com.valnovex.models.HomeOffersModel;
import com.valnovex.models.RestaurantModel;
import com.valnovex.models.settings.ModelSetting;
import com.valnovex.util.PrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;

import np.TextView;

public class RestaurantsFragment extends Fragment implements ToolbarOnClickListener.SearchClickListener,
        ToolbarOnClickListener.ActionClickListener {
    OtherViews otherViews;
    String lifeCycleTag = "Life Cycle";

    private Toolbar toolbar;
    private RecyclerView restaurantsRecyclerView;
    private LinearLayout offerContainer;
    private ArrayList<RestaurantModel> restaurants;
    private ArrayList<RestaurantModel> restaurantsBackup;
    private Query adsQuery;
    private RestaurantAdapter restaurantAdapter;
    private BottomNavigationSelectListener bottomNavListener;
    private View progressView;
    private String type = "";
    private String sortBy = "";
    private String filterOnly = "";
    private RestaurantAdapter adsAdapter;
    private DatabaseReference adsReference;
    private Constants.FRAGMENTS source;
    private RecyclerView offersRecyclerView;
    private HomeOfferAdapter offersAdapter;
    private View rootView;
    private RelativeLayout hintLayout;
    private TextView hintText;
    private android.widget.TextView counterView;
    private android.widget.TextView offerTitle;
    private String cuisines = "";
    private int adsCount;
    private boolean showingOffers = false;
    private BroadcastReceiver restaurantLoadedReceiver;

    /**
     * Returns the 1-based index of the first visible offer, so the counter reads "1/5" rather than
     * "0/5" for the first card.
     */
    private int getFirstVisiblePosition() {
        LinearLayoutManager layoutManager = ((LinearLayoutManager) offersRecyclerView.getLayoutManager());
        return layoutManager.findFirstVisibleItemPosition() + 1;
    }

    /**
     * The receiver shows or hides the offers strip on the "restaurntloaded" broadcast, based on
     * showingOffers. It is registered on the host activity and unregistered in onDestroyView, so
     * each created view holds exactly one registration.
     */
    private void registerRestaurantLoadedReceiver() {
        restaurantLoadedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // showingOffers is set to true in onCreateView only when the two header rows are
                // inserted, and nothing in this class sets it back to false.
                if (showingOffers) {
                    offersRecyclerView.setVisibility(View.VISIBLE);
                    offerTitle.setVisibility(View.VISIBLE);
                    counterView.setVisibility(View.VISIBLE);
                } else {
                    offersRecyclerView.setVisibility(View.GONE);
                    counterView.setVisibility(View.GONE);
                    offerTitle.setVisibility(View.GONE);
                }
            }
        };

        IntentFilter restaurantLoadedReceiverIntentFilter = new IntentFilter("restaurntloaded");
        getActivity().registerReceiver(restaurantLoadedReceiver, restaurantLoadedReceiverIntentFilter);
    }

    private void createToolbar() {
        toolbar = new Toolbar((AppCompatActivity) getActivity());
    }

    private void bindViews() {
        offersRecyclerView = rootView.findViewById(R.id.row_home_recyclerView_offer);
        counterView = rootView.findViewById(R.id.tvCounter);
        offerTitle = rootView.findViewById(R.id.row_home_title_offer);
        progressView = rootView.findViewById(R.id.progress);
        restaurantsRecyclerView = rootView.findViewById(R.id.recyclerView);
        restaurantsRecyclerView.setVisibility(View.GONE);
        offerContainer = rootView.findViewById(R.id.linear_offer);
        updateHint();
    }

    /**
     * Kept so onDestroyView can remove the same instance; it stays null unless the paid path
     * called loadAdsFromFirebase.
     */
    private ValueEventListener adsListener;

    /**
     * This listener stays attached until the view is destroyed. Every change under "ads" replaces
     * the whole offers list and adsCount.
     */
    private void loadAdsFromFirebase() {
        // A value listener fires once with the current contents of "ads" and again after every
        // change, each time rebuilding the strip from the whole snapshot.
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("ads")
                .addValueEventListener(adsListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        ArrayList<HomeOffersModel> data = new ArrayList<>();

                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            // Each child is read as a string map, and its "url" entry becomes the
                            // offer link.
                            HashMap<String, String> ad = (HashMap<String, String>) postSnapshot.getValue();
                            HomeOffersModel model = new HomeOffersModel();
                            model.setId(ad.get("id"));
                            model.setImage(ad.get("image"));
                            model.setLink(ad.get("url"));
                            data.add(model);
                        }


                        adsCount = data.size();
                        // The list is changed in place rather than replaced, because offersAdapter
                        // was given this same list object in setupOffersList.
                        offers.clear();
                        offers.addAll(data);
                        offersAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Created with the field initializer, so it already exists when setupOffersList hands it to
     * HomeOfferAdapter.
     */
    ArrayList<HomeOffersModel> offers = new ArrayList<>();

    private void loadAdsFromPrefs() {
        // Reads the settings object cached under "firedb.json"; when nothing is cached, offers
        // keeps its current contents, but the adapter is still notified.
        ModelSetting allData = PrefsUtil.getInstance(getContext()).getObject("firedb.json", ModelSetting.class);

        if (allData != null) {
            ArrayList<HomeOffersModel> data = new ArrayList<HomeOffersModel>(allData.getAds());

            offers.clear();

            // Null entries are dropped, so a cached list [a, null, b] yields two offers.
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i) != null) {
                    offers.add(data.get(i));
                }

            }


        }

        offersAdapter.notifyDataSetChanged();

    }

    private void setupOffersList() {
        // The horizontal layout manager is what getFirstVisiblePosition casts back to
        // LinearLayoutManager.
        offersRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        offersAdapter = new HomeOfferAdapter((AppCompatActivity) getActivity(), offers);
        offersRecyclerView.setAdapter(offersAdapter);
        offersRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                offersRecyclerView.computeHorizontalScrollOffset();
                // findFirstVisibleItemPosition returns -1 when no card is visible, which becomes 0
                // here and leaves the counter unchanged; with the third of five cards first on
                // screen, it reads "3/5".
                if (getFirstVisiblePosition() != 0) {
                    counterView.setText(getFirstVisiblePosition() + "/" + offersAdapter.getItemCount());
                }
            }
        });

        // if premium then replace with ads from firebase
        if (SingletonData.getInstance().isPaid()) {
            // The cached offers fill the strip at once; the Firebase callback later overwrites the
            // same list with the live data.
            loadAdsFromPrefs();
            loadAdsFromFirebase();
        } else {
            loadAdsFromPrefs();
        }
    }

    /**
     * The filter action is shown first and then hidden again when guests are allowed, so its final
     * visibility follows the flag that onCreateView sets just before this call.
     */
    private void setupToolbar(boolean showSearchIcon, int titleResource) {
        toolbar.initViews(true);
        toolbar.setTitle(getResources().getString(titleResource));
        // The back arrow shows on every host except MainActivity.
        toolbar.setBackVisible(!(getActivity() instanceof MainActivity));
        toolbar.setActionButton(this, true, R.drawable.ic_filter);

        toolbar.setSearchButton(this, showSearchIcon);

        if (SingletonData.getInstance().allowGuest()) {
            toolbar.setActionButton(this, false, R.drawable.ic_filter);
        }
    }

    @Override
    public void onSearchClick() {
        startActivity(new Intent(getContext(), SearchActivity.class));
    }

    @Override
    public void onActionClick() {

        startActivity(new Intent(getContext(), FilterActivity.class));
    }

    /**
     * The hint is handled only inside MainActivity; any exception, such as a missing view or a
     * null status, leaves the hint as it was.
     */
    public void updateHint() {

        try {
            if (getActivity() instanceof MainActivity) {
                hintLayout = rootView.findViewById(R.id.relativHintFr);
                this.hintText = rootView.findViewById(R.id.tvHintFr);

                SingletonData singletonData = SingletonData.getInstance();


                // The hint shows only when the main page message status is the string "1".
                if (singletonData.getMainPageMsgStatus().equals("1")) {
                    hintLayout.setVisibility(View.VISIBLE);
                    this.hintText.setText(singletonData.getMainPageMsg());
                } else {
                    hintLayout.setVisibility(View.GONE);
                }
            }


        } catch (Exception e) {
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated first because bindViews and OtherViews both look up views inside
        // rootView.
        rootView = inflater.inflate(R.layout.fragment_restaurant, container, false);
        createToolbar();
        otherViews = new OtherViews(getContext(), rootView);
        // bindViews must run before setupOffersList, which configures offersRecyclerView and uses
        // counterView.
        bindViews();
        setupOffersList();
        registerRestaurantLoadedReceiver();

        if (getArguments() != null) {

            source = (Constants.FRAGMENTS) getArguments().getSerializable("source");

            // Search only sets a title without the search icon; every other source shows the
            // spinner until data arrives.
            if (source == Constants.FRAGMENTS.Search) {
                setupToolbar(false, R.string.search);

            } else {
                progressView.setVisibility(View.VISIBLE);

                if (getActivity() instanceof MainActivity) {
                    bottomNavListener = (BottomNavigationSelectListener) getActivity();
                }


                // Home clears the guest flag and selects tab 0, while Offers sets it and selects
                // tab 2, so the filter button is visible on Home and hidden on Offers.
                if (source == Constants.FRAGMENTS.Home) {
                    SingletonData.getInstance().setAllowGuest(false);
                    bottomNavListener.setSelectedTab(0);
                    setupToolbar(true, R.string.main_home);
                } else {
                    if (source == Constants.FRAGMENTS.Offers) {
                        SingletonData.getInstance().setAllowGuest(true);
                        bottomNavListener.setSelectedTab(2);
                        setupToolbar(false, R.string.main_offers);
                    } else {
                        // Category screens default the type to "restaurant"; the if/else chain
                        // below sets the final title, with "shop" and "bakery" getting their own
                        // titles and any other type the restaurant title.
                        type = getArguments().getString("type", "restaurant");
                        sortBy = getArguments().getString("sort_by", "");
                        cuisines = getArguments().getString("&cuisines[]=%s", "");
                        setupToolbar(true, (type.equals("restaurant") ? R.string.home_button_restaurant : R.string.home_button_shops));


                        if (type.equals("shop")) {
                            setupToolbar(true, R.string.home_button_shops);


                        } else if (type.equals("bakery")) {
                            setupToolbar(true, R.string.bakery);
                        } else {
                            setupToolbar(true, R.string.home_button_restaurant);
                        }

                    }
                    // filter_only is read for Offers and category sources but not for Home; null
                    // becomes "" so the compareTo calls below cannot fail.
                    filterOnly = getArguments().getString("filter_only");
                    if (filterOnly == null) {
                        filterOnly = "";
                    }
                }
            }
        }

        // Create recyclerView if first time
        if (restaurants == null) {
            // The lists are fields of the fragment, so they survive onDestroyView, and a recreated
            // view reuses the rows already loaded.
            restaurants = new ArrayList<>();
            restaurantsBackup = new ArrayList<>();
        }

        // Header rows belong only to a plain listing: not Search, not the offers-only filter, and
        // no category type. For example, Home leaves type "" and gets headers, while a "shop"
        // category does not.
        if (source != Constants.FRAGMENTS.Search && filterOnly.compareTo("offers_restaurants") != 0 && type.compareTo("") == 0) {
            // Headers are added only to an empty list: an Offers header with an empty offer list
            // at index 0 and a Buttons header at index 1.
            if (restaurants.size() == 0) {

                RestaurantModel offersHeaderModel = new RestaurantModel();
                offersHeaderModel.setType(Constants.HOME.Offers);
                offersHeaderModel.setHomeOffersArrayList(new ArrayList<>());
                restaurants.add(0, offersHeaderModel);

                RestaurantModel buttonsHeaderModel = new RestaurantModel();
                buttonsHeaderModel.setType(Constants.HOME.Buttons);
                restaurants.add(1, buttonsHeaderModel);
                showingOffers = true;
            }
            // A size of exactly 2 means only the headers are present, so the ads adapter is
            // rebuilt; keepSynced keeps a local copy of "ads" current for it.
            if (restaurants.size() == 2 || adsAdapter == null) {
                adsReference = FirebaseDatabase.getInstance()
                        .getReference()
                        .child("ads");
                adsReference.keepSynced(true);
                adsAdapter = new RestaurantAdapter((AppCompatActivity) getActivity(),
                        adsReference,
                        restaurants,
                        restaurantsBackup,
                        true
                );
                adsAdapter.notifyItemInserted(0);
            }
            restaurantsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            restaurantsRecyclerView.setAdapter(adsAdapter);
        }

        if (source == Constants.FRAGMENTS.Search) {
            progressView.setVisibility(View.GONE);

        } else {
            // The restaurant adapter is rebuilt when no adapter exists or only the headers are
            // present; otherwise the existing rows are shown again and the spinner is hidden.
            if (restaurants.size() == 2 || restaurantAdapter == null) {
                // Home and Offers reach here with an empty type, so their adapter loads the
                // "restaurant" type.
                if (type.compareTo("") == 0)
                    type = "restaurant";
                // The two flags come from filter_only: "offers_restaurants" sets the first and
                // "open_restaurants" sets the second.
                restaurantAdapter = new RestaurantAdapter((AppCompatActivity) getActivity(),
                        adsQuery,
                        restaurants,
                        restaurantsBackup,
                        progressView,
                        null,
                        filterOnly.compareTo("offers_restaurants") == 0,
                        sortBy,
                        filterOnly.compareTo("open_restaurants") == 0,
                        restaurantsRecyclerView,
                        type,
                        offerContainer,
                        cuisines,
                        this
                );
            } else {
                progressView.setVisibility(View.GONE);
            }

            restaurantsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            restaurantsRecyclerView.setAdapter(restaurantAdapter);

            restaurantAdapter.notifyItemChanged(restaurants.size() - 1);
        }
        otherViews.hideRoot();

        // More than two rows means data arrived during an earlier view, so the spinner is skipped
        // and the lists are shown immediately.
        if (restaurants.size() > 2) {
            progressView.setVisibility(View.GONE);
            restaurantsRecyclerView.setVisibility(View.VISIBLE);
            offersRecyclerView.setVisibility(View.VISIBLE);
            counterView.setVisibility(View.VISIBLE);

        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the receiver registered in onCreateView; without this, each recreated view would
        // add another registration on the activity.
        getActivity().unregisterReceiver(restaurantLoadedReceiver);
        if (adsListener != null) {
            // Removal must target the same "ads" path the listener was added to, or it would keep
            // firing after the view is gone.
            FirebaseDatabase.getInstance().getReference().child("ads").removeEventListener(adsListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // restaurants is null until the first onCreateView, so an early resume does nothing.
        if (restaurants == null) {
            return;
        }
        if (restaurants != null && restaurants.size() > 0) {
            for (int i = 0; i < restaurants.size(); i++) {
                if (restaurants.get(i) != null) {
                    // Every non-null row refreshes its status on each resume, so values that
                    // depend on the current time are not left stale while the fragment is paused.
                    restaurants.get(i).updateStatus();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void showEmptyView() {
        otherViews.hideAll();
        otherViews.showImage(R.drawable.ic_empty_search);
        otherViews.showTitle(getResources().getString(R.string.input_dialog));
        otherViews.showText(getResources().getString(R.string.search_no_result));

    }

    /**
     * When no adapter exists yet, a search adapter is built with the keyword and attached, and
     * then the method calls itself once; on that second call the adapter exists, so the else
     * branch does the filtering.
     */
    public void filterRestaurants(String keyword) {
        if (restaurantAdapter == null) {
            if (restaurants == null) {
                restaurants = new ArrayList<>();
                restaurantsBackup = new ArrayList<>();
            }
            progressView.setVisibility(View.VISIBLE);
            restaurantAdapter = new RestaurantAdapter((AppCompatActivity) getActivity(),
                    adsQuery,
                    restaurants,
                    restaurantsBackup,
                    progressView,
                    keyword,
                    false, "", false,
                    restaurantsRecyclerView,
                    "restaurant",
                    offerContainer,
                    cuisines,
                    this
            );

            restaurantsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            restaurantsRecyclerView.setAdapter(restaurantAdapter);
            restaurantAdapter.notifyItemChanged(restaurants.size() - 1);
            filterRestaurants(keyword);
        } else {
            int restaurantsSize = restaurantAdapter.restaurants.size();
            restaurantAdapter.restaurants.clear();
            restaurantAdapter.notifyItemRangeRemoved(0, restaurantsSize);

            // The adapter and the fragment both get a shallow clone of the backup, so removing
            // rows while filtering leaves restaurantsBackup whole for the next keyword.
            restaurantAdapter.restaurants = restaurants = (ArrayList<RestaurantModel>) restaurantsBackup.clone();
            restaurantAdapter.notifyItemRangeInserted(0, restaurantAdapter.restaurants.size());

            boolean showEmptyView = false;

            // Rows are removed from the end backwards so the indices passed to notifyItemRemoved
            // stay valid: with [A, B, C] and a keyword matching only B, C is removed at index 2
            // and then A at index 0.
            for (int i = restaurantAdapter.restaurants.size() - 1; i >= 0; i--) {
                // The keyword is trimmed first, so "  pizza " is searched as "pizza".
                if (!restaurantAdapter.restaurants.get(i).search(keyword.trim())) {
                    restaurantAdapter.restaurants.remove(i);
                    restaurantAdapter.notifyItemRemoved(i);
                    showEmptyView = true;

                }
            }

            // The empty view needs both an empty result and at least one removal, so an empty
            // backup keeps the root hidden instead of reporting no results.
            if (restaurantAdapter.restaurants.size() == 0 && showEmptyView) {
                otherViews.hideAll();
                otherViews.showImage(R.drawable.ic_empty_search);
                otherViews.showTitle(getResources().getString(R.string.input_dialog));
                otherViews.showText(getResources().getString(R.string.search_no_result));
            } else {
                otherViews.hideRoot();
            }

            otherViews.showLeftAction(() -> startActivity(new Intent(getActivity(), RestaurantsActivity.class)),
                    false, getResources().getString(R.string.home_button_restaurant));

        }
    }
}
