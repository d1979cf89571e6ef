/*
 * Shows the confirmation for a just-placed order from the Bundle passed as extra "information". It
 * clears the saved cart, fills labelled address fields, price fields and a product list, and shows
 * an optional thank-you hint from SingletonData. onCreate must call bindViews before
 * populateSummary, because populating writes to the views bound there. Close and back return to
 * MainActivity. The tracking link opens TrackActivity with the order bundle, and the map link
 * opens MapActivityOrderDetails when the order has a location.
 */
package com.valnovex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valnovex.R;
import com.valnovex.Singleton.SingletonData;
import com.valnovex.adapters.OrderProductsAdapter;
import com.valnovex.common.Constants;
import com.valnovex.common.MyActivity;
import com.valnovex.functions.MainFunctions;

import java.util.ArrayList;

public class SummaryActivity extends MyActivity {
    private final String tag = SummaryActivity.class.getSimpleName();
    /**
     * Keys read from this bundle include orderId, phone, city, areaCode, detailedAddress, prices,
     * latitude/longitude and a product list under "array". onCreate adds orderStatusId before the
     * bundle is passed on to tracking.
     */
    Bundle orderInfo;
    TextView orderIdView, titleView, addressPhoneView, addressCityView, addressDistrictView, addressDescriptionView, restaurantNameView, amountView;
    TextView deliveryView, discountView, totalView, addressMapView, trackingView;
    private ImageView closeButton;
    RecyclerView productsView;

    /**
     * Builds a bold label followed by the raw value. For example, a label "Phone:" and the value
     * 555 become "<b>Phone:</b> 555".
     */
    private Spanned formatLabeledValue(int labelResId, String value) {
        return Html.fromHtml("<b>" + getResources().getString(labelResId) + "</b> " + value);
    }
    /**
     * The hint is visible only when the status is exactly the string "1"; any other value hides it
     * completely (GONE).
     */
    private void updateHint() {

        RelativeLayout hintLayout = findViewById(R.id.relativHint);
        TextView tvHint = findViewById(R.id.tvHint);
        SingletonData singletonData = SingletonData.getInstance();
        if (singletonData.getThanksMsgStatus().equals("1")) {
            hintLayout.setVisibility(View.VISIBLE);
            tvHint.setText(singletonData.getThanksPageMsg());
        } else {
            hintLayout.setVisibility(View.GONE);

        }
    }
    private void bindViews() {
        orderIdView = findViewById(R.id.activity_summary_order_id);
        titleView = findViewById(R.id.activity_summary_title);
        addressPhoneView = findViewById(R.id.activity_summary_address_phone);
        addressCityView = findViewById(R.id.activity_summary_address_city);
        addressDistrictView = findViewById(R.id.activity_summary_address_district);
        addressDescriptionView = findViewById(R.id.activity_summary_address_description);
        restaurantNameView = findViewById(R.id.activity_summary_restaurant_name);
        amountView = findViewById(R.id.activity_summary_amount);
        deliveryView = findViewById(R.id.activity_summary_delivery);
        discountView = findViewById(R.id.activity_summary_discount);
        totalView = findViewById(R.id.activity_summary_total);
        trackingView = findViewById(R.id.order_tracking);
        productsView = findViewById(R.id.recyclerView);
        closeButton = findViewById(R.id.activity_summary_close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SummaryActivity.this, MainActivity.class));
                finish();
            }
        });

        addressMapView = findViewById(R.id.activity_summary_address_map);
        addressMapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mapActivity = new Intent(SummaryActivity.this, MapActivityOrderDetails.class);
                String lat = orderInfo.getString("latitude");
                // Only the exact string "0.0" counts as "no location", and then the click does
                // nothing. Any other value is parsed as a double, together with the longitude, and
                // sent to the map screen.
                if (lat.equals("0.0")) {

                } else {
                    mapActivity.putExtra("type", false);
                    mapActivity.putExtra("latitude", Double.parseDouble(orderInfo.getString("latitude")));
                    mapActivity.putExtra("longitude", Double.parseDouble(orderInfo.getString("longitude")));
                    startActivityForResult(mapActivity, 1);
                }
            }
        });
    }

    /**
     * The title format string receives two emoji built from code points as its arguments.
     */
    private void populateSummary() {
        // populate address info
        titleView.setText(String.format(getResources().getString(R.string.summary_title), MainFunctions.getEmoji(0x1F60A), MainFunctions.getEmoji(0x1F60D)));
        orderIdView.setText(formatLabeledValue(R.string.order_details_id, orderInfo.getString("orderId")));
        addressPhoneView.setText(formatLabeledValue(R.string.order_details_phone, orderInfo.getString("phone")));
        addressCityView.setText(formatLabeledValue(R.string.order_details_city, orderInfo.getString("city")));
        addressDistrictView.setText(formatLabeledValue(R.string.order_details_district, orderInfo.getString("areaCode")));
        addressDescriptionView.setText(formatLabeledValue(R.string.order_details_description, orderInfo.getString("detailedAddress")));
        // populate order info
        restaurantNameView.setText(orderInfo.getString("restaurantName"));
        // Price fields are shown exactly as they arrive in the bundle, with no formatting or
        // currency applied here.
        amountView.setText(orderInfo.getString("itemSubtotal"));
        deliveryView.setText(orderInfo.getString("baseShippingCost"));
        discountView.setText(orderInfo.getString("totalDiscount"));
        totalView.setText(orderInfo.getString("totalPrice"));

        /* populate product list */
        productsView.setLayoutManager(new LinearLayoutManager(SummaryActivity.this, LinearLayoutManager.VERTICAL, false));
        // Turns off nested scrolling, so the list does not run its own nested scroll together with
        // a scrolling parent.
        productsView.setNestedScrollingEnabled(false);
        // This is an unchecked raw list that goes straight to the adapter; if the "array" key is
        // missing, the adapter gets null.
        ArrayList productsList = (ArrayList) orderInfo.getSerializable("array");
        OrderProductsAdapter productsAdapter = new OrderProductsAdapter(SummaryActivity.this, productsList);
        productsView.setAdapter(productsAdapter);
    }

    @Override
    public void onBackPressed() {
        // Back returns to MainActivity and finishes this screen, instead of going back to the
        // previous (checkout) screen.
        startActivity(new Intent(SummaryActivity.this, MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);

        // Empties the stored cart once the order has been placed; commit writes synchronously
        // before the summary is built.
        Constants.preferencesEditor.putString("cart_number", "");
        Constants.preferencesEditor.putString("cart_array", "");
        Constants.preferencesEditor.commit();
        // This bundle must be present, since every populate step and click handler reads from it.
        orderInfo = getIntent().getBundleExtra("information");
        bindViews();
        populateSummary();
        updateHint();
        // This is set after the views are populated, so only the bundle handed to TrackActivity
        // carries the initial status "1".
        orderInfo.putString("orderStatusId","1");
        trackingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SummaryActivity.this, TrackActivity.class);
                // clear the activities above the target
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXIT", true);
                intent.putExtra("bundle", orderInfo);
                SummaryActivity.this.startActivity(intent);
                SummaryActivity.this.finish();
            }
        });
    }

}
