/*
 * Keeps the shopping cart as a JSON document in shared preferences under "cart_array", with the
 * cart's restaurant under "restaurantJson", and rebuilds that JSON locally on each change.
 * addToCart and addItemsToCart append line items built from flat "items[n][...]" parameter maps,
 * setItemQuantity and updateItemQuantity rewrite quantities and totals, and clearCart and
 * reloadCart reset or replay the stored cart. The changed JSON goes to saveCart, which stores it
 * when it has line items and hands restaurant data, totals and parsed line models to the
 * CartListener. The static getters read the same preference keys without an instance, so Constants
 * must hold ready preferences before any call.
 */
package com.valnovex.functions;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valnovex.R;
import com.valnovex.Singleton.SingletonData;
import com.valnovex.activities.ProductDetailsActivity;
import com.valnovex.common.Constants;
import com.valnovex.common.Dialog;
import com.valnovex.common.RijndaelCrypt;
import com.valnovex.interfaces.CartListener;
import com.valnovex.interfaces.DialogOnClickListener;
import com.valnovex.models.OrderProductsModel;
import com.valnovex.models.ProductsAdditionalOptionsModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cart functions class
 */
public class CartFunctions {
    /**
     * Receives every result of saveCart through onCartLoaded, including the empty report that
     * clearCart and a failed reloadCart produce.
     */
    private CartListener listener;

    /**
     * The activity with the cart
     */
    private AppCompatActivity activity;

    /**
     * Dialog used to show messages to the user
     */
    private Dialog dialog;

    /**
     * Cart functions constructor
     *
     * @param activity Activity with the cart
     * @param listener Listener to interact with the cart
     */
    public CartFunctions(AppCompatActivity activity, CartListener listener) {
        this.activity = activity;
        this.listener = listener;
        // One dialog serves the restaurant prompt in addToCart, the progress shown by clearCart
        // and showDifferentRestaurantDialog; each use calls createBuilder first to start over.
        dialog = new Dialog(activity);
    }

    /**
     * Turns one parsed order product into the map that addToCart reads, with nine keys per option
     * and n counting options from 0, so two options give 18 entries. All options share the product
     * id, bundle id, bundle title and the product quantity. As a side effect it stores the running
     * total in SingletonData as the selected offer.
     */
    private HashMap<String, String> buildItemsMap(OrderProductsModel productsModel){
        HashMap<String, String> params = new HashMap<>();
        int itemIndex = 0;
        String bundleTitle = productsModel.getBundleTitle();

        // unique bundle id built from the restaurant id and the current time
        String idSuffix = "-=-"+ System.currentTimeMillis()+"-"+ Math.round(((Math.random() * 10)));
        // The id text is turned into bytes with the platform default charset and passed to
        // RijndaelCrypt's encrypt; for example restaurant id 12, a time of 5000 ms and a random
        // draw of 0.43 give the input "12-=-5000-4", since round(4.3) is 4.
        String bundleId = new RijndaelCrypt("appId").encrypt((productsModel.getRestaurantID() + idSuffix).getBytes());
        // The null and empty check comes first because the charAt call below would throw on an
        // empty string.
        if (bundleId != null && bundleId.length() > 0) {
            bundleId = bundleId.replace("+/", "-_").trim();
            // At most one trailing '=' is removed per call, so a value ending in "==" keeps one.
            if (bundleId.charAt(bundleId.length() - 1) == '=')
                bundleId = bundleId.substring(0, bundleId.length() - 1);
        }

        ArrayList<ProductsAdditionalOptionsModel> additionaloptionList = productsModel.getAdditionalOptionsArrayList();
        String pid = "";
        // An int accumulator, so every addition is truncated: quantity 2 at price 3.75 adds 7.5
        // and leaves 7.
        int main_prise = 0;

        // One block of nine keys is written per option; a product with no options yields an empty
        // map, so addToCart's item loop runs zero times.
        for (int j = 0; j < additionaloptionList.size(); j++) {
            params.put("items[" + itemIndex + "][productId]", productsModel.getProductId());
            params.put("items[" + itemIndex + "][options][bundleId]", bundleId);            // bundid
            params.put("items[" + itemIndex + "][options][bundleName]", productsModel.getBundleTitle());         // bundname
            params.put("items[" + itemIndex + "][options][bundle_image]", "gg");                              // bundimg
            params.put("items[" + itemIndex + "][note]", additionaloptionList.get(j).getUpdatedNote());          // note
            params.put("items[" + itemIndex + "][price]", additionaloptionList.get(j).getUpdatedPrice());         // prise
            params.put("items[" + itemIndex + "][title]", additionaloptionList.get(j).getTitle());                // title
            params.put("items[" + itemIndex + "][purchasableId]", additionaloptionList.get(j).getUpdatedPurchasableId());    // pid
            params.put("items[" + itemIndex + "][qty]", productsModel.getQuantity());                             // quntity
            pid += productsModel.getBundleTitle();

            itemIndex = itemIndex + 1;

            pid += additionaloptionList.get(j).getTitle();
            try {
                // Quantity and price are parsed for each option; a non-numeric value throws and
                // only that option's amount is left out of the total, while its keys stay in the
                // map.
                int quantityf = Integer.parseInt(productsModel.getQuantity());
                double price_f = Double.parseDouble(additionaloptionList.get(j).getUpdatedPrice());

                // The cast is applied to the running sum, so 7 plus 2 × 3.75 gives 14.5 and stores
                // 14.
                main_prise = (int) (main_prise + quantityf * price_f);
            }catch (Exception e){
                // options with an invalid quantity or price are skipped
            }

        }

        // A zero sum, such as when every option failed to parse, leaves the selected offer
        // untouched; otherwise the stored cart's total is added, for example 14 plus a stored 30
        // gives "44".
        if (main_prise != 0) {
            int total_prise = main_prise + getCartTotal(true);
            SingletonData.getInstance().setSelectedOffer("" + total_prise);
        }
        return params;
    }

    /**
     * Get the restaurant type
     *
     * @return Restaurant type
     */
    public static String getRestaurantType() {
        // Returns "restaurant" when the stored type object has a restaurant key, otherwise "shop"
        // when it has a shop key, otherwise ""; any parse failure, including an empty stored
        // string, also gives "".
        String type = "";
        try {
            JSONObject json = new JSONObject(Constants.sharedPreferences.getString("restaurantJson", ""));
            json = json.getJSONObject("restaurant");
            json = json.getJSONObject("type");
            if (json.has("shop"))
                type = "shop";
            else
                type = "";
            // Checked after the shop test, so an object with both keys reports "restaurant".
            if (json.has("restaurant"))
                type = "restaurant";
        } catch (Exception e) {
        }
        return type;
    }

    /**
     * Get the restaurant username
     *
     * @return Restaurant username
     */
    public static String getRestaurantUsername() {
        // Any missing level or an empty "restaurantJson" leaves the result as "".
        String username = "";
        try {
            JSONObject json = new JSONObject(Constants.sharedPreferences.getString("restaurantJson", ""));
            json = json.getJSONObject("restaurant");
            username = json.getString("username");
        } catch (Exception e) {
        }
        return username;
    }

    /**
     * Get the subtotal of the stored cart
     *
     * @return Cart subtotal
     */
    public static int getCartTotal(boolean newC) {
        // Sums bundle_price over the stored line items, cutting each one to an int before adding,
        // so "12.9" and "5.5" give 17. An empty or broken store returns 0, and a failure midway
        // returns the sum up to that line.
        int sTotal = 0;
        ArrayList<OrderProductsModel> productsModels = new ArrayList<>();
        String[] restaurantData = new String[6];

        try {
            JSONObject json = new JSONObject(Constants.sharedPreferences.getString("cart_array", ""));
            json = json.getJSONObject("cart");
            JSONArray array = json.getJSONArray("lineItems");
            int number;

            for (int i = 0; i < array.length(); i++) {
                json = array.getJSONObject(i);
                OrderProductsModel model = new OrderProductsModel();
                model.setPostion(i);

                try{
                    model.setBundleTitle(json.getString("bundle_title"));
                    model.setRestaurantID(restaurantData[0]);
                    model.setPrice(json.getString("bundle_price"));
                }catch (Exception e){
                }
                model.setThumb(json.getString("bundle_image"));

                model.setQuantity(json.getString("bundle_qty"));
                // A bundle_qty that isn't an integer throws here and ends the loop, leaving the
                // sum of the earlier lines.
                number = Integer.parseInt(json.getString("bundle_qty"));
                // Only bundle_price is added, not multiplied by bundle_qty, because addToCart and
                // setItemQuantity store bundle_price already as the line total.
                sTotal = sTotal + ((int) (Double.parseDouble(model.getPrice())));

                JSONArray bundle_items = json.getJSONArray("bundle_items");
                ArrayList<ProductsAdditionalOptionsModel> additionalOptionsModels = new ArrayList<>();
                for (int j = 0; j < bundle_items.length(); j++) {
                    JSONObject item = bundle_items.getJSONObject(j);
                    ProductsAdditionalOptionsModel additionalOptionsModel = new ProductsAdditionalOptionsModel();
                    additionalOptionsModel.setId(item.getString("id"));
                    additionalOptionsModel.setTitle(item.getString("title"));
                    additionalOptionsModels.add(additionalOptionsModel);
                }
                model.setAdditionalOptionsArrayList(additionalOptionsModels);
                productsModels.add(model);
            }
        } catch (Exception e) {

        }
        return sTotal;
    }

    /**
     * Parses a cart response, stores it and reports it to the listener. With success false, a null
     * response or no line items, nothing is parsed and the listener gets two null rows and an
     * empty list. The listener is called once at the end even when parsing throws, with whatever
     * was filled before the failure.
     */
    private void saveCart(JSONObject response, boolean success){
        // Runs before any parsing, even when the response turns out to be empty or broken.
        SingletonData.getInstance().clearStatus(SingletonData.getInstance().getOrderNote());

        ArrayList<OrderProductsModel> productsModels = new ArrayList<>();
        // Row 0 receives restaurantData and row 1 receives totals, only when the cart has line
        // items.
        String[][] data = new String[2][];
        // Slots: 0 id, 1 first and last name joined by a space, 2 username, 3 photo, 4 minimum
        // order price, 5 current status.
        String[] restaurantData = new String[6];
        // Slots: 0 itemSubtotal, 1 totalDiscount, 2 baseShippingCost, 3 totalPrice.
        String[] totals = new String[4];
        try {
            if (success) {
                JSONObject cart = response.getJSONObject("cart");
                JSONArray lineItems = cart.getJSONArray("lineItems");
                JSONObject cartRestaurantObject;
                // The cart is written to preferences when it has at least one line item; an empty
                // line item list clears the stored cart.
                if (lineItems.length() == 0) {
                    Constants.preferencesEditor.putString("cart_array", "");
                    Constants.preferencesEditor.commit();
                }
                if (lineItems.length() > 0) {
                    cartRestaurantObject = cart.getJSONObject("restaurant");
                    // The whole response object is stored, so later reads from "cart_array" find
                    // the cart under its "cart" key as here.
                    Constants.preferencesEditor.putString("cart_array", response.toString());
                    Constants.preferencesEditor.putString("cart_number", cart.getString("cart_number"));
                    Constants.preferencesEditor.commit();
                    restaurantData[0] = cartRestaurantObject.getString("id");
                    restaurantData[1] = String.format("%s %s", cartRestaurantObject.getString("firstName"), cartRestaurantObject.getString("lastName"));
                    restaurantData[2] = cartRestaurantObject.getString("username");
                    restaurantData[3] = cartRestaurantObject.getString("photo");
                    restaurantData[4] = cartRestaurantObject.getString("minimum_order_price");
                    restaurantData[5] = cartRestaurantObject.getString("current_status");
                    totals[0] = cart.getString("itemSubtotal");
                    totals[1] = cart.getString("totalDiscount");
                    totals[2] = cart.getString("baseShippingCost");
                    totals[3] = cart.getString("totalPrice");
                    // Restaurant data and totals are set before any line is parsed, so a failing
                    // line still leaves them in the report.
                    data[0] = restaurantData;
                    data[1] = totals;
                    OrderProductsModel model;
                    JSONObject lineItem;
                    for (int i = 0; i < lineItems.length(); i++) {
                        lineItem = lineItems.getJSONObject(i);
                        model = new OrderProductsModel();
                        model.setPostion(i);

                        // bundle_title and bundle_price are required; a line missing either is
                        // handled by the catch below.
                        try{
                            model.setBundleTitle(lineItem.getString("bundle_title"));
                            model.setRestaurantID(restaurantData[0]);
                            model.setPrice(lineItem.getString("bundle_price"));
                        }catch (Exception e){
                            // Reads the same cart object again, removes the failing line from it,
                            // stores the shortened response and stops the loop; lines after it are
                            // not parsed in this call, and the models parsed before it are still
                            // reported.
                            cart = response.getJSONObject("cart");
                            lineItems = cart.getJSONArray("lineItems");
                            lineItems.remove(i);

                            Constants.preferencesEditor.putString("cart_array", response.toString());
                            Constants.preferencesEditor.putString("cart_number", cart.getString("cart_number"));
                            Constants.preferencesEditor.commit();
                            break;
                        }

                        model.setThumb(lineItem.getString("bundle_image"));
                        // A missing bundle_image or bundle_qty is not caught here; it jumps to the
                        // outer catch, which keeps the models parsed so far, while the stored JSON
                        // still holds every line.
                        model.setQuantity(lineItem.getString("bundle_qty"));
                        ArrayList<ProductsAdditionalOptionsModel> additionalOptionsModels = new ArrayList<>();
                        JSONArray bundle_items = lineItem.getJSONArray("bundle_items");
                        for (int j = 0; j < bundle_items.length(); j++) {
                            JSONObject item = bundle_items.getJSONObject(j);
                            ProductsAdditionalOptionsModel additionalOptionsModel = new ProductsAdditionalOptionsModel();
                            // Only the id and title of each option reach the model; price, qty and
                            // total stay in the stored JSON.
                            additionalOptionsModel.setId(item.getString("id"));
                            additionalOptionsModel.setTitle(item.getString("title"));
                            additionalOptionsModels.add(additionalOptionsModel);
                        }
                        model.setAdditionalOptionsArrayList(additionalOptionsModels);
                        productsModels.add(model);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.onCartLoaded(data, productsModels);
    }

    /**
     * Add an item to the cart
     *
     * @param params         Post parameters containing the item data
     * @param restaurantHash Restaurant data
     * @param response       Restaurant response
     * @param hostActivity   Activity whose add to cart button is restored when the user cancels
     */
    public void addToCart(HashMap<String, String> params, HashMap<String, String> restaurantHash, String response, final Activity hostActivity) {
        // The restaurant response is stored only when no restaurant or no cart is stored, so the id
        // comparison below sees the restaurant the cart belongs to.
        if (Constants.sharedPreferences.getString("restaurantJson", "").compareTo("") == 0
                || Constants.sharedPreferences.getString("cart_array", "").compareTo("") == 0)
            Constants.preferencesEditor.putString("restaurantJson", response);

        // When this turns false the cart is not changed: saveCart gets success false, so nothing
        // is written and the listener receives null data and no items while the dialog waits for
        // the user.
        boolean sameRestaurant = true;
        int existingTotal = 0;
        try {
            // With no stored cart the empty string throws here, which sends control to the catch
            // below that builds a new cart holding just this item.
            JSONObject json = new JSONObject(Constants.sharedPreferences.getString("cart_array", ""));
            JSONObject cart = json.getJSONObject("cart");
            JSONObject restaurant = new JSONObject(Constants.sharedPreferences.getString("restaurantJson", ""));
            restaurant = restaurant.getJSONObject("restaurant");
            // Ids are compared as strings; a restaurantHash without "id" throws and also lands in
            // the new-cart branch.
            int compare = restaurant.getString("id").compareTo(restaurantHash.get("id"));
            if (compare != 0) {
                sameRestaurant = false;
                dialog.createBuilder();
                dialog.setTitle(activity.getResources().getString(R.string.notify));
                dialog.setContent(activity.getResources().getString(R.string.cart_different_restaurant));

                dialog.setPositiveButton(new DialogOnClickListener.DialogOnPositiveClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Yes clears the stored cart; the item that raised the prompt is not added
                        // afterwards.
                        clearCart();
                    }
                }, activity.getResources().getString(R.string.yes));

                dialog.setNegativeButton(new DialogOnClickListener.DialogOnNegativeClickListener() {
                    @Override
                    public void onNegativeClick() {
                        // Only a ProductDetailsActivity host gets its add to cart button back: the
                        // click listener is set again, the text shown and the progress hidden.
                        if (hostActivity instanceof ProductDetailsActivity) {
                            ((ProductDetailsActivity) hostActivity).addToCartLayout.setOnClickListener(((ProductDetailsActivity) hostActivity));
                            ((ProductDetailsActivity) hostActivity).addToCartTextView.setVisibility(View.VISIBLE);
                            ((ProductDetailsActivity) hostActivity).addToCartProgress.setVisibility(View.GONE);
                        }
                    }
                }, activity.getResources().getString(R.string.cancel));
                // show does not wait for an answer, so saveCart below runs at once with success
                // false.
                dialog.show();
            }

            if (sameRestaurant) {
                // The username is recorded under "userNameCard", which clearCart resets to "".
                Constants.preferencesEditor.putString("userNameCard", restaurant.getString("username"));
                JSONArray lineItems = cart.getJSONArray("lineItems");
                JSONObject existingItem;
                for (int i = 0; i < lineItems.length(); i++) {
                    try {
                        // An entry that can't be read as an object is removed from the array and
                        // skipped before the new item is appended.
                        existingItem = (JSONObject) lineItems.get(i);
                    } catch (Exception e) {
                        lineItems.remove(i);
                        continue;
                    }
                    // A stored line without bundle_items throws and moves to the new-cart branch,
                    // carrying the total summed up to that point.
                    JSONArray bundle_items = (JSONArray) existingItem.get("bundle_items");
                    for (int j = 0; j < bundle_items.length(); j++) {
                        JSONObject item = (JSONObject) bundle_items.get(j);
                        // The existing cart total is the sum of the stored items' totals, which
                        // already hold price × qty, truncated to an int after each step.
                        existingTotal = (int) (existingTotal + Double.parseDouble(item.get("total").toString()));
                    }
                }

                // new line item
                JSONObject newItem = new JSONObject();
                // Reading the items[0] keys needs params to hold at least one complete item, here
                // and in the new-cart branch.
                newItem.put("bundle_title", params.get("items[0][options][bundleName]").toString());
                // The position is the index the new line will take once it is appended below.
                newItem.put("position", lineItems.length());
                newItem.put("bundle_image", params.get("items[0][options][bundle_image]").toString());
                JSONArray bundleItems = new JSONArray();
                String pid = "";
                int newItemTotal = 0;

                // params is read as nine entries per item index, so the number of items is
                // params.size() / 9. For example, 18 entries means items[0] and items[1].
                for (int i = 0; i < (params.size() / 9); i++) {
                    // pid is reassigned on every pass, so lineItemId ends up as the purchasableId
                    // of the last item index. A trailing comma is added only when that last index
                    // is 0 and params holds more than nine entries.
                    if (i == 0 && params.size() > 9) {
                        pid = params.get("items[" + i + "][purchasableId]").toString() + ",";
                    } else
                        pid = params.get("items[" + i + "][purchasableId]").toString();

                    JSONObject itemJsonObject = new JSONObject();
                    itemJsonObject.put("id", params.get("items[" + i + "][purchasableId]").toString());
                    // Each ".00" is removed from the price text, so "12.00" is stored as "12"
                    // while "12.50" stays as it is.
                    itemJsonObject.put("price", params.get("items[" + i + "][price]").toString().replace(".00", ""));
                    // The total is stored as a float product, so "12.50" with qty "2" gives 25.0.
                    itemJsonObject.put("total", (Float.parseFloat(params.get("items[" + i + "][price]").toString().replace(".00", "")) * Integer.parseInt((params.get("items[" + i + "][qty]").toString()))));
                    itemJsonObject.put("qty", params.get("items[" + i + "][qty]").toString());
                    itemJsonObject.put("title", params.get("items[" + i + "][title]").toString());
                    // The running sum is cast after each item, so a price of 12.5 with qty 3 adds
                    // 37 rather than 37.5.
                    newItemTotal = (int) (newItemTotal + Float.parseFloat(params.get("items[" + i + "][price]").toString().replace(".00", "")) * Integer.parseInt((params.get("items[" + i + "][qty]").toString())));

                    JSONObject itemOptions = new JSONObject();
                    itemOptions.put("bundleId", params.get("items[" + i + "][options][bundleId]").toString());
                    itemOptions.put("bundleName", params.get("items[" + i + "][options][bundleName]").toString());
                    itemJsonObject.put("options", itemOptions);
                    bundleItems.put(itemJsonObject);
                }
                newItem.put("bundle_items", bundleItems);
                // The later puts on newItem still show up in the array, because the array holds
                // that same object.
                lineItems.put(newItem);

                newItem.put("bundle_price", newItemTotal);
                newItem.put("bundle_qty", params.get("items[0][qty]").toString());
                newItem.put("productId", params.get("items[0][productId]").toString());
                newItem.put("lineItemId", pid);
                // The stored lines and the new line are added with no shipping or discount, so 30
                // plus 37 writes 67 to both totalPrice and itemSubtotal.
                int total = existingTotal + newItemTotal;
                cart.put("totalPrice", total);
                cart.put("itemSubtotal", total);
                cart.put("lineItems", lineItems);
                json.put("cart", cart);
            }
            saveCart(json, sameRestaurant);
        } catch (Exception e) {
            // create a new cart holding this item
            MainFunctions.reportError(activity, "Addcart=rest=" + restaurantHash.get("username") + e.getMessage());
            // Builds a response in the shape saveCart reads: success, a cart with the restaurant
            // copied from restaurantHash, one line item, zeroed id, cart_number, shipping and
            // discount, and the totals.
            JSONObject json = new JSONObject();
            JSONObject cart = null;
            try {
                json.put("success", true);
                cart = new JSONObject();
                JSONObject restaurant = new JSONObject();
                restaurant.put("id", restaurantHash.get("id"));
                restaurant.put("username", restaurantHash.get("username"));
                restaurant.put("photo", restaurantHash.get("photo"));
                restaurant.put("firstName", restaurantHash.get("firstName"));
                restaurant.put("lastName", restaurantHash.get("lastName"));
                restaurant.put("email", restaurantHash.get("email"));
                restaurant.put("resturan_order", restaurantHash.get("resturan_order"));
                restaurant.put("minimum_order_price", restaurantHash.get("minimum_order_price"));
                restaurant.put("total_avarage_review", restaurantHash.get("total_avarage_review"));
                restaurant.put("review_color", restaurantHash.get("review_color"));
                restaurant.put("current_status", restaurantHash.get("current_status"));
                restaurant.put("enabled", restaurantHash.get("enabled"));
                restaurant.put("deliveryTime", restaurantHash.get("deliveryTime"));
                restaurant.put("deliveryCharge", restaurantHash.get("deliveryCharge"));
                restaurant.put("url", restaurantHash.get("url"));
                restaurant.put("jsonUrl", restaurantHash.get("jsonUrl"));


                cart.put("restaurant", restaurant);
                JSONArray lineItems = new JSONArray();
                JSONObject newItem = new JSONObject();
                // Only the bundle name has a fallback to ""; the other items[0] keys must be
                // present.
                if (params.get("items[0][options][bundleName]") != null)
                    newItem.put("bundle_title", params.get("items[0][options][bundleName]").toString());
                else
                    newItem.put("bundle_title", "");

                newItem.put("position", 0);
                newItem.put("bundle_image", params.get("items[0][options][bundle_image]").toString());
                JSONArray bundleItems = new JSONArray();

                int total = 0;
                String pid = "";
                // The same nine-keys-per-item loop as in the existing-cart path, with the same
                // pid, total and truncation rules.
                for (int i = 0; i < (params.size() / 9); i++) {
                    if (i == 0 && params.size() > 9) {
                        pid = params.get("items[" + i + "][purchasableId]").toString() + ",";
                    } else
                        pid = params.get("items[" + i + "][purchasableId]").toString();

                    JSONObject itemJsonObject = new JSONObject();
                    itemJsonObject.put("id", params.get("items[" + i + "][purchasableId]").toString());
                    itemJsonObject.put("price", params.get("items[" + i + "][price]").toString().replace(".00", ""));
                    itemJsonObject.put("total", (Float.parseFloat(params.get("items[" + i + "][price]").toString().replace(".00", "")) * Integer.parseInt((params.get("items[" + i + "][qty]").toString()))));
                    itemJsonObject.put("qty", params.get("items[" + i + "][qty]").toString());
                    itemJsonObject.put("title", params.get("items[" + i + "][title]").toString());
                    total = (int) (total + Float.parseFloat(params.get("items[" + i + "][price]").toString().replace(".00", "")) * Integer.parseInt((params.get("items[" + i + "][qty]").toString())));

                    JSONObject itemOptions = new JSONObject();
                    itemOptions.put("bundleId", params.get("items[" + i + "][options][bundleId]").toString());
                    itemOptions.put("bundleName", params.get("items[" + i + "][options][bundleName]").toString());
                    itemJsonObject.put("options", itemOptions);
                    bundleItems.put(itemJsonObject);
                }

                newItem.put("bundle_items", bundleItems);
                lineItems.put(newItem);

                newItem.put("bundle_price", total);
                newItem.put("productId", params.get("items[0][productId]").toString());
                newItem.put("bundle_qty", params.get("items[0][qty]").toString());
                newItem.put("lineItemId", pid);


                // existingTotal holds whatever was summed from the existing cart before the exception;
                // it is 0 when no cart could be read.
                total = total + existingTotal;
                cart.put("totalPrice", total);
                cart.put("itemSubtotal", total);
                cart.put("id", 0);
                // saveCart stores this value under "cart_number", so a locally built cart has the
                // number "0".
                cart.put("cart_number", "0");
                cart.put("itemTotal", total);
                cart.put("baseShippingCost", 0);
                cart.put("totalDiscount", 0);
                cart.put("totalPrice", total);
                // With org.json a null value removes the key, so the cart ends up with no
                // shippingAddressId entry.
                cart.put("shippingAddressId", null);
                cart.put("lineItems", lineItems);
                json.put("cart", cart);


                // success is true and the cart has one line item, so saveCart stores it as the new
                // "cart_array" and reports it.
                saveCart(json, true);
            } catch (JSONException e1) {
                // A failure while building the new cart is only printed; nothing is stored and the
                // listener is not called.
                e1.printStackTrace();
            }
        }
    }

    /**
     * Clear the cart
     */
    public void clearCart() {
        // Everything below runs in this call, so the progress dialog is shown and dismissed within
        // it and the toast appears at the same time.
        dialog.createBuilder();
        dialog.setTitle(activity.getResources().getString(R.string.wait));
        dialog.setContent(activity.getResources().getString(R.string.cart_delete_text));
        dialog.setProgress();
        dialog.show();
        Toast.makeText(activity, activity.getResources().getString(R.string.cart_delete_done), Toast.LENGTH_LONG).show();
        Constants.preferencesEditor.putString("cart_number", "");
        Constants.preferencesEditor.putString("cart_array", "");
        // Clearing the stored restaurant lets the next addToCart store the new restaurant's
        // response.
        Constants.preferencesEditor.putString("restaurantJson", "");
        Constants.preferencesEditor.putString("userNameCard", "");
        Constants.preferencesEditor.commit();

        // With a null response and success false, saveCart only clears the order status and
        // reports null data with an empty list.
        saveCart(null, false);
        dialog.dismiss();
        // Resets the selected offer that buildItemsMap sets to the running total.
        SingletonData.getInstance().setSelectedOffer("");
    }

    /**
     * Replays the stored cart through saveCart so the listener gets it again; an empty or
     * unparsable store reports an empty cart instead.
     */
    public void reloadCart() {
        try {
            JSONObject json = new JSONObject(Constants.sharedPreferences.getString("cart_array", ""));
            saveCart(json, true);
        } catch (Exception e) {
            saveCart(null, false);
        }
    }

    /**
     * Change quantity of the item
     *
     * @param quantity new quantity in string
     */
    public void setItemQuantity(String oid, String quantity, String nid, OrderProductsModel model) {
        // Sets every option of the line at model's position to the new quantity, recomputes each
        // option total as int(price × qty) and makes the line's bundle_price their sum. For
        // example, options at 10 and 4.5 with quantity "3" give 30 and 13, so 43; with another
        // line at 20 and shipping "5", itemSubtotal becomes 63 and totalPrice 68.0. Only
        // JSONException is caught, and then nothing is saved.
        try {
            JSONObject json = new JSONObject(Constants.sharedPreferences.getString("cart_array", ""));
            JSONObject cart = json.getJSONObject("cart");
            JSONObject lineItem = null;
            JSONArray lineItems = cart.getJSONArray("lineItems");
            int total = 0, lineTotal = 0;
            for (int i = 0; i < lineItems.length(); i++) {
                lineItem = (JSONObject) lineItems.get(i);
                // A position of -1 matches no line, so the pass only recomputes the totals;
                // updateItemQuantity relies on this.
                if (model.getPostion() == i) {
                    JSONArray bundle_items = (JSONArray) lineItem.get("bundle_items");
                    for (int j = 0; j < bundle_items.length(); j++) {
                        JSONObject item = (JSONObject) bundle_items.get(j);
                        Double.parseDouble(item.get("total").toString());
                        item.put("qty", quantity);
                        // lineTotal adds up the options; each option's "total" is its own share.
                        int optionTotal = (int) (Double.parseDouble(item.get("price").toString()) * Integer.parseInt(item.get("qty").toString()));
                        lineTotal += optionTotal;
                        item.put("total", optionTotal);
                        bundle_items.put(j, item);
                    }
                    lineItem.put("bundle_items", bundle_items);
                    lineItem.put("bundle_qty", quantity);
                    lineItem.put("bundle_price", lineTotal);
                    lineItems.put(i, lineItem);
                }
                // Every line is added, including the changed one with its new price; a line set to
                // 0 adds 0 because all its option totals become 0.
                total = (int) (total + Double.parseDouble(lineItem.get("bundle_price").toString()));
            }
            // A line set to quantity 0 is removed once every line has been summed, so none is
            // skipped.
            if (Integer.parseInt(quantity) == 0 && model.getPostion() >= 0)
                lineItems.remove(model.getPostion());
            // baseShippingCost must be numeric text; the sum is put as a double, so totalPrice is
            // written as 68.0 rather than 68.
            cart.put("totalPrice", total + Double.parseDouble(cart.getString("baseShippingCost")));
            cart.put("itemSubtotal", total);
            cart.put("lineItems", lineItems);
            json.put("cart", cart);
            saveCart(json, true);
        } catch (JSONException e) {

        }
    }

    /**
     * Update the quantity of an item and recalculate the cart totals
     */
    public void updateItemQuantity(String oid, String quantity, String nid, OrderProductsModel model) {
        // Sets the options of the line at model's position to model's own quantity, while the
        // quantity argument only decides whether that line is removed. After saving, it calls
        // setItemQuantity with position -1, which reads the stored cart again and writes
        // itemSubtotal and totalPrice from every line's bundle_price, replacing the totals
        // computed here. The listener is notified by both saves.
        try {
            JSONObject json = new JSONObject(Constants.sharedPreferences.getString("cart_array", ""));
            JSONObject cart = json.getJSONObject("cart");
            JSONObject lineItem = null;
            JSONArray lineItems = cart.getJSONArray("lineItems");
            int number = lineItems.length();
            int total = 0, lineTotal = 0;
            for (int i = 0; i < lineItems.length(); i++) {
                lineItem = (JSONObject) lineItems.get(i);
                if (model.getPostion() == i) {
                    JSONArray bundle_items = (JSONArray) lineItem.get("bundle_items");
                    for (int j = 0; j < bundle_items.length(); j++) {
                        JSONObject item = (JSONObject) bundle_items.get(j);
                        Double.parseDouble(item.get("total").toString());
                        // The option quantity comes from model.getQuantity(), not from the
                        // quantity argument.
                        item.put("qty", model.getQuantity());
                        int optionTotal = (int) (Double.parseDouble(item.get("price").toString()) * Integer.parseInt(item.get("qty").toString()));
                        lineTotal += optionTotal;
                        item.put("total", optionTotal);
                        bundle_items.put(j, item);
                    }
                    lineItem.put("bundle_items", bundle_items);
                    lineItem.put("bundle_qty", model.getQuantity());
                    lineItem.put("bundle_price", lineTotal);
                    // With a quantity of "0", the line's new price is counted and the line is
                    // removed.
                    if (Integer.parseInt(quantity) == 0) {
                        total = (int) (total + Double.parseDouble(lineItem.get("bundle_price").toString()));
                        lineItems.remove(i);
                    } else
                        lineItems.put(i, lineItem);
                } else
                    total = (int) (total + Double.parseDouble(lineItem.get("bundle_price").toString()));
            }
            // lineTotal is subtracted from the summed lines before shipping is added.
            cart.put("totalPrice", total - lineTotal + Double.parseDouble(cart.getString("baseShippingCost")));
            cart.put("itemSubtotal", total - lineTotal);
            cart.put("lineItems", lineItems);
            json.put("cart", cart);
            saveCart(json, true);
            // -1 makes the following setItemQuantity match no line and remove nothing.
            model.setPostion(-1);
            // setItemQuantity reads "cart_array" back from preferences, so it sees what saveCart
            // just stored; if the last line was removed, the store is "" and that call throws,
            // which it catches and returns without saving.
            setItemQuantity(oid, quantity, nid, model);
        } catch (JSONException e) {

        }
    }

    /**
     * @return array containing all the items on the cart
     */
    public ArrayList<OrderProductsModel> getCartItems() {
        // Parses the stored cart into models the same way saveCart does but without writing
        // anything; an empty store gives an empty list, and a failure midway returns the lines
        // parsed up to then.
        ArrayList<OrderProductsModel> productsModels = new ArrayList<>();
        String[] restaurantData = new String[6];

        try {
            JSONObject json = new JSONObject(Constants.sharedPreferences.getString("cart_array", ""));
            json = json.getJSONObject("cart");
            JSONArray array = json.getJSONArray("lineItems");

            for (int i = 0; i < array.length(); i++) {
                json = array.getJSONObject(i);
                OrderProductsModel model = new OrderProductsModel();
                model.setPostion(i);

                try{
                    model.setBundleTitle(json.getString("bundle_title"));
                    model.setRestaurantID(restaurantData[0]);
                    model.setPrice(json.getString("bundle_price"));
                }catch (Exception e){
                }
                model.setThumb(json.getString("bundle_image"));

                model.setQuantity(json.getString("bundle_qty"));

                JSONArray bundle_items = json.getJSONArray("bundle_items");
                ArrayList<ProductsAdditionalOptionsModel> additionalOptionsModels = new ArrayList<>();
                for (int j = 0; j < bundle_items.length(); j++) {
                    JSONObject item = bundle_items.getJSONObject(j);
                    ProductsAdditionalOptionsModel additionalOptionsModel = new ProductsAdditionalOptionsModel();
                    additionalOptionsModel.setId(item.getString("id"));
                    additionalOptionsModel.setTitle(item.getString("title"));
                    additionalOptionsModels.add(additionalOptionsModel);
                }
                model.setAdditionalOptionsArrayList(additionalOptionsModels);
                productsModels.add(model);
            }
        } catch (Exception e) {

        }
        return productsModels;
    }

    /**
     * Maps line items that carry a "newObject" per option into models holding the updated
     * purchasable id, price, qty, total and note that buildItemsMap reads. A missing key stops
     * parsing and returns the products completed before it.
     */
    public ArrayList<OrderProductsModel> parseCartItems(JSONArray jsonArray){
        ArrayList<OrderProductsModel> productsModels = new ArrayList<>();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                OrderProductsModel model = new OrderProductsModel();
                model.setBundleTitle(item.getString("bundle_title"));
                model.setQuantity(item.getString("bundle_qty"));
                model.setPrice(item.getString("bundle_price"));
                model.setProductId(item.getString("productId"));

                JSONArray bundle_items = item.getJSONArray("bundle_items");
                ArrayList<ProductsAdditionalOptionsModel> additionalOptionsModels = new ArrayList<>();

                for (int j = 0; j < bundle_items.length(); j++) {
                    JSONObject bundleItem = bundle_items.getJSONObject(j);
                    ProductsAdditionalOptionsModel additionalOptionsModel = new ProductsAdditionalOptionsModel();
                    additionalOptionsModel.setId(bundleItem.getString("id"));

                    String bundleTitle = item.getString("bundle_title");
                    String optionTitle = bundleItem.getString("title");

                    // Hyphens become spaces before comparing with the bundle title, so
                    // "Large-Pizza" under the bundle "Large Pizza" takes the bundle title; a
                    // non-matching title is trimmed instead.
                    optionTitle = optionTitle.replace("-"," ");

                    if (optionTitle.equals(bundleTitle)){
                        additionalOptionsModel.setTitle(bundleTitle);
                    } else {
                        optionTitle = optionTitle.trim();
                        additionalOptionsModel.setTitle(optionTitle);
                    }

                    // The option is added before its newObject fields are set; the list holds the
                    // same object, so the later setters still apply to it.
                    additionalOptionsModels.add(additionalOptionsModel);

                    JSONObject newObject = bundleItem.getJSONObject("newObject");

                    additionalOptionsModel.setUpdatedPurchasableId(newObject.getString("purchasableId"));
                    try{
                        double price = Double.parseDouble(newObject.getString("price"));
                        // Numeric prices are cut to whole units as text, so "12.75" becomes "12";
                        // text that doesn't parse is kept as it is.
                        additionalOptionsModel.setUpdatedPrice(""+(int)(price));
                    }catch (Exception e){
                        additionalOptionsModel.setUpdatedPrice(newObject.getString("price"));
                    }

                    additionalOptionsModel.setUpdatedQty(newObject.getString("qty"));
                    additionalOptionsModel.setUpdatedTotal(newObject.getString("total"));
                    additionalOptionsModel.setUpdatedNote(newObject.getString("note"));
                }

                model.setAdditionalOptionsArrayList(additionalOptionsModels);
                productsModels.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return productsModels;
    }

    /**
     * Returns false only when a cart is stored and the stored restaurant's id differs from
     * restaurantHash's; an unreadable or empty "restaurantJson" gives true.
     */
    public boolean isSameRestaurant(HashMap<String, String> restaurantHash, String response) {
        try {
            JSONObject json = new JSONObject(Constants.sharedPreferences.getString("restaurantJson", ""));
            json = json.getJSONObject("restaurant");
            if (!Constants.sharedPreferences.getString("cart_array", "").equals("") && json.getString("id").compareTo(restaurantHash.get("id")) != 0)
                return false;
        } catch (Exception e) {}

        return true;
    }

    /**
     * Parses the given line items, builds restaurantHash from the response's restaurant object and
     * adds each product through buildItemsMap and addToCart. Each addToCart reads the cart the
     * previous one stored, so products add up in one cart. A missing restaurant field stops the
     * adding, but the parsed products are still returned.
     */
    public ArrayList<OrderProductsModel> addItemsToCart(String response, JSONArray jsonArray){
        ArrayList<OrderProductsModel> products = new ArrayList<>();
        products = parseCartItems(jsonArray);

        try {
            JSONObject json = new JSONObject(response);
            json = json.getJSONObject("restaurant");
            HashMap<String, String> restaurantHash = new HashMap<>();
            restaurantHash.put("id", json.getString("id"));
            restaurantHash.put("username", json.getString("username"));
            restaurantHash.put("photo", json.getString("photo"));
            restaurantHash.put("firstName", json.getString("firstName"));
            restaurantHash.put("lastName", json.getString("lastName"));
            restaurantHash.put("email", json.getString("email"));
            restaurantHash.put("resturan_order", json.getString("resturan_order"));
            restaurantHash.put("minimum_order_price", json.getString("minimum_order_price"));
            restaurantHash.put("total_avarage_review", json.getString("total_avarage_review"));
            restaurantHash.put("review_color", json.getString("review_color"));
            restaurantHash.put("current_status", json.getString("current_status"));
            restaurantHash.put("enabled", json.getString("enabled"));
            restaurantHash.put("deliveryTime", json.getString("deliveryTime"));
            restaurantHash.put("deliveryCharge", json.getString("deliveryCharge"));

            for (int i = 0; i < products.size(); i++){
                HashMap<String,String> items = buildItemsMap(products.get(i));
                // The constructor's activity is passed as host; with a different stored restaurant
                // every product raises the prompt again on the shared dialog.
                addToCart(items,restaurantHash,response,activity);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return products;
    }

    /**
     * Shows the same prompt as addToCart: yes clears the cart through clearCart, cancel only
     * dismisses the dialog.
     */
    public void showDifferentRestaurantDialog(){
        dialog.createBuilder();
        dialog.setTitle(activity.getResources().getString(R.string.notify));
        dialog.setContent(activity.getResources().getString(R.string.cart_different_restaurant));

        dialog.setPositiveButton(new DialogOnClickListener.DialogOnPositiveClickListener() {
            @Override
            public void onPositiveClick() {
                clearCart();
            }
        }, activity.getResources().getString(R.string.yes));

        dialog.setNegativeButton(new DialogOnClickListener.DialogOnNegativeClickListener() {
            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }
        }, activity.getResources().getString(R.string.cancel));
        dialog.show();
    }
}
