/*
 * Lists past orders in a RecyclerView, one row per order with its products in a nested list, and
 * wires each row's action button to tracking, rating or repeating the order, chosen by the status
 * id. Repeating starts in the row holder's click handler: it checks the order's repeat and
 * price-change flags, stores the restaurant JSON in restaurantJson, then calls repeatOrder.
 * repeatOrder feeds each product through buildItemParams and either raises the quantity of a
 * matching cart line or adds a new line through CartFunctions. buildItemParams and repeatOrder
 * pass data through shared fields (itemIndex, totalPrice, lastQuantity, optionTitles), so
 * buildItemParams must run for a product just before that product is compared with the cart.
 */
package com.valnovex.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valnovex.R;
import com.valnovex.Singleton.SingletonData;
import com.valnovex.activities.DetailsActivity;
import com.valnovex.activities.OrderDetailsActivity;
import com.valnovex.activities.RateActivity;
import com.valnovex.activities.TrackActivity;
import com.valnovex.common.RijndaelCrypt;
import com.valnovex.functions.CartFunctions;
import com.valnovex.functions.MainFunctions;
import com.valnovex.interfaces.CartListener;
import com.valnovex.models.OrderProductsModel;
import com.valnovex.models.OrdersModel;
import com.valnovex.models.ProductsAdditionalOptionsModel;
import com.valnovex.models.RestaurantModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.ItemViewHolder> implements CartListener {

    /**
     * Created in the constructor with this adapter as its CartListener; every cart read and write
     * in the repeat flow goes through it.
     */
    CartFunctions cartFunctions;
    private final String tag = OrdersAdapter.class.getSimpleName();
    private ArrayList<OrdersModel> orders;
    private AppCompatActivity activity;
    /**
     * Integer sum of quantity times option price for the product last passed to buildItemParams;
     * reset at the start of each buildItemParams call and of repeatOrder.
     */
    private int totalPrice = 0;
    /**
     * JSON text of the form {"restaurant": {...}}, written by the row click handler just before
     * repeatOrder parses it.
     */
    private String restaurantJson;
    private String bundleTitles = "";
    /**
     * Quantity string of the last option handled by buildItemParams; stays empty when the product
     * has no options.
     */
    private String lastQuantity = "";
    /**
     * Next free index for the items[n][...] keys; buildItemParams resets it to 0, so each
     * product's params start at items[0].
     */
    int itemIndex = 0;
    /**
     * After buildItemParams, holds the product's bundle title followed by all its option titles;
     * repeatOrder strips spaces from it and compares it with the same string built from each cart
     * line.
     */
    private String optionTitles = "";
/**
 * Restaurant fields copied out of restaurantJson by repeatOrder and handed to CartFunctions for
 * the same-restaurant check and for addToCart.
 */
private HashMap<String, String> restaurantInfo;
    public OrdersAdapter(AppCompatActivity activity, ArrayList<OrdersModel> orders) {
        this.activity = activity;
        this.orders = orders;
        cartFunctions = new CartFunctions(activity,this);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final OrdersModel order = orders.get(position);
        holder.bindProducts(order);
        holder.restaurantNameView.setText(order.getRestaurantName());

        try{

            // If formatting the date part throws, the catch shows only the formatted time.
            String noTimeDateTime = MainFunctions.formatDate( order.getDate());
            holder.dateView.setText(noTimeDateTime + "  " + MainFunctions.formatTime(activity,order.getDate()));

        }catch (Exception ex){
            holder.dateView.setText(MainFunctions.formatTime(activity,order.getDate()));
            ex.printStackTrace();
        }


        holder.idView.setText(String.format("#%s", order.getId()));
        holder.totalView.setText(String.format(activity.getResources().getString(R.string.currency), MainFunctions.formatPrice(order.getTotalAmount())));
        holder.statusView.setText(order.getStatusText());
        // Status id "6" is shown in red; any other id, null included, is shown in green.
        holder.statusView.setTextColor(ContextCompat.getColor(activity, Objects.equals(order.getStatusId(), "6") ? R.color.red : R.color.green));
        holder.detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, OrderDetailsActivity.class);
                intent.putExtra("model", order);
                activity.startActivity(intent);
            }
        });

        // A fresh Bundle on every bind, so keys put for a previous order on a recycled row are not
        // carried into this row's target.
        Bundle bundle = new Bundle();
        // Status ids 7, 1 and 2 lead to tracking, and 3 leads to rating only when the restaurant
        // can still be rated. Every other case, including 3 without rating, gets the repeat label.
        // getStatusId must be non-null on this line.
        if (order.getStatusId().equals("7") || order.getStatusId().equals("1") || order.getStatusId().equals("2")) {
            holder.trackingButton.setText(activity.getResources().getString(R.string.orders_track));
            bundle.putString("orderStatusId", order.getStatusId());
            bundle.putString("orderId", order.getId());
            holder.setTarget(TrackActivity.class, bundle);

        } else if (order.getStatusId().equals("3") && order.isRestaurantCanRate()) {
            holder.trackingButton.setText(activity.getResources().getString(R.string.orders_rate));
            bundle.putString("id", order.getId());
            bundle.putString("restaurantName", order.getRestaurantName());
            bundle.putString("image", order.getRestaurantImage());
            bundle.putString("restaurantRate", order.getRestaurantRate());
            holder.setTarget(RateActivity.class, bundle);

        } else {
            // ItemViewHolder.onClick recognises this label and runs the repeat flow instead, so
            // the DetailsActivity target set here is opened only if the label text no longer
            // matches orders_repeat.
            holder.trackingButton.setText(activity.getResources().getString(R.string.orders_repeat));
            bundle.putString("username", order.getRestaurantUsername());
            holder.setTarget(DetailsActivity.class, bundle);
        }

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_order, parent, false));
    }

    /**
     * Builds the add-to-cart form params for one product of a past order, with one items[n] entry
     * per additional option. It also sets totalPrice, lastQuantity and optionTitles for
     * repeatOrder. With two options it yields items[0][...] and items[1][...], which share
     * productId, bundleId, bundleName and qty but each carry their own note, price, title and
     * purchasableId. A product with no options yields an empty map.
     */
    private HashMap<String, String> buildItemParams(final OrderProductsModel model){
        HashMap<String,String> params  =new HashMap<>();

        itemIndex = 0;
        totalPrice = 0;
        bundleTitles = "";
        lastQuantity = "";
        optionTitles = "";

        String bundleTitle = model.getBundleTitle();
        // Current time in milliseconds plus a rounded random value from 0 to 10 makes the key, and
        // so the bundleId, vary from call to call.
        String keySuffix = "-=-" + System.currentTimeMillis() + "-" + (Math.round(Math.random() * 10));

        String productKey = model.getRestaurantID() +  keySuffix;
        RijndaelCrypt crypt = new RijndaelCrypt("appId");
        byte[] productKeyEncoded = productKey.getBytes();
        // The encrypted product key becomes the bundle id shared by all option entries of this
        // product.
        String bundleId = crypt.encrypt(productKeyEncoded);
        // Checks for a null or empty result before charAt is used; at most one trailing '=' is
        // removed.
        if (bundleId != null && bundleId.length() > 0) {
            bundleId = bundleId.replace("+/", "-_").trim();
            if (bundleId.charAt(bundleId.length() - 1) == '=') {
                bundleId = bundleId.substring(0, bundleId.length() - 1);
            }
        }

        ArrayList<ProductsAdditionalOptionsModel> options = model.getAdditionalOptionsArrayList();

        for (int i = 0; i < options.size(); i++) {

            params.put("items[" + itemIndex + "][productId]", model.getProductId());
            params.put("items[" + itemIndex + "][options][bundleId]", bundleId);
            params.put("items[" + itemIndex + "][options][bundleName]", model.getBundleTitle());
            params.put("items[" + itemIndex + "][options][bundle_image]", "gg");
            params.put("items[" + itemIndex + "][note]", options.get(i).getUpdatedNote());
            params.put("items[" + itemIndex + "][price]", options.get(i).getUpdatedPrice());
            params.put("items[" + itemIndex + "][title]", options.get(i).getTitle());
            params.put("items[" + itemIndex + "][purchasableId]", options.get(i).getUpdatedPurchasableId());
            // Every option entry repeats the product's quantity.
            params.put("items[" + itemIndex + "][qty]", model.getQuantity());
            bundleTitles = bundleTitles + model.getBundleTitle();
            lastQuantity = model.getQuantity();

            itemIndex += 1;
            optionTitles = optionTitles + options.get(i).getTitle();

            // Each option adds quantity times price, truncated to int per option: quantity "3" and
            // price "12.5" give 37.5, which adds 37.
            try {
                // The quantity must parse as a whole number and the option price as a number (for
                // example "12.5"); otherwise the exception is swallowed and this option adds
                // nothing to totalPrice.
                totalPrice += (int) (Integer.parseInt(model.getQuantity()) * Double.parseDouble(options.get(i).getUpdatedPrice()));

            } catch (Exception ignore) {

            }
        }

        // A zero total, for example when no price parses, leaves the stored offer unchanged.
        // Otherwise the offer becomes this product's total plus CartFunctions.getCartTotal(true),
        // as a string.
        if (totalPrice != 0) {
            SingletonData.getInstance().setSelectedOffer("" + (totalPrice + CartFunctions.getCartTotal(true)));
        }

        // Key used to find a cart line with the same bundle and options
        optionTitles = bundleTitle + optionTitles;

        return params;
    }

    /**
     * Logs a repeat_order analytics event with the restaurant username and name; it runs on every
     * repeat-label click, before the repeat-enabled check.
     */
    private void logRepeatOrderEvent(OrdersModel model) {

        FirebaseAnalytics mFirebaseAnalytics;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.activity);
        Bundle logAddToCartBundle = new Bundle();

        logAddToCartBundle.putString("userName", model.getRestaurantUsername());
        logAddToCartBundle.putString("resturanmtName", model.getRestaurantName());

        mFirebaseAnalytics.logEvent("repeat_order", logAddToCartBundle);


    }

    /**
     * Re-adds every product of the given order to the cart. Before calling, restaurantJson must
     * already hold JSON with a "restaurant" object. Any missing key throws and the whole repeat is
     * silently skipped.
     */
    private void repeatOrder(int orderIndex) {


        try {
            final OrdersModel ord;
            totalPrice = 0;

            JSONObject restaurantInfoJson = new JSONObject(restaurantJson).getJSONObject("restaurant");

            // Rebuilt on every call from the restaurant JSON stored for this repeat.
            this.restaurantInfo =  new HashMap<>();
            this.restaurantInfo.put("id", restaurantInfoJson.getString("id"));
            this.restaurantInfo.put("username", restaurantInfoJson.getString("username"));
            this.restaurantInfo.put("photo", restaurantInfoJson.getString("photo"));
            this.restaurantInfo.put("firstName", restaurantInfoJson.getString("firstName"));
            this.restaurantInfo.put("lastName", restaurantInfoJson.getString("lastName"));
            this.restaurantInfo.put("email", restaurantInfoJson.getString("email"));
            this.restaurantInfo.put("resturan_order", restaurantInfoJson.getString("resturan_order"));
            this.restaurantInfo.put("minimum_order_price", restaurantInfoJson.getString("minimum_order_price"));
            this.restaurantInfo.put("total_avarage_review", restaurantInfoJson.getString("total_avarage_review"));
            this.restaurantInfo.put("review_color", restaurantInfoJson.getString("review_color"));
            this.restaurantInfo.put("current_status", restaurantInfoJson.getString("current_status"));
            this.restaurantInfo.put("enabled", restaurantInfoJson.getString("enabled"));
            this.restaurantInfo.put("deliveryTime", restaurantInfoJson.getString("deliveryTime"));
            this.restaurantInfo.put("deliveryCharge", restaurantInfoJson.getString("deliveryCharge"));


            // When CartFunctions reports a different restaurant, it shows its dialog and no
            // product of the order is added or changed.
            Boolean isSameResturant = cartFunctions.isSameRestaurant(this.restaurantInfo, restaurantJson);
            if (isSameResturant) {


                ord = this.orders.get(orderIndex);
                ArrayList<OrderProductsModel> productsList = ord.getOrderProductsArrayList();

                for (int orderObjectCount = 0; orderObjectCount < productsList.size(); orderObjectCount++) {


                    OrderProductsModel mainModel = productsList.get(orderObjectCount);
                    // Must run before the cart scan below, because it sets optionTitles and
                    // lastQuantity for this product.
                    HashMap<String, String> itemParams = buildItemParams(mainModel);
                    // Fetched inside the loop, once per product of the order.
                    ArrayList<OrderProductsModel> currentCart = cartFunctions.getCartItems();
                    Boolean isSameProductAdded = false;
                    for (int cartCount = 0; cartCount < currentCart.size(); cartCount++) {

                        String cartBundleTitle = currentCart.get(cartCount).getBundleTitle();
                        String cartOptionTitles = "";
                        ArrayList<ProductsAdditionalOptionsModel> cartModelOptions = currentCart.get(cartCount).getAdditionalOptionsArrayList();
                        for (int cartOptionIndex = 0; cartOptionIndex < cartModelOptions.size(); cartOptionIndex++) {
                            cartOptionTitles = cartOptionTitles + cartModelOptions.get(cartOptionIndex).getTitle();
                        }

                        // Builds the cart line's key the same way buildItemParams builds
                        // optionTitles, bundle title then option titles in order. Removing spaces
                        // on both sides lets "Large Combo"+"Extra Cheese" match
                        // "LargeCombo"+"ExtraCheese".
                        String cartParamsModel = cartBundleTitle + cartOptionTitles;
                        cartParamsModel = cartParamsModel.replace(" ", "");
                        optionTitles = optionTitles.replace(" ", "");

                        // On a match, the cart line's quantity grows by this product's quantity: 2
                        // in the cart plus 3 ordered gives "5". Every matching line is updated. A
                        // quantity that does not parse, including the empty lastQuantity of a
                        // product without options, throws into the outer catch, and the remaining
                        // products are skipped.
                        if (cartParamsModel.equals(optionTitles)) {
                            int newQuantitToAdd = Integer.parseInt(lastQuantity);

                            int existingQuantit = Integer.parseInt(currentCart.get(cartCount).getQuantity());
                            String newQuantity = "" + (existingQuantit + newQuantitToAdd);
                            cartFunctions.setItemQuantity(currentCart.get(cartCount).getProductId(),newQuantity, currentCart.get(cartCount).getProductId(),currentCart.get(cartCount));

                            isSameProductAdded = true;


                        }

                    }

                    // Only a product with no matching cart line is added as a new line.
                    if (isSameProductAdded == false) {
                        cartFunctions.addToCart(itemParams,this.restaurantInfo,restaurantJson,activity);

                    }

                }

                // Clears the comparison key, flags that the cart should open, then leaves the
                // current screen.
                optionTitles = "";
                SingletonData.getInstance().setOpenCartPending(true);
                this.activity.onBackPressed();

            } else {
                cartFunctions.showDifferentRestaurantDialog();
            }


        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Tells the user the order cannot be repeated; its single button only dismisses it.
     */
    private void showCannotRepeatDialog() {
        new MaterialDialog.Builder(activity)
                .title(R.string.main_dialog_exit_alert)
                .content(activity.getString(R.string.canot_repeat_order))
                .positiveText(R.string.ok)
                .typeface("29LT-Kaff-Medium.OTF", "29LT-Kaff-Light.OTF")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        dialog.dismiss();

                    }
                }).show();

    }



    /**
     * Empty: cart-load callbacks from CartFunctions have no effect on this list.
     */
    @Override
    public void onCartLoaded(String[][] cartData, ArrayList<OrderProductsModel> items) {

    }


    /**
     * Holds one order row. The tracking button's destination is set on each bind through
     * setTarget, and the details button's listener is set in onBindViewHolder.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RecyclerView productsList;
        private TextView restaurantNameView, dateView, idView, statusView, totalView, trackingButton, detailsButton;

        ItemViewHolder(View view) {
            super(view);
            restaurantNameView = (TextView) view.findViewById(R.id.row_order_restaurant_name);
            dateView = (TextView) view.findViewById(R.id.row_order_date);
            idView = (TextView) view.findViewById(R.id.row_order_id);
            statusView = (TextView) view.findViewById(R.id.row_order_status);
            totalView = (TextView) view.findViewById(R.id.row_order_total);
            detailsButton = (TextView) view.findViewById(R.id.row_order_details);
            trackingButton = (TextView) view.findViewById(R.id.row_order_tracking);
            productsList = (RecyclerView) view.findViewById(R.id.recyclerView);



            trackingButton.setOnClickListener(this);
        }

        /**
         * A new OrderProductsAdapter is created on every bind, so a recycled row shows only the
         * bound order's products.
         */
        private void bindProducts(OrdersModel model) {
            productsList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
            OrderProductsAdapter adapter = new OrderProductsAdapter(activity, model.getOrderProductsArrayList());
            productsList.setAdapter(adapter);
        }

        /**
         * Activity and extras that the tracking button opens when it is not in repeat mode;
         * replaced on every bind.
         */
        Class targetActivity;
        Bundle extras;

        void setTarget(Class targetActivity, Bundle extras) {
            this.targetActivity = targetActivity;
            this.extras = extras;
        }

        @Override
        public void onClick(View view) {
            if (view == trackingButton) {

                // The button label picks the mode. The repeat text runs the repeat flow here, and
                // any other label opens targetActivity with the extras under "bundle".
                if (((TextView)view).getText().toString().equals(activity.getResources().getString(R.string.orders_repeat))) {


                    logRepeatOrderEvent(orders.get(getAdapterPosition()));
                    // repeatOrder receives this captured position, while the restaurant lookup
                    // inside the confirm callback reads getAdapterPosition again when the user
                    // confirms.
                    int orderAdapterPosition = getAdapterPosition();
                    if (orders.get(orderAdapterPosition).isEnabledRepeat() != true) {

                        showCannotRepeatDialog();
                        return;

                    } else {

                        // When the order's prices have changed, the repeat waits for the user to
                        // confirm; cancel only closes the dialog.
                        if (orders.get(orderAdapterPosition).isPriceChanged()) {

                            new MaterialDialog.Builder(activity)
                                    .title(R.string.main_dialog_exit_alert)
                                    .content(activity.getString(R.string.dialog_change_price))
                                    .positiveText(R.string.ok)
                                    .negativeText(R.string.cancel)
                                    .typeface("29LT-Kaff-Medium.OTF", "29LT-Kaff-Light.OTF")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {

                                            // Wraps the restaurant found by username under
                                            // "restaurant", the shape that repeatOrder parses.
                                            JSONObject restaurantObject = MainFunctions.getRestaurantJson(activity,orders.get(getAdapterPosition()).getRestaurantUsername());

                                            JSONObject mainObject = new JSONObject();

                                            try {
                                                mainObject.put("restaurant", new JSONObject(restaurantObject.toString()));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            restaurantJson = mainObject.toString();

                                            repeatOrder(orderAdapterPosition);

                                            dialog.dismiss();

                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {

                                            dialog.dismiss();

                                        }
                                    }).show();

                        } else {


                            // Same wrapping as the confirm path above, run without asking first.
                            JSONObject restaurantObject = MainFunctions.getRestaurantJson(activity,orders.get(getAdapterPosition()).getRestaurantUsername());
                            new RestaurantModel(restaurantObject);

                            JSONObject mainObject = new JSONObject();

                            try {
                                mainObject.put("restaurant", new JSONObject(restaurantObject.toString()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            restaurantJson = mainObject.toString();

                            repeatOrder(orderAdapterPosition);
                        }


                    }


                } else {
                    Intent intent = new Intent(activity, targetActivity);
                    intent.putExtra("bundle", extras);
                    activity.startActivity(intent);
                }


            }
        }

    }

}
