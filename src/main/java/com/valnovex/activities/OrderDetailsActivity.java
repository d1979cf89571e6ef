/*
 * Shows the details of one order, taken either from a model passed in the launching intent or from
 * the server by order number. In the number path, onCreate starts loadOrderDetails before binding
 * views, and the response later parses the JSON into the shared order field and calls
 * populateViews, which fills the labels, price lines and product list. In the model path, views
 * are bound and populated at once. A receiver registered in onCreate and unregistered in onDestroy
 * recolors the status when an update for the shown order arrives. Tapping the map label opens a
 * map at the delivery coordinates.
 */
package com.valnovex.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.valnovex.R;
import com.valnovex.adapters.OrderProductsAdapter;
import com.valnovex.common.MyActivity;
import com.valnovex.common.OtherViews;
import com.valnovex.common.Toolbar;
import com.valnovex.functions.MainFunctions;
import com.valnovex.models.OrderProductsModel;
import com.valnovex.models.OrdersModel;
import com.valnovex.models.ProductsAdditionalOptionsModel;
import com.valnovex.sync.FetchData;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * View fields are assigned only in bindViews. order is null until the model extra is read or the
 * response is parsed, and populateViews, updateStatusColor, onClick and the status receiver all
 * read it.
 */
public class OrderDetailsActivity extends MyActivity implements View.OnClickListener {
    TextView idView;
    TextView dateView;
    TextView statusView;
    TextView noteView;

    TextView addressNameView;
    TextView addressPhoneView;
    TextView addressCityView;
    TextView addressDistrictView;
    TextView addressDescriptionView;

    TextView restaurantNameView;

    TextView deliveryView;
    TextView totalView;
    TextView discountView;
    TextView mapView;

    RecyclerView productsRecyclerView;

    private OrdersModel order;

    private BroadcastReceiver statusReceiver;
    /**
     * Set only when the intent carries "number", and formatted into the request path.
     */
    private String orderNumber;
    private final String TAG = OrderDetailsActivity.class.getSimpleName();
    private AVLoadingIndicatorView loadingIndicator;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call at the end of onCreate, which creates the receiver
        // on both launch paths.
        unregisterReceiver(statusReceiver);
    }

    /**
     * Shows the indicator and requests the order by number. On success it builds an OrdersModel
     * with its address and nested line items, then calls populateViews. The indicator is hidden
     * again on error, on any response and on a parse failure.
     */
    private void loadOrderDetails() {
        loadingIndicator.setVisibility(View.VISIBLE);
        // The order number goes into the query unchanged, so "A12" requests
        // order/getUserOrderInfo?number=A12.
        new FetchData(this, findViewById(android.R.id.content), true, String.format("order/getUserOrderInfo?number=%s", orderNumber)) {
            @Override
            public void onError(VolleyError error) {
                loadingIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(JSONObject response, boolean status) {
                loadingIndicator.setVisibility(View.GONE);
                try {
                    // A false status with a "message" key shows that message as a toast. A false
                    // status without one only hides the indicator.
                    if (status) {
                        JSONObject orderJSON = response.getJSONObject("order");

                        // order is assigned before parsing, so a missing key below throws into the
                        // catch, leaves a partly filled model and skips populateViews.
                        order = new OrdersModel();
                        order.setId(orderJSON.getString("id"));
                        order.setStatusId(orderJSON.getString("orderStatusId"));
                        order.setStatusText(orderJSON.getString("orderStatusName"));
                        order.setRestaurantName(orderJSON.getString("restaurant_name"));
                        order.setRestaurantImage(orderJSON.getString("restaurant_photo"));
                        order.setOrderStatusCode(orderJSON.getString("orderStatusCode"));

                        // The average rating sits in a nested review object, while the can_review
                        // flag is read from the order object itself.
                        JSONObject rates = orderJSON.getJSONObject("restaurant_review");
                        order.setRestaurantRate(rates.getString("total_avarage_review"));
                        order.setRestaurantCanRate(orderJSON.getBoolean("can_review"));
                        order.setRestaurantUsername(orderJSON.getString("restaurant_username"));
                        order.setTotalAmount(orderJSON.getString("totalPrice"));
                        order.setDeliveryAmount(orderJSON.getString("baseShippingCost"));
                        order.setNote(orderJSON.getString("CustomerNote"));

                        // dateOrdered is an object whose "date" string is later passed to the
                        // MainFunctions date and time formatters.
                        order.setDate(orderJSON.getJSONObject("dateOrdered").getString("date"));

                        JSONObject addressJSON = orderJSON.getJSONObject("order_address");
                        order.setAddressFirstName(addressJSON.getString("firstName"));
                        order.setAddressLastName(addressJSON.getString("lastName"));
                        order.setAddressType(addressJSON.getString("placeType"));
                        order.setAddressDescription(addressJSON.getString("detailedAddress"));
                        order.setAddressCity(addressJSON.getString("city"));
                        order.setAddressDistrict(addressJSON.getString("areaName"));
                        order.setAddressPhone(addressJSON.getString("phone"));
                        order.setAddressLatitude(addressJSON.getString("latitude"));
                        order.setAddressLongitude(addressJSON.getString("longitude"));

                        // Each line item keeps its title, quantity and price, plus a list of its
                        // options with only their id and title.
                        ArrayList<OrderProductsModel> orderProductsModelArrayList = new ArrayList<>();
                        JSONArray orderProductsJSON = orderJSON.getJSONArray("lineItems");
                        for (int i = 0; i < orderProductsJSON.length(); i++) {
                            JSONObject jsonObject = orderProductsJSON.getJSONObject(i);

                            OrderProductsModel orderProductsModel = new OrderProductsModel();
                            orderProductsModel.setBundleTitle(jsonObject.getString("bundle_title"));
                            orderProductsModel.setQuantity(jsonObject.getString("bundle_qty"));
                            orderProductsModel.setPrice(jsonObject.getString("bundle_price"));

                            ArrayList<ProductsAdditionalOptionsModel> additionalOptionsModelArrayList = new ArrayList<>();
                            JSONArray additionalOptionsJSON = jsonObject.getJSONArray("bundle_items");
                            for (int j = 0; j < additionalOptionsJSON.length(); j++) {
                                JSONObject additionalObject = additionalOptionsJSON.getJSONObject(j);
                                ProductsAdditionalOptionsModel additionalOptionsModel = new ProductsAdditionalOptionsModel();
                                additionalOptionsModel.setId(additionalObject.getString("id"));
                                additionalOptionsModel.setTitle(additionalObject.getString("title"));
                                additionalOptionsModelArrayList.add(additionalOptionsModel);
                            }
                            orderProductsModel.setAdditionalOptionsArrayList(additionalOptionsModelArrayList);
                            orderProductsModelArrayList.add(orderProductsModel);
                        }
                        order.setOrderProductsArrayList(orderProductsModelArrayList);
                        // Views are filled only after the whole order tree has parsed without
                        // error.
                        populateViews();
                    } else if (response.has("message")) {
                        Toast.makeText(OrderDetailsActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    loadingIndicator.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * The label resource is inserted as raw HTML and shown bold, while the value is HTML-escaped
     * so server text shows literally. A null value shows as the text "null". For example, label
     * "Note:" with "<hi>" gives "<b>Note:</b> &lt;hi&gt;".
     */
    private Spanned formatLabel(int labelRes, String textString) {
        String label = getResources().getString(labelRes);
        return Html.fromHtml("<b>" + label + "</b> " + TextUtils.htmlEncode(textString == null ? "null" : textString));
    }

    /**
     * Picks the status color by exact, case-sensitive match of the status code. Any other code,
     * for example "pending", leaves the color as it was. It runs after populateViews fills the
     * status text and again whenever the receiver changes the code.
     */
    private void updateStatusColor() {
        if (order.getOrderStatusCode().equals("beingPrepared")) {
            statusView.setTextColor(getResources().getColor(R.color.status_order_prepared));
        } else if (order.getOrderStatusCode().equals("onTheWay")) {
            statusView.setTextColor(getResources().getColor(R.color.status_onway));
        } else if (order.getOrderStatusCode().equals("mealReceivedByClient")) {
            statusView.setTextColor(getResources().getColor(R.color.status_order_mealReceivedByClient));
        } else if (order.getOrderStatusCode().equals("cancelledOrder")) {
            statusView.setTextColor(getResources().getColor(R.color.status_order_canceled));
        } else if (order.getOrderStatusCode().equals("orderReceived")) {
            statusView.setTextColor(getResources().getColor(R.color.status_order_recieved));
        }
    }

    /**
     * Looks up every view once. It must run before populateViews, which writes to all of these
     * fields.
     */
    private void bindViews() {
        loadingIndicator = findViewById(R.id.progress);
        idView = findViewById(R.id.order_details_id);
        dateView = findViewById(R.id.order_details_date);
        statusView = findViewById(R.id.order_details_status);
        noteView = findViewById(R.id.order_details_note);

        addressNameView = findViewById(R.id.order_details_address_name);
        addressPhoneView = findViewById(R.id.order_details_address_phone);
        addressCityView = findViewById(R.id.order_details_address_city);
        addressDistrictView = findViewById(R.id.order_details_address_district);
        addressDescriptionView = findViewById(R.id.order_details_address_description);

        restaurantNameView = findViewById(R.id.order_details_restaurant_name);

        deliveryView = findViewById(R.id.order_details_delivery);
        totalView = findViewById(R.id.order_details_total);
        discountView = findViewById(R.id.order_details_disacount);
        mapView = findViewById(R.id.order_details_address_map);
        // mapView is the only view given this listener, and onClick reacts only when the clicked
        // view is mapView.
        mapView.setOnClickListener(this);

        productsRecyclerView = findViewById(R.id.recyclerView);
    }

    /**
     * A non-empty note shows the divider and the labelled note. An empty string leaves both views
     * with the visibility the layout gives them.
     */
    private void showNote(String note) {
        if (note.length() > 0) {
            findViewById(R.id.order_details_note_divider).setVisibility(View.VISIBLE);
            noteView.setText(formatLabel(R.string.order_details_note, note));
            noteView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs bindViews to have run and order to be set. It is called once per load, either from the
     * response or straight from onCreate.
     */
    private void populateViews() {
        idView.setText(formatLabel(R.string.order_details_id, order.getId()));

        dateView.setText(formatLabel(R.string.order_details_date, MainFunctions.formatTime(OrderDetailsActivity.this, order.getDate())));
        // If formatDate throws, the catch keeps the time-only text. Otherwise the date and time
        // are shown together, separated by three spaces.
        try {
            String date = MainFunctions.formatDate(order.getDate());
            dateView.setText(formatLabel(R.string.order_details_date, date + "   " + MainFunctions.formatTime(OrderDetailsActivity.this, order.getDate())));
        } catch (Exception e) {
            dateView.setText(formatLabel(R.string.order_details_date, MainFunctions.formatTime(OrderDetailsActivity.this, order.getDate())));

            e.printStackTrace();
        }
        statusView.setText(formatLabel(R.string.order_details_status, order.getStatusText()));
        updateStatusColor();
        showNote(order.getNote());

        restaurantNameView.setText(order.getRestaurantName());

        // R.string.currency is a format string that takes the formatted amount as its one
        // argument.
        deliveryView.setText(String.format(getResources().getString(R.string.currency), MainFunctions.formatPrice(order.getDeliveryAmount())));
        totalView.setText(String.format(getResources().getString(R.string.currency), MainFunctions.formatPrice(order.getTotalAmount())));
        discountView.setText(String.format(getResources().getString(R.string.currency), MainFunctions.formatPrice(order.getDiscount())));

        // First and last name are joined by one space. String.format writes a null part as "null".
        addressNameView.setText(formatLabel(R.string.order_details_name, String.format("%s %s", order.getAddressFirstName(), order.getAddressLastName())));
        addressPhoneView.setText(formatLabel(R.string.order_details_phone, order.getAddressPhone()));
        addressCityView.setText(formatLabel(R.string.order_details_city, order.getAddressCity()));
        addressDistrictView.setText(formatLabel(R.string.order_details_district, order.getAddressDistrict()));
        addressDescriptionView.setText(formatLabel(R.string.order_details_description, order.getAddressDescription()));

        productsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        productsRecyclerView.setNestedScrollingEnabled(false);
        // A new adapter is built on each call from the order's current product list.
        productsRecyclerView.setAdapter(new OrderProductsAdapter(this, order.getOrderProductsArrayList()));
    }

    @Override
    public void onClick(View v) {
        if (v == mapView) {
            try {
                // The map opens only when the latitude is non-null and non-empty and the longitude
                // is non-empty. Otherwise the tap does nothing.
                if (order.getAddressLatitude() != null && !order.getAddressLatitude().equals("") && !order.getAddressLongitude().equals("")) {
                    Intent intent = new Intent(OrderDetailsActivity.this, MapActivityOrderDetails.class);
                    intent.putExtra("type", false);
                    // parseDouble throws on text that is not a number, such as "abc", which leads
                    // to the catch below.
                    intent.putExtra("latitude", Double.parseDouble(order.getAddressLatitude()));
                    intent.putExtra("longitude", Double.parseDouble(order.getAddressLongitude()));
                    startActivityForResult(intent, 1);
                }
            } catch (Exception e) {
                // Any exception in the check or the parsing opens the map at latitude 0, longitude
                // 0 instead.
                Intent intent = new Intent(OrderDetailsActivity.this, MapActivityOrderDetails.class);
                intent.putExtra("type", false);
                intent.putExtra("latitude", Double.parseDouble("0"));
                intent.putExtra("longitude", Double.parseDouble("0"));
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        // Bound here, ahead of bindViews, because loadOrderDetails shows the indicator as soon as
        // it is called.
        loadingIndicator = findViewById(R.id.progress);
        Toolbar mToolbar;
        // With a "number" extra the order is fetched. Without one it is read from the "model"
        // extra and shown immediately.
        if (getIntent().hasExtra("number")) {
            orderNumber = getIntent().getStringExtra("number");
            loadOrderDetails();

            OtherViews vMessage = new OtherViews(OrderDetailsActivity.this, findViewById(android.R.id.content));

            mToolbar = new Toolbar(OrderDetailsActivity.this);
            mToolbar.initViews(true);
            mToolbar.setTitle(getResources().getString(R.string.order_details));
            mToolbar.setBackVisible(true);
            bindViews();
        } else {
            // The model comes from the intent as a Serializable, so no request is made on this
            // path.
            order = (OrdersModel) getIntent().getSerializableExtra("model");

            OtherViews vMessage = new OtherViews(OrderDetailsActivity.this, findViewById(android.R.id.content));

            mToolbar = new Toolbar(OrderDetailsActivity.this);
            mToolbar.initViews(true);
            mToolbar.setTitle(getResources().getString(R.string.order_details));
            mToolbar.setBackVisible(true);
            bindViews();
            populateViews();
        }
        // Listens for the "order_status" action, and reads OrderStatusCode and orderId from each
        // broadcast.
        IntentFilter intFilt = new IntentFilter("order_status");
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String orderStatusCode = intent.getStringExtra("OrderStatusCode");
                String orderId = intent.getStringExtra("orderId");
                // The order may still be loading when a status update arrives
                if (order != null) {
                    // Only an update whose id matches the shown order is applied. It changes the
                    // code and color, but the status text stays as loaded.
                    if (orderId.equals(order.getId())) {
                        order.setOrderStatusCode(orderStatusCode);
                        updateStatusColor();
                    }
                }
            }
        };
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside the app.
        registerReceiver(statusReceiver, intFilt, Context.RECEIVER_NOT_EXPORTED);
    }
}
