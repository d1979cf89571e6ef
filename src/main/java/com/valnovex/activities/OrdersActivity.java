/*
 * Lists the user's orders page by page. setupRecycler creates an empty list that the adapter
 * shares. fetchOrders requests the first page or the stored next-page URL, parses each order with
 * its line items and option price data, appends the orders to that list and refreshes the adapter.
 * The recycler's load-more callback calls fetchOrders again while a next-page URL exists, and the
 * refresh button clears the URL and the list to start over. onResume turns off rating for an order
 * whose id SingletonData reports as rated.
 */
package com.valnovex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.VolleyError;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valnovex.R;
import com.valnovex.Singleton.SingletonData;
import com.valnovex.adapters.OrdersAdapter;
import com.valnovex.common.MyActivity;
import com.valnovex.common.OtherViews;
import com.valnovex.common.Toolbar;
import com.valnovex.interfaces.OtherViewBtnOnClickListener;
import com.valnovex.models.OrderProductsModel;
import com.valnovex.models.OrdersModel;
import com.valnovex.models.ProductsAdditionalOptionsModel;
import com.valnovex.sync.FetchData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersActivity extends MyActivity implements OnMoreListener {

    private final String TAG = OrdersActivity.class.getSimpleName();
    SuperRecyclerView ordersRecyclerView;
    ArrayList<OrdersModel> orders;
    ImageView refreshButton;

    OrdersAdapter ordersAdapter;
    View progressView;
    OtherViews otherViews;

    /**
     * Pagination values from the last response. Only nextPageUrl is read: an empty value means the
     * first page is requested next, or that no further page exists.
     */
    String currentPage;
    String itemsPerPage;
    String nextPageUrl = "";
    /**
     * Fetches one page and appends its orders to the list shared with the adapter, then shows
     * either the list or an empty state.
     */
    private void fetchOrders() {
        // The button stays disabled until the response or error arrives, so a tap cannot start a
        // second request while one is running.
        refreshButton.setEnabled(false);
        String uri;
        if (nextPageUrl.equals("")){
            uri = "order/getUserOrders";
        }else{
            // The next page URL is absolute; the request takes a path relative to the API base
            uri = nextPageUrl.replace("https://api.example/actions/oneapi/","");
        }
        new FetchData(OrdersActivity.this, findViewById(android.R.id.content), true, uri) {
            @Override
            public void onError(VolleyError error) {
                refreshButton.setEnabled(true);
                progressView.setVisibility(View.GONE);
                // A later page that fails leaves the orders already shown.
                ordersRecyclerView.setVisibility(nextPageUrl.equals("") ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onResponse(JSONObject response, boolean status) {
                try {
                    if (status) {

                        // A response without pagination keeps the previous page values, including
                        // nextPageUrl.
                        if (response.has("pagination")){
                            currentPage = response.getJSONObject("pagination").getString("currentPage");
                            itemsPerPage = response.getJSONObject("pagination").getString("itemsPerPage");
                            nextPageUrl = response.getJSONObject("pagination").getString("nextPageUrl");
                        }
                        // Orders are appended only when "orders" is an array. Any other type adds
                        // nothing, and the size check below then decides the view.
                        if (response.get("orders") instanceof JSONArray) {
                            JSONArray ordersJSON = response.getJSONArray("orders");
                            for (int i = 0; i < ordersJSON.length(); i++) {
                                JSONObject orderJSON = ordersJSON.getJSONObject(i);

                                OrdersModel order = new OrdersModel();
                                order.setId(orderJSON.getString("id"));
                                order.setStatusId(orderJSON.getString("orderStatusId"));
                                order.setStatusText(orderJSON.getString("orderStatusName"));
                                order.setOrderStatusCode(orderJSON.getString("orderStatusCode"));

                                order.setRestaurantName(orderJSON.getString("restaurant_name"));
                                order.setRestaurantImage(orderJSON.getString("restaurant_photo"));

                                JSONObject rates = orderJSON.getJSONObject("restaurant_review");
                                order.setRestaurantRate(rates.getString("total_avarage_review"));
                                order.setRestaurantCanRate(orderJSON.getBoolean("can_review"));
                                order.setRestaurantUsername(orderJSON.getString("restaurant_username"));

                                order.setTotalAmount(orderJSON.getString("totalPrice"));
                                // Only this list path reads totalDiscount into the model.
                                order.setDiscount(orderJSON.getString("totalDiscount"));
                                order.setDeliveryAmount(orderJSON.getString("baseShippingCost"));

                                order.setNote(orderJSON.getString("CustomerNote"));
                                order.setDate(orderJSON.getJSONObject("dateOrdered").getString("date"));

                                order.setAddressFirstName(orderJSON.getJSONObject("order_address").getString("firstName"));
                                order.setAddressLastName(orderJSON.getJSONObject("order_address").getString("lastName"));
                                order.setAddressType(orderJSON.getJSONObject("order_address").getString("placeType"));
                                order.setAddressDescription(orderJSON.getJSONObject("order_address").getString("detailedAddress"));
                                order.setAddressCity(orderJSON.getJSONObject("order_address").getString("city"));
                                order.setAddressDistrict(orderJSON.getJSONObject("order_address").getString("areaName"));
                                order.setAddressPhone(orderJSON.getJSONObject("order_address").getString("phone"));
                                order.setAddressLatitude(orderJSON.getJSONObject("order_address").getString("latitude"));
                                order.setAddressLongitude(orderJSON.getJSONObject("order_address").getString("longitude"));

                                ArrayList<OrderProductsModel> orderProductsModelArrayList = new ArrayList<>();
                                JSONArray orderProductsJSON = orderJSON.getJSONArray("lineItems");
                                for (int a = 0; a < orderProductsJSON.length(); a++) {
                                    JSONObject jsonObject = orderProductsJSON.getJSONObject(a);

                                    OrderProductsModel orderProductsModel = new OrderProductsModel();
                                    orderProductsModel.setBundleTitle(jsonObject.getString("bundle_title"));
                                    orderProductsModel.setQuantity(jsonObject.getString("bundle_qty"));
                                    orderProductsModel.setPrice(jsonObject.getString("bundle_price"));
                                    orderProductsModel.setProductId(jsonObject.getString("productId"));

                                    ArrayList<ProductsAdditionalOptionsModel> additionalOptionsModelArrayList = new ArrayList<>();
                                    JSONArray additionalOptionsJSON = jsonObject.getJSONArray("bundle_items");
                                    for (int j = 0; j < additionalOptionsJSON.length(); j++) {
                                        JSONObject additionalObject = additionalOptionsJSON.getJSONObject(j);
                                        ProductsAdditionalOptionsModel additionalOptionsModel = new ProductsAdditionalOptionsModel();
                                        additionalOptionsModel.setId(additionalObject.getString("id"));
                                        // Hyphens in the option title become spaces, and a result
                                        // equal to the line item title is replaced by that title.
                                        // For example, title "Big Meal" with option "Big-Meal"
                                        // stores "Big Meal", while "Combo-Large" stores "Combo
                                        // Large".
                                        String title = jsonObject.getString("bundle_title");
                                        String subTitle = additionalObject.getString("title");
                                        subTitle = subTitle.replace("-", " ");
                                        if (subTitle.equals(title)) {
                                            additionalOptionsModel.setTitle(title);
                                        } else {
                                            additionalOptionsModel.setTitle(subTitle.trim());
                                        }

                                        additionalOptionsModelArrayList.add(additionalOptionsModel);

                                        // newObject holds the option's current data. One disabled
                                        // option sets repeat off for the whole order, and later
                                        // options never set it back.
                                        JSONObject newObject = additionalObject.getJSONObject("newObject");
                                        if (!newObject.getBoolean("enabled")){
                                            order.setEnabledRepeat(false);
                                        }
                                        additionalOptionsModel.setUpdatedPurchasableId(newObject.getString("purchasableId"));

                                        try {
                                            String price = newObject.getString("price");
                                            try {
                                                // The price is truncated toward zero, so "12.75" is
                                                // stored as "12". Text that does not parse is stored
                                                // as sent.
                                                additionalOptionsModel.setUpdatedPrice("" + (int) Double.parseDouble(price));
                                            } catch (Exception ex) {
                                                additionalOptionsModel.setUpdatedPrice(newObject.getString("price"));

                                            }
                                        } catch (Exception ex) {
                                            additionalOptionsModel.setUpdatedPrice(newObject.getString("price"));
                                        }

                                        additionalOptionsModel.setUpdatedQty(newObject.getString("qty"));
                                        additionalOptionsModel.setUpdatedTotal(newObject.getString("total"));
                                        additionalOptionsModel.setUpdatedNote(newObject.getString("note"));

                                        // Totals are compared as strings, so "10" against "10.0"
                                        // also marks the order as price-changed.
                                        if (!newObject.getString("total").equals(additionalObject.getString("total"))) {
                                            order.setPriceChanged(true);
                                        }
                                    }
                                    orderProductsModel.setAdditionalOptionsArrayList(additionalOptionsModelArrayList);
                                    orderProductsModelArrayList.add(orderProductsModel);
                                }
                                order.setOrderProductsArrayList(orderProductsModelArrayList);
                                // Appended to the list the adapter holds, so notifyDataSetChanged
                                // below shows earlier and new pages together.
                                orders.add(order);
                            }
                        }
                        // The empty state depends on the whole list, so it shows only when no page
                        // so far has produced an order.
                        if (orders.size() == 0) {
                            otherViews.hideAll();
                            otherViews.showImage(R.drawable.ic_sad);
                            otherViews.showTitle(getResources().getString(R.string.order_empty_title));
                            otherViews.showText(getResources().getString(R.string.order_empty_description));
                            otherViews.showLeftAction(new OtherViewBtnOnClickListener.ActionLeftClickListener() {
                                @Override
                                public void onActionLeftClick() {
                                    // The empty-state action opens the restaurant list.
                                    startActivity(new Intent(OrdersActivity.this, RestaurantsActivity.class));
                                }
                            }, false, getResources().getString(R.string.order_empty_action));
                        } else {
                            otherViews.hideRoot();
                            ordersRecyclerView.setVisibility(View.VISIBLE);
                            ordersAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A failed status shows the server message if there is one and switches to
                        // the sad image without a title.
                        if (response.has("message"))
                            Toast.makeText(OrdersActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                        otherViews.hideAll();
                        otherViews.showImage(R.drawable.ic_sad);
                        otherViews.hideTitle();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after success, failure and caught parse errors alike, so the spinner always
                // hides and refresh comes back.
                progressView.setVisibility(View.GONE);
                refreshButton.setEnabled(true);
            }
        }.execute();
    }

    /**
     * Hides the list behind the progress view until fetchOrders' callbacks show the list or the
     * empty state.
     */
    private void reloadOrders() {
        fetchOrders();
        progressView.setVisibility(View.VISIBLE);
        ordersRecyclerView.setVisibility(View.GONE);
    }

    private void bindViews() {
        progressView = findViewById(R.id.progress);
        ordersRecyclerView = findViewById(R.id.recyclerView);
        refreshButton = findViewById(R.id.toolbar_refresh);
        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Clearing the URL and rebuilding the list and adapter makes the reload start
                    // from the first page with no old orders left.
                    nextPageUrl = "";
                    setupRecycler();
                    reloadOrders();
                } catch (Exception ex) {

                }
            }
        });
    }

    /**
     * Replaces orders and ordersAdapter with fresh instances, so it must run before fetchOrders
     * appends to them.
     */
    private void setupRecycler() {
        orders = new ArrayList<>();
        ordersAdapter = new OrdersAdapter(OrdersActivity.this, orders);
        ordersRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ordersRecyclerView.hideProgress();
        // Registers this activity for load-more callbacks. The second argument is the library's
        // trigger threshold.
        ordersRecyclerView.setupMoreListener(this, 1);
        ordersRecyclerView.setAdapter(ordersAdapter);
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // Fetches more only while the server reported a next page. Otherwise it just hides the
        // load-more spinner.
        if (!nextPageUrl.equals("")) {
            fetchOrders();
        } else {
            ordersRecyclerView.hideMoreProgress();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_recycler_with_toolbar);

        Toolbar mToolbar = new Toolbar(OrdersActivity.this);
        mToolbar.initViews(true);
        mToolbar.setTitle(getResources().getString(R.string.orders));
        mToolbar.setBackVisible(true);

        otherViews = new OtherViews(OrdersActivity.this, findViewById(android.R.id.content));

        bindViews();
        setupRecycler();
        reloadOrders();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String lastOrder = SingletonData.getInstance().getLastRatedOrderId();
        // orders is set in onCreate before the first onResume. The id search runs only when an id
        // is pending and orders are loaded.
        if (!lastOrder.equals("") && orders.size() > 0) {
            boolean numberFound = false;
            int pos = 0;
            for (int i = 0; i < orders.size(); i++) {
                if (lastOrder.equals(orders.get(i).getId())) {
                    numberFound = true;
                    pos = i;
                    break;
                }
            }
            if (numberFound) {
                // The stored id is cleared only when its order is in the list, so an id not yet
                // loaded stays for a later resume.
                SingletonData.getInstance().setLastRatedOrderId("");
                orders.get(pos).setRestaurantCanRate(false);
                ordersAdapter.notifyItemChanged(pos);
            }
        }
    }
}
