/*
 * Shows one restaurant's header, tabbed content and a cart bar, after deciding whether that
 * restaurant's cached data is still current. Paid sessions watch the restaurant's version node in
 * Firebase Realtime Database; other sessions read the version from a cached settings object.
 * Either path ends in onVersionReceived, which compares the version with the one stored in
 * preferences, clears stale product and review caches when they differ, and then calls
 * loadRestaurant. loadRestaurant builds restaurantJson, which bindRestaurantDetails parses to fill
 * the header, the tabs and the cart bar. Cart callbacks update minOrderPrice and previousUsername,
 * and each one redraws the cart bar through updateCartBar.
 */
package com.valnovex.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valnovex.R;
import com.valnovex.Singleton.SingletonData;
import com.valnovex.adapters.DetailsFragmentAdapter;
import com.valnovex.common.Constants;
import com.valnovex.common.Dialog;
import com.valnovex.common.MyActivity;
import com.valnovex.common.Toolbar;
import com.valnovex.functions.CartFunctions;
import com.valnovex.functions.FavoriteFunctions;
import com.valnovex.functions.MainFunctions;
import com.valnovex.interfaces.CartListener;
import com.valnovex.interfaces.ProductsOnClickListener;
import com.valnovex.interfaces.UpdateCartListener;
import com.valnovex.models.OrderProductsModel;
import com.valnovex.models.ProductsAdditionalModel;
import com.valnovex.models.RestaurantModel;
import com.valnovex.models.settings.ModelSetting;
import com.valnovex.sync.FetchData;
import com.valnovex.util.PrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsActivity extends MyActivity implements NavigationTabStrip.OnTabStripSelectedIndexListener, ProductsOnClickListener, UpdateCartListener, CartListener {
    private DetailsActivity activityRef;
    /**
     * Static, so it is shared by every instance of this activity; updateCartBar hides the cart bar
     * while this view is still visible.
     */
    public static View progressView;
    private String restaurantId, username;
    private ViewPager viewPager;
    private NavigationTabStrip tabStrip;
    private ImageView restaurantImage;
    private View restaurantLayout, cartView;
    private TextSwitcher totalSwitcher;
    /**
     * Numeric string parsed by updateCartBar, so every value assigned here must parse as a double;
     * it stays "0" until a cart callback supplies the minimum.
     */
    String minOrderPrice = "0";
    private TextView restaurantNameText, reviewsText, rateText, statusText;
    String restaurantJson;
    private final String logTag = DetailsActivity.class.getSimpleName();
    /**
     * Flat string copy of the restaurant fields, filled by bindRestaurantDetails and passed to the
     * tab adapter and to product details.
     */
    private HashMap<String, String> restaurantHashInfo;
    private DatabaseReference restaurantsReference;
    ValueEventListener versionListener;
    CartFunctions cartFunctions;
    Toolbar toolbar;
    RestaurantModel restaurant;
    /**
     * Starts as the status from the launching intent, is overwritten with the model's status in
     * loadRestaurant, and when not empty overrides the status read from JSON in
     * bindRestaurantDetails.
     */
    private String restaurantStatus = "";
    /**
     * True until the first version is handled; later version changes broadcast a refresh instead
     * of loading the restaurant again.
     */
    private boolean firstLoad = true;
    private Dialog progressDialog;
    /**
     * Username of the restaurant that owns the loaded cart, taken from cartData[0][2]; the cart
     * bar shows only when it equals username, so it stays hidden while this is null.
     */
    private String previousUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        toolbar = new Toolbar(this);
        toolbar.initViews(true);
        toolbar.setTitle(getResources().getString(R.string.loading));
        toolbar.setBackVisible(true);

        if (getIntent().hasExtra("bundle")) {
            username = getIntent().getBundleExtra("bundle").getString("username");
            getIntent().getBundleExtra("bundle").getString("type");
            restaurantStatus = getIntent().getBundleExtra("bundle").getString("status");
        }

        if (getIntent().hasExtra("type")) getIntent().getStringExtra("type");
        // These top-level extras are read after the bundle, so they replace any username or status
        // taken from the bundle.
        if (getIntent().hasExtra("username")) username = getIntent().getStringExtra("username");
        if (getIntent().hasExtra("status"))  restaurantStatus = getIntent().getStringExtra("status");

        bindViews();
        setupTotalSwitcher();

        // The cached-version path runs synchronously, so the restaurant may be bound before
        // cartFunctions is assigned below.
        if (SingletonData.getInstance().isPaid())
            listenRestaurantVersion();
        else
            loadCachedVersion();
        activityRef = this;
        cartFunctions = new CartFunctions(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the listener stops version events from reaching this activity after it is
        // destroyed.
        if (restaurantsReference!=null && versionListener!=null)
            restaurantsReference.removeEventListener(versionListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the cart bar is refreshed after cart changes
        // made in other screens.
        cartFunctions.reloadCart();
    }

    private void listenRestaurantVersion() {
        try {
            restaurantsReference=FirebaseDatabase.getInstance().getReference()
                    .child("restaurantsVersions/" + username);
            // addValueEventListener fires once with the current value and again on every change,
            // so onVersionReceived can run many times during the activity's life.
            versionListener=new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // When the node is missing, the read is cancelled or setup throws, the
                    // restaurant loads directly and the version comparison and cache clearing are
                    // skipped.
                    if (dataSnapshot.getValue() != null){
                        onVersionReceived(dataSnapshot.getValue().toString());
                    }else
                        loadRestaurant();
                }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                loadRestaurant();
            }
        };
    restaurantsReference.addValueEventListener(versionListener);
   }catch (Exception ex){
       loadRestaurant();
     }
    }


    // Looks up this restaurant's version in the cached settings file
    @SuppressLint("NewApi")
    private void loadCachedVersion(){
        // Stays empty when there is no settings object or no entry for this username;
        // onVersionReceived then compares "" with the stored version, which also defaults to "",
        // so with nothing stored the restaurant loads without clearing caches.
        String dbVersion="";
        ModelSetting setting = PrefsUtil.getInstance(this).getObject("firedb.json", ModelSetting.class);
        if (setting != null){
            Map<String, String> settingRestaurantsVersions = setting.getRestaurantsVersions();
            if(settingRestaurantsVersions!=null)
            for (final Map.Entry<String, String> entry : settingRestaurantsVersions.entrySet()) {
                String key = entry.getKey();
                String version = entry.getValue();
                if(key.equals(username)){
                    dbVersion=version;
                    break;
                }
            }
        }
        onVersionReceived(dbVersion);
    }

    private void bindViews() {
        progressView=findViewById(R.id.details_progress);
        restaurantLayout = findViewById(R.id.details_layout_restaurant);
        cartView = findViewById(R.id.fragment_products_cart);
        restaurantNameText = (TextView) findViewById(R.id.details_restaurant_name);
        reviewsText = (TextView) findViewById(R.id.details_restaurant_reviews);
        rateText = (TextView) findViewById(R.id.details_restaurant_rate);
        statusText = (TextView) findViewById(R.id.details_restaurant_status);
        totalSwitcher = (TextSwitcher) findViewById(R.id.fragment_products_total);
        restaurantImage = (ImageView) findViewById(R.id.details_restaurant_imageView);
        viewPager = findViewById(R.id.details_viewpager);
        tabStrip = findViewById(R.id.details_tab);
    }

    private void loadRestaurant(){
        try {
            JSONObject restaurantObject = MainFunctions.getRestaurantJson(this,username);
            // The model supplies the status and later the rush-hour values that the cart bar's
            // click handler reads.
            restaurant = new RestaurantModel(restaurantObject);
            restaurantStatus = restaurant.getStatus();

            // Wraps a copy of the restaurant object as {"restaurant": {...}}, the shape
            // bindRestaurantDetails, CartActivity and ProductDetailsActivity receive as
            // restaurantJson.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("restaurant", new JSONObject(restaurantObject.toString()));
            restaurantJson = jsonObject.toString();
            bindRestaurantDetails();
        }catch (Exception e ){
            FirebaseCrashlytics.getInstance().log("order details "+ username + e.getMessage());
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            username = getIntent().getStringExtra("username");
            restaurantJson = getIntent().getStringExtra("restaurantJson");
            finish();
        }
    }

    private void bindRestaurantDetails() {
        try{
            // getString throws JSONException for any missing key, so one absent field sends
            // control to the catch below and leaves the header only partly filled.
            JSONObject jsonData = new JSONObject(restaurantJson);
            JSONObject jsonObject = jsonData.getJSONObject("restaurant");
            restaurantHashInfo = new HashMap<>();
            restaurantHashInfo.put("id", jsonObject.getString("id"));
            restaurantHashInfo.put("username", jsonObject.getString("username"));
            restaurantHashInfo.put("photo", jsonObject.getString("photo"));
            restaurantHashInfo.put("firstName", jsonObject.getString("firstName"));
            restaurantHashInfo.put("lastName", jsonObject.getString("lastName"));
            restaurantHashInfo.put("email", jsonObject.getString("email"));
            restaurantHashInfo.put("resturan_order", jsonObject.getString("resturan_order"));
            restaurantHashInfo.put("minimum_order_price", jsonObject.getString ("minimum_order_price"));
            restaurantHashInfo.put("total_avarage_review", jsonObject.getString ("total_avarage_review"));
            restaurantHashInfo.put("review_color", jsonObject.getString ("review_color"));
            restaurantHashInfo.put("current_status", jsonObject.getString ("current_status"));
            restaurantHashInfo.put("enabled", jsonObject.getString("enabled"));
            restaurantHashInfo.put("deliveryTime", jsonObject.getString("deliveryTime"));
            restaurantHashInfo.put("deliveryCharge", jsonObject.getString("deliveryCharge"));
            restaurantId = jsonObject.getString("id");

            // This local restaurantStatus shadows the field; from here on the bare name means the
            // JSON value and this.restaurantStatus means the field.
            String restaurantName = String.format("%s %s", jsonObject.getString("firstName"), jsonObject.getString("lastName")),
                    restaurantStatus = jsonObject.getString("current_status");
            // The rating comes from the nested "review" object, not from the flat
            // total_avarage_review copied into the map above.
            double restaurantRate = jsonObject.getJSONObject("review").getDouble("total_avarage_review");

            toolbar.setTitle(restaurantName);
            restaurantNameText.setText(restaurantName);
            // English locale keeps a dot as the decimal separator, so a rating of 4.26 shows as
            // "4.3".
            rateText.setText(String.format(Locale.ENGLISH, "%.1f", restaurantRate));
            reviewsText.setText(String.format(getResources().getString(R.string.reviews), jsonObject.getJSONObject("review").getString("total_reviews_count")));
            // A non-empty field status replaces the JSON status for the label, its colour and the
            // map's current_status entry.
            if(!this.restaurantStatus.equals("")){
                restaurantStatus=this.restaurantStatus;
                restaurantHashInfo.put("current_status", restaurantStatus);
            }
            statusText.setText(MainFunctions.getStatusText(restaurantStatus));

            MainFunctions.loadImage(jsonObject.getString("photo"), restaurantImage, this);
            ((GradientDrawable) rateText.getBackground()).setColor(Color.parseColor(MainFunctions.getRateColor(restaurantRate)));
            ((GradientDrawable) statusText.getBackground()).setColor(ContextCompat.getColor(this, MainFunctions.getStatusColor(restaurantStatus)));

            loadFavoriteStatus();
            setupTabs(jsonData.toString());
            restaurantLayout.setVisibility(View.VISIBLE);
            tabStrip.setVisibility(View.VISIBLE);
            updateCartBar();
        }catch(JSONException e){
            restaurantLayout.setVisibility(View.VISIBLE);
            tabStrip.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            Toast.makeText(this,getString(R.string.error),Toast.LENGTH_SHORT).show();
        }
    }

    private void updateCartBar() {
       // minOrderPrice must hold a number here or parseDouble throws.
       double cartTotal = Double.parseDouble(""+CartFunctions.getCartTotal(false));
       double minimumOrder=Double.parseDouble(minOrderPrice);
        totalSwitcher.setText(String.format(getResources().getString(R.string.total), String.format(getResources().getString(R.string.currency), MainFunctions.formatPrice(""+CartFunctions.getCartTotal(false)))));
        // Shown only when the cart has a positive total, loading has finished and the cart belongs
        // to this restaurant; for example, a total of 30 for another restaurant keeps the bar
        // hidden.
        int cartVisibility = cartTotal > 0 && progressView.getVisibility() == View.GONE && username.equals(previousUsername) ? View.VISIBLE : View.GONE;
        cartView.setVisibility(cartVisibility);
        // Gray marks a total below the minimum and green a total that reaches it: with a total of
        // 40 and a minimum of 50 the bar is gray, and at 50 it turns green.
        int bgColor =cartTotal<minimumOrder? R.color.gray:R.color.green;
        cartView.setBackgroundColor(ContextCompat.getColor(this, bgColor));
        cartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rush-hour state is copied into SingletonData when no userNameCard is stored or
                // when it equals this restaurant's username; for any other stored username it is
                // left unchanged.
                if (!Constants.sharedPreferences.getString("userNameCard", "").equals("")) {
                            if (Constants.sharedPreferences.getString("userNameCard", "").equals(restaurant.getUsername())) {
                                SingletonData.getInstance().setBusy(restaurant.isRushHour());
                                SingletonData.getInstance().setWaitMessageAlt(restaurant.getRushHourMsg());

                            }

                } else {
                    SingletonData.getInstance().setBusy(restaurant.isRushHour());
                    SingletonData.getInstance().setWaitMessageAlt(restaurant.getRushHourMsg());

                }

                Intent intent = new Intent(DetailsActivity.this, CartActivity.class);
                intent.putExtra("username", username);
                intent.putExtra("restaurantJson", restaurantJson);
                startActivity(intent);
            }
        });

        // Pads the pager's bottom by the cart bar's measured height so the bar does not cover the
        // last content; the listener removes itself, so it runs once per layout pass after each
        // call.
        cartView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = cartView.getMeasuredHeight();
                viewPager.setPadding(0, 0, 0, height);
                cartView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void loadFavoriteStatus() {
        if (!MainFunctions.isGuest())
            new FavoriteFunctions(this, false, restaurantId).loadFavorites();
    }

    /**
     * progressDialog must be created before this is called, as onVersionReceived does just before
     * calling it.
     */
    private void showProgressDialog(int title) {
        progressDialog.createBuilder();
        progressDialog.setTitle(getResources().getString(R.string.wait));
        progressDialog.setContent(getResources().getString(title));
        progressDialog.setProgress();
        progressDialog.show();
    }

    private void setupTotalSwitcher() {
        // The switcher inflates its TextViews from this factory, all white and in the bundled
        // font, and slides between them when the total text changes.
        totalSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {
                TextView textView = new TextView(DetailsActivity.this);
                textView.setTextColor(ContextCompat.getColor(DetailsActivity.this, R.color.white));
                textView.setTypeface(Typeface.createFromAsset(DetailsActivity.this.getAssets(), "fonts/29LT-Kaff-Medium.OTF"));
                return textView;
            }
        });
        totalSwitcher.setInAnimation(this, android.R.anim.slide_in_left);
        totalSwitcher.setOutAnimation(this, android.R.anim.slide_out_right);
    }

    private void setupTabs(String data) {
        viewPager.setAdapter(new DetailsFragmentAdapter(getSupportFragmentManager(), data, restaurantId, restaurantHashInfo, restaurantJson, username));
        // The pager opens on the page at index 2, and the tab strip is then bound to follow it.
        viewPager.setCurrentItem(2, true);
        tabStrip.setOnTabStripSelectedIndexListener(this);
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public void onEndTabSelected(String title, int index) {
        // Moves the pager to whichever tab the strip reports as selected.
        viewPager.setCurrentItem(index, true);
    }

    @Override
    public void onStartTabSelected(String title, int index) {

    }

    // On a new restaurant version the cached products and reviews are dropped and the cart is re-synced
    private void onVersionReceived(String newVersion){
        // The stored version is keyed per restaurant as "restaurantsVersions" followed by the
        // username.
        String restaurantVersion=PrefsUtil.getInstance(this).getString("restaurantsVersions"+username, "");
        boolean isVersionMatch=restaurantVersion.equals(newVersion);
        if(!isVersionMatch){
            // The cart is re-synced only when it belongs to this restaurant; a cart for another
            // restaurant is left alone.
            if(CartFunctions.getRestaurantUsername().equals(username)){
                progressDialog=new Dialog(DetailsActivity.this);
                showProgressDialog(R.string.resturant_updated_now);
                syncCart("fields[orderExtraNote]");
            }
            String pathReviews="reviews/"+username+".json";
            String pathProducts="products/"+username+".json";
            // Removing the cached products and reviews JSON makes their next reads fetch fresh
            // data; the new version is then stored so the same version does not clear them again.
            PrefsUtil.getInstance(this).remove(pathProducts, pathReviews).apply();
            PrefsUtil.getInstance(this).putString("restaurantsVersions"+username, newVersion).apply();
            // The first mismatch loads the restaurant; later mismatches from the live listener
            // instead send an in-package broadcast so that registered receivers can reload.
            if(firstLoad) {
                loadRestaurant();
                firstLoad = false;
            }else{
                Intent changedIntent=new Intent("broad_cast_changed_v_revie_product");
                changedIntent.setPackage(getApplicationContext().getPackageName());
                sendBroadcast(changedIntent);
            }
        }else{
            firstLoad=false;
            loadRestaurant();
        }
    }

    private void syncCart(String subLink) {
        // Both recognised sub-links are replaced by the multi-add endpoint template; any other
        // sub-link is used as its own format string.
        if (subLink.contains("couponCode") || subLink.contains("fields[orderExtraNote]"))
            subLink = "cart/multiAddToCart?cart_number=%s";
        // A cart_number of "0" is treated as having no cart: "15" gives
        // cart/multiAddToCart?cart_number=15, while "0" gives cart/multiAddToCart?cart_number=
        // with no number.
        subLink = String.format(subLink,
                Constants.sharedPreferences.getString("cart_number","").compareTo("0") != 0? Constants.sharedPreferences.getString("cart_number","") : "");
        new FetchData(this, true, subLink) {
            @Override
            public void onError(VolleyError error) {
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(JSONObject response, boolean success) {
                try {
                    JSONObject cart = response.getJSONObject("cart");
                    int itemSubtotal = cart.getInt("itemSubtotal");
                    // The server's integer itemSubtotal is compared with the local total; the line
                    // items are re-added only when they differ, and the dialog is dismissed on
                    // every path.
                    if (CartFunctions.getCartTotal(false)!=itemSubtotal) {
                        addCartLineItems(cart.getJSONArray("lineItems"));
                        progressDialog.dismiss();
                    } else
                        progressDialog.dismiss();
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public HashMap<String, String> createParams() {
                // LinkedHashMap keeps the parameters in insertion order while still matching the
                // HashMap return type.
                HashMap<String, String> params = new LinkedHashMap<>();
                try {
                    JSONObject cartItemReponse = new JSONObject(Constants.sharedPreferences.getString("cart_array", "")).getJSONObject("cart");
                    JSONArray lineItems=cartItemReponse.getJSONArray("lineItems");
                    JSONObject restaurant=cartItemReponse.getJSONObject("restaurant");
                    int itemIndex = 0;
                    params.put("couponCode", "678899");
                    params.put("restaurantId", restaurant.getString("id"));
                    params.put("shippingAddressId", "");
                    params.put("paymentMethodId", "1");
                    // Every bundle item of every line item becomes its own indexed entry, and the
                    // index runs across line items: two line items holding two and one bundle
                    // items produce indexes 0, 1 and 2.
                    for (int i = 0; i < lineItems.length(); i++) {
                        JSONObject lineItem = (JSONObject) lineItems.get(i);
                        JSONArray bundleItems = (JSONArray) lineItem.get("bundle_items");
                        for (int j = 0; j < bundleItems.length(); j++) {
                            JSONObject bundleItem = (JSONObject) bundleItems.get(j);
                            JSONObject options = bundleItem.getJSONObject("options");
                            params.put("items[" + itemIndex + "][productId]", lineItem.getString("productId"));
                            params.put("items[" + itemIndex + "][options][bundleId]", options.getString("bundleId"));
                            params.put("items[" + itemIndex + "][options][bundleName]", options.getString("bundleName"));
                            params.put("items[" + itemIndex + "][note]", restaurant.getString("id"));
                            params.put("items[" + itemIndex + "][purchasableId]", bundleItem.getString("id"));
                            params.put("items[" + itemIndex + "][qty]", bundleItem.getString("qty"));
                            itemIndex++;
                        }
                    }
                } catch (Exception ex) {
                    progressDialog.dismiss();
                }
                return params;
            }
        }.execute();
    }

    private void addCartLineItems(JSONArray lineItems) {
        // commit() clears the stored restaurantJson synchronously before the items are re-added.
        Constants.preferencesEditor.putString("restaurantJson","");
        Constants.preferencesEditor.commit();

        JSONObject restaurant = MainFunctions.getRestaurantJson(this, username);
        JSONObject jsonObject = new JSONObject();
        try {
           jsonObject.put("restaurant", new JSONObject(restaurant.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A fresh CartFunctions re-adds the server's line items with this restaurant wrapped in
        // the same {"restaurant": ...} shape as restaurantJson.
        CartFunctions cartFunctions = new CartFunctions(this, this);
        cartFunctions.addItemsToCart(jsonObject.toString(), lineItems);
    }

    @Override
    public void onProductClicked(String productName, String id, ArrayList<ProductsAdditionalModel> additionalModels, String productImg) {
        // Passes the product, restaurant id, map and JSON so the product screen can add to the
        // cart without reloading the restaurant.
        Intent intent = new Intent(this, ProductDetailsActivity.class);
        intent.putExtra("restaurant_id", restaurantId);
        intent.putExtra("productId", id);
        intent.putExtra("title", productName);
        intent.putExtra("array", additionalModels);
        intent.putExtra("restaurant_hash_info", restaurantHashInfo);
        intent.putExtra("restaurantJson", restaurantJson);
        intent.putExtra("ProductImage", productImg);
        startActivity(intent);

    }

    @Override
    public void onCartUpdated(String totalPrice, String totalDiscount, String minimumOrder, String itemSubtotal) {
        // The new minimum is stored before updateCartBar reads it, and the cart is then reloaded
        // so onCartLoaded refreshes the owner username.
        minOrderPrice = minimumOrder;
        Double cartTotal =  CartFunctions.getCartTotal(false)+0.0;
        updateCartBar();
        cartFunctions.reloadCart();
    }
    @Override
    public void onCartLoaded(String[][] cartData, ArrayList<OrderProductsModel> productModels) {
        // Column 4 of the first row holds the minimum order and column 2 the owning restaurant's
        // username; an empty cart resets the minimum to "0" but leaves previousUsername as it was.
        if (cartData!= null && cartData.length > 0 && productModels != null && productModels.size() > 0) {
            minOrderPrice = cartData[0][4];
            String itemSubtotal = cartData[1][0];
            previousUsername = cartData[0][2];
        } else
            minOrderPrice = "0";

        updateCartBar();
    }
}
