/*
 * Runs the checkout screen for a cart. It shows the restaurant, the money totals and the products,
 * then lets the user pick a delivery address (request code 1), an execution time (request code 2),
 * a payment method ("2" for cash, "5" for balance), a coupon and a note. In net mode the cart is
 * priced and submitted through FetchData requests, and the flow ends in VerificationActivity or
 * SummaryActivity. In SMS mode the delivery fee is computed on the device and the order is sent as
 * a hashed SMS text. The flows share state in fields such as shippingAddressId, paymentMethodId,
 * totalPrice, userBalance, orderMode and executionType, and in the preferences keys "cart_array"
 * and "cart_number". onCreate must find the views before bindOrderDetails attaches the listeners
 * that start any flow.
 */
package com.valnovex.activities;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valnovex.R;
import com.valnovex.Singleton.SingletonData;
import com.valnovex.adapters.OrderProductsAdapter;
import com.valnovex.common.Constants;
import com.valnovex.common.Dialog;
import com.valnovex.common.MyActivity;
import com.valnovex.common.Toolbar;
import com.valnovex.functions.CartFunctions;
import com.valnovex.functions.MainFunctions;
import com.valnovex.interfaces.CartListener;
import com.valnovex.interfaces.DialogOnClickListener;
import com.valnovex.models.HoursModel;
import com.valnovex.models.OrderProductsModel;
import com.valnovex.models.RestaurantModel;
import com.valnovex.sync.FetchData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for most of its own views, as the CartListener that receives the
 * reloaded product list after the server changes the cart, and as the date-set listener of the
 * material date picker.
 */
public class CheckoutActivity extends MyActivity implements View.OnClickListener, CartListener, com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener {
    /**
     * Built in bindOrderDetails and built again in onCartLoaded, each time around the current
     * products list.
     */
    private OrderProductsAdapter productsAdapter;

    /**
     * The money views are filled only through setItemSubtotal, setShippingCost, setDiscount,
     * showDiscount and setTotalPrice, so they hold formatted currency text, not raw numbers;
     * openSummary forwards that formatted text.
     */
    TextView orderDeliveryView, orderTotalView,submitTextView, orderAmountView, couponSubmitView, restaurantNameView, addressLocationView, addressDescriptionView,
            addressTypeView, addressPhoneView, addressAddView, orderDiscountView, currentBalanceView, addCreditView,scheduleTextView;
    EditText noteEdit, couponEditText;
    RecyclerView productsRecycler;
    LinearLayout creditPaymentLayout, codPaymentLayout,smsLayout,scheduleOrderLayout;
    NestedScrollView scrollView;
    View submitLayout, addressLayout, submitProgress, separatorOrderView;
    /**
     * An empty shippingAddressId means no address is chosen, and the coupon, credit-payment and
     * submit paths all check its length before they go on. city, phone and areaCode are filled
     * from the address picker result and passed on to the summary screen.
     */
    String shippingAddressId = "", city, phone,areaCode,deliveryArea;
    /**
     * Stays empty until an addItemsToCart response supplies the server cart "id"; openSummary
     * passes whatever value it holds at that moment.
     */
    private String orderId = "";
    /**
     * One Dialog instance reused by the wait, warning and result flows; most of them call
     * createBuilder before setting title, content and buttons.
     */
    private Dialog loadingDialog;
    /**
     * Comes from the intent extra "array" and is replaced by onCartLoaded. Request parameters and
     * the analytics event read get(0), so the list is expected to hold at least one product.
     */
    ArrayList<OrderProductsModel> products;
    /**
     * totalPrice is the integer total that the balance checks compare with userBalance, which
     * comes from the server's "current_balance". lastItemSubtotal is the locally computed cart
     * total, used to notice when the server prices the items differently.
     */
    private int totalPrice,userBalance,lastItemSubtotal;
    LinearLayout couponLayout; View addressDivider;
    /**
     * "2" is set by selectCodPayment and "5" by selectCreditPayment; the value is sent as
     * paymentMethodId in every cart request and written into the SMS text.
     */
    private String paymentMethodId;
    LinearLayout netOrderLayout;
    LinearLayout smsOrderLayout;
    ImageView netOrderImage;
    ImageView smsOrderImage;
    /**
     * Stay 0.0 unless the address picker returns coordinates; openSummary sends them as strings.
     */
    private Double latitude=0.0,longitude=0.0;
    /**
     * orderMode starts equal to netOrderMode, so a screen whose mode toggles are never tapped
     * takes the server path on submit and on address selection.
     */
    int netOrderMode=1;
    int smsOrderMode=2;
    int orderMode=1;
    /**
     * Filled from the stored cart by fetchDeliveryFee, and as a side effect of building
     * addItemsToCart parameters; sendOrderBySms reads it to build the bundle text.
     */
    JSONArray lineItems;
     LinearLayout scheduleLayout;


    /**
     * Set when the user taps balance payment before any address exists. The next successful
     * addItemsToCart response then runs checkCreditBalance, which clears it.
     */
    private boolean creditPending = false;

    /**
     * Wires the two order-mode toggles. Choosing net mode clears the address, so the user must
     * pick it again and the pick goes through the server pricing in onActivityResult. Choosing SMS
     * mode only hides the coupon entry and keeps the current address.
     */
    private void initPaymentViews(){
        couponLayout=(LinearLayout)findViewById(R.id.lineaerCoupone);
        smsLayout=(LinearLayout)findViewById(R.id.lineaerSms);
        String featureSms = SingletonData.getInstance().getFeatureSMS();
        // getFeatureSMS must not return null here, since equals is called on its result.
        if(featureSms.equals("1")){
            smsLayout.setVisibility(View.VISIBLE);
        }else{
            smsLayout.setVisibility(View.GONE);
        }
        smsLayout.setVisibility(View.GONE);
        smsOrderImage=(ImageView)findViewById(R.id.img_ordery_by_sms);
        netOrderImage=(ImageView)findViewById(R.id.img_ordery_by_nt);
        netOrderLayout=(LinearLayout)findViewById(R.id.linear_order_by_net);
        netOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderMode=netOrderMode;
                netOrderImage.setBackgroundResource(R.drawable.bg_oval_green);
                smsOrderImage.setBackgroundResource(R.drawable.bg_oval_gray);
                couponLayout.setVisibility(View.VISIBLE);
                // Clearing resets shippingAddressId to empty, so submit asks for an address before
                // an order can be placed in the new mode.
                clearAddress();
            }
        });
        smsOrderLayout=(LinearLayout)findViewById(R.id.linear_order_by_sms);
        smsOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderMode=smsOrderMode;
                smsOrderImage.setBackgroundResource(R.drawable.bg_oval_green);
                netOrderImage.setBackgroundResource(R.drawable.bg_oval_gray);
                couponLayout.setVisibility(View.GONE);
            }
        });
    }

    private void updateSeparatorVisibility() {
        // The schedule-order flag counts as enabled only for the exact string "1".
        boolean scheduleOrderEnabled = SingletonData.getInstance().getFeatureScheduleOrder().equals("1");
        if (scheduleOrderEnabled) {
            separatorOrderView.setVisibility(View.VISIBLE);
            scheduleOrderLayout.setVisibility(View.VISIBLE);
        } else {
            separatorOrderView.setVisibility(View.GONE);
            scheduleOrderLayout.setVisibility(View.GONE);
        }
        separatorOrderView.setVisibility(View.VISIBLE);
        scheduleOrderLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Looks up every view this activity uses and must run before bindOrderDetails, which attaches
     * listeners to these references. creditImage and codImage are declared further down the class
     * but assigned here.
     */
    private void initViews() {
        separatorOrderView=findViewById(R.id.seperatescorder);
        scheduleOrderLayout=(LinearLayout)findViewById(R.id.linearscOrder);
        // Needs separatorOrderView and scheduleOrderLayout assigned first, which is why the two
        // lookups above come before this call.
        updateSeparatorVisibility();
        scheduleLayout=(LinearLayout)findViewById(R.id.activity_checkout_sch_layout);
        scheduleTextView=(TextView)findViewById(R.id.activity_checkout_sch_textView);
        scrollView = (NestedScrollView) findViewById(R.id.activity_checkout_layout);
        // initPaymentViews reads the coupon layout and order-mode views itself, so it can run at
        // any point inside initViews.
        initPaymentViews();
        addressLayout = findViewById(R.id.activity_checkout_address_layout);
        addressDivider = findViewById(R.id.activity_checkout_address_layout_divider);
        submitLayout = findViewById(R.id.activity_checkout_submit_layout);
        submitProgress = findViewById(R.id.activity_checkout_submit_progress);
        addressAddView = (TextView) findViewById(R.id.activity_checkout_address_add);
        codPaymentLayout = (LinearLayout) findViewById(R.id.payment_cod);
        creditPaymentLayout = (LinearLayout) findViewById(R.id.payment_credit);
        creditImage = (ImageView) findViewById(R.id.payment_credit_image);
        codImage = (ImageView) findViewById(R.id.payment_cod_image);
        currentBalanceView = (TextView) findViewById(R.id.current_balance);
        addressTypeView = (TextView) findViewById(R.id.activity_checkout_address_type);
        addressLocationView = (TextView) findViewById(R.id.activity_checkout_address_location);
        addressDescriptionView = (TextView) findViewById(R.id.activity_checkout_address_description);
        addressPhoneView = (TextView) findViewById(R.id.activity_checkout_address_phone);
        restaurantNameView = (TextView) findViewById(R.id.activity_checkout_restaurant_name);
        couponSubmitView = (TextView) findViewById(R.id.activity_checkout_coupon_submit);
        orderAmountView = (TextView) findViewById(R.id.activity_checkout_order_amount);
        orderDeliveryView = (TextView) findViewById(R.id.activity_checkout_order_delivery);
        orderDiscountView = (TextView) findViewById(R.id.activity_checkout_order_discount);
        orderDiscountMinusView = (TextView) findViewById(R.id.activity_checkout_order_discount_minus);
        orderTotalView = (TextView) findViewById(R.id.activity_checkout_order_total);
        submitTextView=(TextView)findViewById(R.id.activity_checkout_submit_textView);
        noteEdit = (EditText) findViewById(R.id.activity_checkout_note);
        couponEditText = (EditText) findViewById(R.id.activity_checkout_coupon_editText);
        productsRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        addCreditView = (TextView) findViewById(R.id.add_credit);
        // Only the add-credit view gets its listener here; the address, payment, coupon and submit
        // listeners are attached in bindOrderDetails.
        addCreditView.setOnClickListener(this);
    }

    /**
     * Packs the checkout state into one Bundle under the extra "information" and finishes this
     * screen, so Back does not return to a checkout whose order was already sent. fromVerify picks
     * VerificationActivity (the server sent a code) or SummaryActivity (the order completed). The
     * money entries are the displayed, formatted strings, not numbers.
     */
    private void openSummary(boolean fromVerify) {
        Bundle information = new Bundle();
        information.putBoolean("fromVerify", fromVerify);
        information.putSerializable("array", products);
        information.putString("shippingAddressId", shippingAddressId);
        information.putString("city", city);
        information.putString("areaCode", areaCode);
        information.putString("detailedAddress", addressDescriptionView.getText().toString());
        information.putString("phone", phone);
        information.putString("restaurantName", restaurantNameView.getText().toString());
        information.putString("itemSubtotal", orderAmountView.getText().toString());
        information.putString("totalPrice", orderTotalView.getText().toString());
        information.putString("totalDiscount", orderDiscountView.getText().toString());
        information.putString("baseShippingCost", orderDeliveryView.getText().toString());
        // The key repeats the request parameter name for the note, so the next screen can read it
        // under the same name the server uses.
        information.putString("fields[orderExtraNote]", noteEdit.getText().toString());
        information.putString("orderId", orderId);
        information.putString("latitude",latitude+"");
        information.putString("longitude",longitude+"");
        Intent summaryIntent = new Intent(this, fromVerify ? VerificationActivity.class : SummaryActivity.class);
        summaryIntent.putExtra("information", information);
        startActivity(summaryIntent);
        finish();
    }

    /**
     * Request code 1 is handled in onActivityResult, which fills the address views and then prices
     * the cart for the current order mode.
     */
    private void openAddressPicker() {
        Intent addressIntent = new Intent(this, AddressesActivity.class);
        addressIntent.putExtra("type", false);
        startActivityForResult(addressIntent, 1);
    }

    /**
     * Leaves checkout for the restaurant details screen, forwarding the same "username" extra this
     * activity received.
     */
    private void openDetails() {
        Intent detailsIntent = new Intent(this, DetailsActivity.class);
        detailsIntent.putExtra("username", getIntent().getStringExtra("username"));
        startActivity(detailsIntent);
        finish();
    }
    /**
     * Request code 2 returns the chosen execution type and time to onActivityResult. The current
     * choice and the restaurant status go along so the picker can start from them.
     */
    private void openExecuteTimeScreen(){
        Intent timeIntent = new Intent(this, TimeToExecuteOrderActivity.class);
        timeIntent.putExtra("executed_time",executionType);
        timeIntent.putExtra("restaurantStatus",restaurantStatus);
        timeIntent.putExtra("selectedFeatureDateTime", scheduleTextView.getText().toString());
        startActivityForResult(timeIntent, 2);
    }

    /**
     * Returns to the "no address" state: the address card is hidden and the add view again reads
     * as a prompt, so coupon, credit and submit ask for an address again.
     */
    private void clearAddress() {
        shippingAddressId = "";
        addressLayout.setVisibility(View.GONE);
        addressAddView.setText(getString(R.string.checkout_address_select));
    }

    /**
     * Each of these setters passes the raw price string through MainFunctions.formatPrice and the
     * currency format resource, so callers can hand over server strings unchanged.
     */
    private void setItemSubtotal(String price) {
        orderAmountView.setText(String.format(getResources().getString(R.string.currency), MainFunctions.formatPrice(price)));
    }

    private void setShippingCost(String price) {
        orderDeliveryView.setText(String.format(getResources().getString(R.string.currency), MainFunctions.formatPrice(price)));
    }
    private void showDiscount(String price) {
        // The server can send the discount as a negative value; the sign is stripped and a
        // separate minus view is shown instead, so "-500" appears as the minus view followed by
        // 500.
        price = price.replace("-", "");
        orderDiscountMinusView.setVisibility(View.VISIBLE);
        orderDiscountView.setText(String.format(getResources().getString(R.string.currency), MainFunctions.formatPrice(price)));
    }
    /**
     * Unlike showDiscount, this neither strips a sign nor shows the minus view, so the value is
     * displayed as given.
     */
    private void setDiscount(String price) {
        orderDiscountView.setText(String.format(getResources().getString(R.string.currency), MainFunctions.formatPrice(price)));
    }
    /**
     * Cash is the default method (onCreate sets "2") and the fallback whenever the balance does
     * not cover totalPrice.
     */
    private void selectCodPayment() {
        codImage.setBackgroundResource(R.drawable.bg_oval_green);
        creditImage.setBackgroundResource(R.drawable.bg_oval_gray);
        paymentMethodId = "2";
    }
    private void setTotalPrice(String price) {
        orderTotalView.setText(String.format(getResources().getString(R.string.currency), MainFunctions.formatPrice(price)));
    }

    /**
     * Rebuilds the shared dialog as an indeterminate progress dialog titled "wait", with titleId
     * as its content. Response handlers dismiss it only when isShowing is true.
     */
    private void showWaitDialog(int titleId) {
        loadingDialog.createBuilder();
        loadingDialog.setTitle(getResources().getString(R.string.wait));
        loadingDialog.setContent(getResources().getString(titleId));
        loadingDialog.setProgress();
        loadingDialog.show();
    }

    /**
     * Fills the header from intent extras, but computes the total from
     * CartFunctions.getCartTotal(false) rather than from an extra. It then sets up the product
     * list and attaches the click listeners that drive every later flow.
     */
    private void bindOrderDetails() {
        Bundle extras = getIntent().getExtras();
        restaurantNameView.setText(extras.getString("restaurant"));
        setItemSubtotal(extras.getString("itemSubtotal"));
        setShippingCost(extras.getString("baseShippingCost"));
        setDiscount(extras.getString("totalDiscount"));
        setTotalPrice("" + CartFunctions.getCartTotal(false));
        // Baseline for addItemsToCart: if the server's itemSubtotal differs, say 3000 here against
        // 3500 returned, the cart is rebuilt from the server's line items and the user is told the
        // restaurant changed.
        lastItemSubtotal = CartFunctions.getCartTotal(false);

        productsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Nested scrolling is off so the list scrolls together with the outer NestedScrollView
        // instead of inside it.
        productsRecycler.setNestedScrollingEnabled(false);
        productsAdapter = new OrderProductsAdapter(this, products);
        productsRecycler.setAdapter(productsAdapter);
        addressAddView.setOnClickListener(this);
        codPaymentLayout.setOnClickListener(this);
        creditPaymentLayout.setOnClickListener(this);
        couponSubmitView.setOnClickListener(this);
        submitLayout.setOnClickListener(this);
        // The schedule row opens the execution-time screen directly, without the notice that
        // showScheduleDialog shows.
        findViewById(R.id.relSchOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openExecuteTimeScreen();
            }
        });
    }


    /**
     * Asks for a numeric amount. A non-empty input goes to sendAddCreditRequest; an empty one only
     * shows a message and sends nothing.
     */
    private void showAddCreditDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.add_credit)
                .content(R.string.add_credit_value)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .positiveText(R.string.send_dialog)
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {

                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        materialDialog.dismiss();
                    }
                })
                .input(R.string.input_hint, R.string.input_dialog, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (input.toString().length() > 0) {
                            sendAddCreditRequest("" + input);
                            dialog.dismiss();
                        } else {
                            MainFunctions.showMessage(CheckoutActivity.this, getString(R.string.balance_required_dialog));
                        }
                    }
                })
                .show();
    }

    /**
     * Posts the entered amount under Constants.balanceKey to "credit/sendAddCreditRequest" and
     * reports the result through the shared loadingDialog. The request is a top-up request only:
     * userBalance is not changed here and is refreshed only by later cart responses.
     */
    private void sendAddCreditRequest(final String balance) {
        FetchData addCreditRequest = new FetchData(this, true, "credit/sendAddCreditRequest") {
            @Override
            public void onError(VolleyError error) {
                loadingDialog.setTitle(getResources().getString(R.string.error));
                loadingDialog.setContent(getResources().getString(R.string.error_connection));
                loadingDialog.setPositiveText(getResources().getString(R.string.ok));
                // Any exception thrown while showing the error dialog is swallowed, so a failure
                // here leaves no message on screen.
                try {
                    loadingDialog.show();
                } catch (Exception e) {

                }
            }

            @Override
            public void onResponse(JSONObject jsonObject, boolean success) {
                try {
                    if (success) {
                        loadingDialog.setTitle(getResources().getString(R.string.main_dialog_add_credit_title));
                        loadingDialog.setContent(getResources().getString(R.string.main_dialog_add_credit_content));
                        loadingDialog.setPositiveButton(new DialogOnClickListener.DialogOnPositiveClickListener() {
                            @Override
                            public void onPositiveClick() {
                                loadingDialog.dismiss();
                            }
                        }, getResources().getString(R.string.ok));
                        loadingDialog.show();
                    } else {
                        loadingDialog.setTitle(getResources().getString(R.string.error));
                        loadingDialog.setPositiveText(getResources().getString(R.string.ok));
                        // On refusal the server's "message" is shown. If the key is absent,
                        // getString throws, the catch below prints the trace and no dialog
                        // appears.
                        loadingDialog.setContent(jsonObject.getString("message"));
                        loadingDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public HashMap<String, String> createParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(Constants.balanceKey, balance);
                return params;
            }
        };
        addCreditRequest.execute();
    }

    /**
     * Runs after a successful address pricing when creditPending is set or balance is already
     * chosen. For example, totalPrice 4000 with userBalance 5000 selects balance payment; 6000
     * against 5000 falls back to cash and shows a fixed message.
     */
    private void checkCreditBalance() {
        creditPending = false;
        if (totalPrice <= userBalance) {
            selectCreditPayment();
        } else {
            selectCodPayment();
            MainFunctions.showMessage(CheckoutActivity.this, "رصيدك غير كافي الرجاء تعبئة رصيدك أول");
        }
    }

    /**
     * Rebuilds the local cart from the server's line items. The stored "restaurantJson" is
     * cleared, the restaurant JSON for this username is loaded and wrapped under "restaurant", and
     * CartFunctions receives this activity as its CartListener so onCartLoaded can show the new
     * products.
     */
    private void submitCartUpdate(JSONArray lineItems){
        Constants.preferencesEditor.putString("restaurantJson", "");
        Constants.preferencesEditor.commit();
        JSONObject restaurantJsonObject = MainFunctions.getRestaurantJson(this, getIntent().getStringExtra("username"));
        JSONObject finalRestaurantJsonObject = new JSONObject();
        try {
            // Parsing the toString output builds a separate JSONObject, so later changes to the
            // wrapper leave restaurantJsonObject as it was.
            finalRestaurantJsonObject.put("restaurant", new JSONObject(restaurantJsonObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CartFunctions cartFunctions = new CartFunctions(this, this);
        cartFunctions.addItemsToCart(finalRestaurantJsonObject.toString(), lineItems);

    }
    /**
     * Builds the item part of the SMS text, one group per distinct bundleId in order of first
     * appearance, using the qty of the first bundle item seen with that id. Two items with
     * bundleId A (ids 11 and 12, qty 2) and one with bundleId B (id 20, qty 1) give "11 12-2 20-1
     * ".
     */
    private String buildBundlesText(JSONArray lineItems){
        ArrayList bundleIds=new ArrayList();
        String text="";

        for(int i=0;i<lineItems.length();i++){
            try{
                JSONArray bundle_items = (JSONArray) ((JSONObject)lineItems.get(i)).get("bundle_items");
                for(int j=0;j<bundle_items.length();j++){
                    JSONObject jsonObject=(JSONObject)bundle_items.get(j);
                    String bundleId=jsonObject.getJSONObject("options").getString("bundleId");
                    String qty=jsonObject.getString("qty");
                    // The seen-list makes a bundle that spans several bundle items or line items
                    // produce a single group instead of one group per item.
                    if (!bundleIds.contains(bundleId)){
                        bundleIds.add(bundleId);
                        text += buildBundleItemIds(lineItems,qty,bundleId);
                    }

                }
            }catch(Exception e){

            }
        }
        return text;
    }
    /**
     * Scans every line item again and joins, with spaces, the ids of all bundle items whose
     * bundleId matches. It then appends "-" and the given qty plus a trailing space, so ids 11 and
     * 12 with qty "2" give "11 12-2 ".
     */
    private String buildBundleItemIds(JSONArray lineItems,String qty,String bundleId){
        String text="";
        for(int i=0;i<lineItems.length();i++){
            try{
                JSONArray bundle_items = (JSONArray) ((JSONObject)lineItems.get(i)).get("bundle_items");
                for(int j=0;j<bundle_items.length();j++){
                    JSONObject jsonObject=(JSONObject)bundle_items.get(j);
                    JSONObject options=jsonObject.getJSONObject("options");
                    String id=jsonObject.getString("id");
                    jsonObject.getString("qty");
                    if(bundleId.equals(options.getString("bundleId"))){
                        if(text.equals("")){
                            text=id;
                        }else{
                            text+=" "+id;
                        }
                    }

                }
            }catch(Exception e){

            }
        }
        // The trailing space separates groups when buildBundlesText concatenates them; a bundleId
        // with no match still yields "-qty ".
        return text+"-"+qty+" ";
    }
    /**
     * Tells the user the restaurant's prices or items changed. The positive button opens the
     * details screen, which finishes checkout; the negative one only closes the dialog and keeps
     * the rebuilt cart.
     */
    private void showRestaurantUpdatedDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.main_dialog_exit_alert)
                .content(getString(R.string.resturant_updated_clear_cart))
                .positiveText(R.string.cart_minimum_open_restaurant)
                .negativeText(getResources().getString(R.string.ok))
                .typeface("29LT-Kaff-Medium.OTF", "29LT-Kaff-Light.OTF")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        openDetails();
                        materialDialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        materialDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Uses its own Dialog instance rather than loadingDialog; its OK button opens the
     * execution-time screen, and its cancel button leaves the order unsent.
     */
    private void showScheduleDialog() {
        Dialog dialog = new Dialog(this);
        dialog.createBuilder();
        dialog.setTitle(getResources().getString(R.string.notify));
        dialog.setContent(getString(R.string.dialog_choose_time_to_excute_order));
        dialog.setPositiveButton(new DialogOnClickListener.DialogOnPositiveClickListener() {
            @Override
            public void onPositiveClick() {
                openExecuteTimeScreen();
            }
        }, getResources().getString(R.string.ok));
        dialog.setNegativeText(getResources().getString(R.string.cancel));
        dialog.show();
    }
    /**
     * SMS-mode submit. It needs an address and then hands over to sendOrderBySms; no server
     * request is made on this path.
     */
    private void submitOrder() {
        if (shippingAddressId.length() == 0) {
            loadingDialog.createBuilder();
            loadingDialog.setTitle(getResources().getString(R.string.notify));
            loadingDialog.setContent(String.format(getResources().getString(R.string.checkout_address_warning), MainFunctions.getEmoji(129300)));
            loadingDialog.setPositiveButton(new DialogOnClickListener.DialogOnPositiveClickListener() {
                @Override
                public void onPositiveClick() {
                    openAddressPicker();
                    loadingDialog.dismiss();
                }
            }, getResources().getString(R.string.checkout_address_select));
            loadingDialog.show();
        } else {
            sendOrderBySms();
        }

    }

    /**
     * Net-mode submit. It needs both an address and a stored cart_number, which only a successful
     * addItemsToCart response writes after onCreate has cleared it. Without either, the user is
     * sent to the address picker.
     */
    private void submitWithVerification() {
        String cartNumber = Constants.sharedPreferences.getString("cart_number", "");
        if (shippingAddressId.length() == 0 || cartNumber.equals("")) {
            loadingDialog.createBuilder();
            loadingDialog.setTitle(getResources().getString(R.string.notify));
            loadingDialog.setContent(String.format(getResources().getString(R.string.checkout_address_warning), MainFunctions.getEmoji(129300)));
            loadingDialog.setPositiveButton(new DialogOnClickListener.DialogOnPositiveClickListener() {
                @Override
                public void onPositiveClick() {
                    openAddressPicker();
                    loadingDialog.dismiss();
                }
            }, getResources().getString(R.string.checkout_address_select));
            loadingDialog.show();
        } else if (!couponEditText.getText().toString().isEmpty()) {
            loadingDialog.createBuilder();
            loadingDialog.setTitle(getResources().getString(R.string.notify));
            loadingDialog.setContent(getString(R.string.checkout_cupon_warning));
            loadingDialog.setPositiveButton(new DialogOnClickListener.DialogOnPositiveClickListener() {
                @Override
                public void onPositiveClick() {
                    loadingDialog.dismiss();
                }
            }, getResources().getString(R.string.ok));
            loadingDialog.show();
        } else {
            // The click listener is removed to stop a second submit while the request runs. It is
            // restored when the request fails or the server refuses it.
            submitLayout.setOnClickListener(null);
            submitProgress.setVisibility(View.VISIBLE);
            submitTextView.setVisibility(View.INVISIBLE);
            // The path is passed as a format string; requestCheckoutUpdate inserts the cart number
            // and also uses the same text to choose its response and parameter handling.
            requestCheckoutUpdate("order/sendVerificationCodeToCustomer?cart_number=%s");
        }
    }
    /**
     * Filled by loadRestaurantStatus; "open_soon" and "close" force a time choice before submit,
     * and any other value, including "", lets submit go straight on.
     */
    String restaurantStatus="";
    /**
     * 1 means order now and 2 means scheduled; only 2 adds the execution date to the request and
     * the time stamp to the SMS text.
     */
    int executionType = 1;
    /**
     * Empty until a scheduled time returns from the time screen. sendOrderBySms takes characters
     * 2–3, 5–6 and 8–9, which in a yyyy-MM-dd layout are the two-digit year, month and day.
     */
    private String executeDateTime = "";
    /**
     * Any failure while loading or parsing the restaurant leaves restaurantStatus at "", so submit
     * skips the scheduling prompt.
     */
    private void loadRestaurantStatus() {
        JSONObject restaurantJson = null;
        try {
            restaurantJson = MainFunctions.getRestaurantJson(this, getIntent().getStringExtra("username"));
            RestaurantModel restaurant = new RestaurantModel(restaurantJson);
            restaurantStatus=restaurant.getCurrent_status();
        }catch (Exception e){

        }

    }

    /**
     * Sends one cart request and uses url both as the path template and as the selector for
     * parameters and response handling. Paths containing couponCode or the note key are sent to
     * multiAddToCart, setCartShippingAddress is sent to getShippingPrice, and any other url is
     * used as given. In this class it is reached from submitWithVerification with the verification
     * path.
     */
    private void requestCheckoutUpdate(final String url) {
        // A stored cart_number of "0" is treated like an empty one, so "0" becomes "" while a
        // value such as "A12" passes unchanged into the %s slot.
        final String cartNumber = Constants.sharedPreferences.getString("cart_number", "").compareTo("0") != 0 ? Constants.sharedPreferences.getString("cart_number", "") : "";
        String checkoutPath="";
        if(url.contains("couponCode")||url.contains("fields[orderExtraNote]")){
           checkoutPath="cart/multiAddToCart?cart_number=%s";
        }else{
            checkoutPath=url;
        }
        if(url.contains("setCartShippingAddress")){
            checkoutPath="cart/getShippingPrice";
        }
        // String.format ignores cartNumber when the chosen path has no %s, as with
        // "cart/getShippingPrice".
        FetchData request = new FetchData(this, true, String.format(checkoutPath, cartNumber)) {
            @Override
            public void onError(VolleyError error) {
                submitProgress.setVisibility(View.GONE);
                submitTextView.setVisibility(View.VISIBLE);
                submitLayout.setOnClickListener(CheckoutActivity.this);
                if (error instanceof NetworkError) {
                    MainFunctions.showMessage(CheckoutActivity.this, getString(R.string.internet_title));
                } else if (error instanceof ServerError) {
                    MainFunctions.showMessage(CheckoutActivity.this, getString(R.string.internet_title));
                } else if (error instanceof AuthFailureError) {
                    MainFunctions.showMessage(CheckoutActivity.this, getString(R.string.internet_title));
                } else if (error instanceof NoConnectionError) {
                    MainFunctions.showMessage(CheckoutActivity.this, getString(R.string.internet_title));
                } else if (error instanceof TimeoutError) {
                    MainFunctions.showMessage(CheckoutActivity.this, getString(R.string.internet_title));
                } else if (url.contains("fields[orderExtraNote]")) {
                    MainFunctions.showMessage(CheckoutActivity.this, getString(R.string.checkout_note_error));
                }else if (url.contains("order/sendVerificationCodeToCustomer?cart_number=%s")) {
                    MainFunctions.showMessage(CheckoutActivity.this, getString(R.string.checkout_error));
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(JSONObject jsonObject, boolean success) {
                submitProgress.setVisibility(View.GONE);
                submitTextView.setVisibility(View.VISIBLE);
                try {
                    if (success) {
                        // "Order Completed" means the server placed the order without a code step,
                        // so the summary opens right away.
                        if(jsonObject.has("code")) {
                            if (jsonObject.getString("code").compareTo("Order Completed") == 0) {
                                openSummary(false);
                            }
                        }
                        // Any cart in the response replaces the stored cart_number, which later
                        // requests and submitWithVerification read.
                        if(jsonObject.has("cart")){
                            JSONObject  cart= jsonObject.getJSONObject("cart");
                            Constants.preferencesEditor.putString("cart_number", cart.getString("cart_number"));
                            Constants.preferencesEditor.commit();
                        }
                        if(url.contains("cart/multiAddToCart?cart_number=%s")){

                        }else if (url.contains("couponCode")) {
                            JSONObject calc=jsonObject.getJSONObject("cart");
                            setShippingCost(calc.getString("baseShippingCost"));
                            setDiscount(calc.getString("totalDiscount"));
                            setItemSubtotal(calc.getString("itemSubtotal"));
                            setTotalPrice(calc.getString("totalPrice"));
                            MainFunctions.showMessage(CheckoutActivity.this, getResources().getString(R.string.checkout_coupon_added));
                        } else if (url.contains("fields[orderExtraNote]")) {
                            // After the note is stored, the chain continues with the verification
                            // request, so one tap can trigger two requests in sequence.
                            requestCheckoutUpdate("order/sendVerificationCodeToCustomer?cart_number=%s");
                        }  else if (url.contains("order/sendVerificationCodeToCustomer?cart_number=%s")) {
                            // The server has sent the customer a code, which VerificationActivity
                            // asks for, unless it answered "Order Completed" (summary opened above).
                            if (!jsonObject.optString("code").equals("Order Completed"))
                                openSummary(true);
                            logCreateOrderEvent();
                        }
                        else if (url.contains("setCartShippingAddress")) {
                            // Reprices the stored cart with the returned shipping price:
                            // itemSubtotal 3000 and price 500 give totalPrice 3500. The result is
                            // written back to "cart_array" and to totalPrice for the balance
                            // check.
                            String price=jsonObject.getString("price");
                            userBalance=Integer.parseInt(jsonObject.getString("current_balance"));
                            JSONObject previoiusCart=new JSONObject(Constants.sharedPreferences.getString("cart_array", ""));
                            currentBalanceView.setText("الدفع من رصيدي : (" + userBalance + ")");
                            JSONObject cart= previoiusCart.getJSONObject("cart");
                            cart.put("baseShippingCost",price);
                            cart.put("totalPrice",Integer.parseInt(cart.getString("itemSubtotal"))+Integer.parseInt(price));
                            setShippingCost(price);
                            totalPrice= Integer.parseInt(cart.getString("totalPrice"));
                            setItemSubtotal(cart.getString("itemSubtotal"));
                            setTotalPrice(cart.getString("totalPrice"));

                            previoiusCart.put("cart",cart);
                            Constants.preferencesEditor.putString("cart_array", previoiusCart.toString());
                            Constants.preferencesEditor.commit();
                            addressDivider.setVisibility(View.VISIBLE);
                        }

                    } else {
                        submitProgress.setVisibility(View.GONE);
                        submitTextView.setVisibility(View.VISIBLE);
                        submitLayout.setOnClickListener(CheckoutActivity.this);
                        if(jsonObject.has("message"))
                            MainFunctions.showMessage(CheckoutActivity.this, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Scrolls to the bottom before closing the dialog, so the updated totals and the
                // submit button are in view.
                if (loadingDialog.isShowing()) {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                    loadingDialog.dismiss();
                }
            }

            @Override
            public HashMap<String, String> createParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                if(url.contains("fields[orderExtraNote]")){
                    try {
                        JSONObject previoiusCart=new JSONObject(Constants.sharedPreferences.getString("cart_array", ""));
                        JSONObject cart= previoiusCart.getJSONObject("cart");
                        JSONArray lineItems=cart.getJSONArray("lineItems");
                        JSONObject restaurant=cart.getJSONObject("restaurant");
                        int index=0;
                        for (int i=0;i<lineItems.length();i++){
                            JSONObject jsonObject=(JSONObject)lineItems.get(i);
                            JSONArray bundle_items = (JSONArray) jsonObject.get("bundle_items");
                            for(int j=0;j<bundle_items.length();j++){
                                JSONObject bundle_item=(JSONObject)bundle_items.get(j);
                                JSONObject options=bundle_item.getJSONObject("options");
                                // Bundle items are flattened with one running index across all
                                // line items, so line items with 2 and 1 bundle items produce
                                // indices 0, 1 and 2. The "[note]" slot carries the restaurant id.
                                params.put("items["+index+"][productId]",jsonObject.getString("productId"));
                                params.put("items["+index+"][options][bundleId]",options.getString("bundleId"));
                                params.put("items["+index+"][options][bundleName]",options.getString("bundleName"));
                                params.put("items["+index+"][note]",restaurant.getString("id"));
                                params.put("items["+index+"][purchasableId]",bundle_item.getString("id"));
                                params.put("items["+index+"][qty]",bundle_item.getString("qty"));
                                index++;
                            }
                        }
                        if (noteEdit.getText().toString().length() > 0) {
                            params.put("fields[orderExtraNote]", noteEdit.getText().toString());
                        }
                        params.put("restaurantId",restaurant.getString("id"));
                        params.put("shippingAddressId", shippingAddressId);
                        params.put("paymentMethodId", paymentMethodId);
                    }catch (Exception e){

                    }

                }else if(url.contains("setCartShippingAddress")){
                    params.put("shippingAddressId", shippingAddressId);
                    params.put("paymentMethodId", paymentMethodId);
                    // get(0) throws if products is empty, which would end parameter building for
                    // this request.
                    params.put("restaurantId", products.get(0).getRestaurantID());
                }else if (url.contains("sendVerification")) {
                    if (params.get("shippingAddressId") == null)
                        params.put("shippingAddressId", shippingAddressId);
                    if (params.get("paymentMethodId") == null)
                        params.put("paymentMethodId", paymentMethodId);
                }

                if (noteEdit.getText().toString().length() > 0) {
                    params.put("fields[orderExtraNote]", noteEdit.getText().toString());
                }
                if(executionType==2){
                    params.put("fields[executeOrderOn][date]",executeDateTime);
                }
                return params;
            }
        };
        request.execute();
    }
    /**
     * Prices the stored cart on the server after an address is picked in net mode. The whole
     * "cart_array" cart is posted to multiAddToCart with address and payment. The response updates
     * totals, balance, orderId and cart_number, detects server-side item changes through
     * itemSubtotal and, when needed, re-runs the balance check. The url argument is only consulted
     * in onError.
     */
    private void addItemsToCart(final String url) {
        final String cartNumber = Constants.sharedPreferences.getString("cart_number", "").compareTo("0") != 0 ? Constants.sharedPreferences.getString("cart_number", "") : "";
        final String checkoutPath="cart/multiAddToCart?cart_number=%s";
        FetchData request = new FetchData(this, true, String.format(checkoutPath, cartNumber)) {
            @Override
            public void onError(VolleyError error) {
                // A failed pricing drops the chosen address, so the user must pick it again before
                // submitting.
                shippingAddressId = "";
                addressLayout.setVisibility(View.GONE);
                addressAddView.setText(getString(R.string.checkout_address_select));
                if (error instanceof NetworkError) {
                    MainFunctions.showMessage(CheckoutActivity.this, getString(R.string.internet_title));
                } else if (error instanceof ServerError) {
                    MainFunctions.showMessage(CheckoutActivity.this, getString(R.string.internet_title));
                } else if (error instanceof AuthFailureError) {
                    MainFunctions.showMessage(CheckoutActivity.this, getString(R.string.internet_title));
                } else if (error instanceof NoConnectionError) {
                    MainFunctions.showMessage(CheckoutActivity.this, getString(R.string.internet_title));
                } else if (error instanceof TimeoutError) {
                    MainFunctions.showMessage(CheckoutActivity.this, getString(R.string.internet_title));
                }else if (url.contains("cart/setCartShippingAddress?cart_number=%s")) {
                    shippingAddressId = "";
                    addressLayout.setVisibility(View.GONE);
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(JSONObject jsonObject, boolean success) {
                boolean restaurantUpdated=false;
                try {
                    if (success) {
                        JSONObject  cart= jsonObject.getJSONObject("cart");
                        int itemSubtotal= cart.getInt("itemSubtotal");
                        // A different subtotal means the server's items differ from the local
                        // cart; the local cart is rebuilt from the server's lineItems and the
                        // dialog is shown once this response is handled.
                        if (lastItemSubtotal!=itemSubtotal){
                            JSONArray lineItems=cart.getJSONArray("lineItems");
                            submitCartUpdate(lineItems);
                            restaurantUpdated=true;
                        }
                        String price=cart.getString("baseShippingCost");
                        orderId = cart.getString("id");
                        userBalance=Integer.parseInt(cart.getString("current_balance"));
                        // The server cart is put into this parsed copy only to read cart_number
                        // back below; "cart_array" itself is not rewritten in this handler.
                        JSONObject previoiusCart=new JSONObject(Constants.sharedPreferences.getString("cart_array", ""));
                        currentBalanceView.setText("الدفع من رصيدي : (" + userBalance + ")");

                        setShippingCost(price);
                        // totalPrice now holds the server total, which checkCreditBalance and the
                        // credit tap compare with userBalance.
                        totalPrice= Integer.parseInt(cart.getString("totalPrice"));
                        setItemSubtotal(cart.getString("itemSubtotal"));
                        setTotalPrice(cart.getString("totalPrice"));
                        showDiscount(cart.getString("totalDiscount"));

                        previoiusCart.put("cart",cart);
                        Constants.preferencesEditor.putString("cart_number", previoiusCart.getJSONObject("cart").getString("cart_number"));
                        Constants.preferencesEditor.commit();
                        addressDivider.setVisibility(View.VISIBLE);
                        // Runs the balance check if the user asked for balance payment before an
                        // address existed, or already has it selected, because the price and
                        // balance just changed.
                        if(creditPending||paymentMethodId.equals("5"))
                            checkCreditBalance();
                    } else {
                            // A refused pricing shows the server message, unlocks submit and drops
                            // the address, much like a network failure.
                            if(jsonObject.has("message"))
                                MainFunctions.showMessage(CheckoutActivity.this, jsonObject.getString("message"));
                        submitProgress.setVisibility(View.GONE);
                        submitTextView.setVisibility(View.VISIBLE);
                        submitLayout.setOnClickListener(CheckoutActivity.this);
                        shippingAddressId = "";
                        addressLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (loadingDialog.isShowing()) {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                    loadingDialog.dismiss();
                }
                // Shown only after the loading dialog is gone. The baseline is then updated so the
                // same difference does not trigger the dialog again.
                if(restaurantUpdated){
                    showRestaurantUpdatedDialog();
                    lastItemSubtotal=CartFunctions.getCartTotal(false);

                }
            }

            @Override
            public HashMap<String, String> createParams() {

                // LinkedHashMap keeps the fields in insertion order; putting an existing key again
                // changes only its value, not its position.
                HashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("shippingAddressId", shippingAddressId);
                if (noteEdit.getText().toString().length() > 0) {
                    params.put("fields[orderExtraNote]", noteEdit.getText().toString());
                }
                try {
                    JSONObject previoiusCart=new JSONObject(Constants.sharedPreferences.getString("cart_array", ""));
                    JSONObject cart= previoiusCart.getJSONObject("cart");
                    JSONArray lineItems=cart.getJSONArray("lineItems");
                    // Also stores the line items in the lineItems field, so the stored cart's
                    // items stay available after this request.
                    CheckoutActivity.this.lineItems=cart.getJSONArray("lineItems");
                    JSONObject restaurant=cart.getJSONObject("restaurant");
                    int index=0;
                    for (int i=0;i<lineItems.length();i++){
                        JSONObject jsonObject=(JSONObject)lineItems.get(i);
                        JSONArray bundle_items = (JSONArray) jsonObject.get("bundle_items");
                        for(int j=0;j<bundle_items.length();j++){
                            JSONObject bundle_item=(JSONObject)bundle_items.get(j);
                            JSONObject options=bundle_item.getJSONObject("options");
                            params.put("items["+index+"][productId]",jsonObject.getString("productId"));
                            params.put("items["+index+"][options][bundleId]",options.getString("bundleId"));
                            params.put("items["+index+"][options][bundleName]",options.getString("bundleName"));
                            params.put("items["+index+"][note]",restaurant.getString("id"));
                            params.put("items["+index+"][purchasableId]",bundle_item.getString("id"));
                            params.put("items["+index+"][qty]",bundle_item.getString("qty"));
                            index++;
                        }
                    }
                    if (noteEdit.getText().toString().length() > 0) {
                        params.put("fields[orderExtraNote]", noteEdit.getText().toString());
                    }
                    params.put("restaurantId",restaurant.getString("id"));
                    params.put("shippingAddressId", shippingAddressId);
                    params.put("paymentMethodId", paymentMethodId);
                }catch (Exception e){

                }


                // These puts run whether or not the stored cart parsed, so address, payment and
                // the first product's restaurant id are always sent; the restaurantId from
                // products replaces the one from the stored cart.
                params.put("shippingAddressId", shippingAddressId);
                params.put("paymentMethodId", paymentMethodId);
                params.put("restaurantId", products.get(0).getRestaurantID());

                if (params.get("shippingAddressId") == null)
                    params.put("shippingAddressId", shippingAddressId);
                if (params.get("paymentMethodId") == null)
                    params.put("paymentMethodId", paymentMethodId);


                return params;
            }
        };
        request.execute();
    }
    /**
     * Applies the typed coupon through multiAddToCart, because the caller passes the note key as
     * url. It sends coupon code, note, restaurant, address and payment but no items. On success it
     * updates the displayed totals and totalPrice; in every outcome it empties the coupon field.
     */
    private void applyCoupon(final String url) {
        final String cartNumber = Constants.sharedPreferences.getString("cart_number", "").compareTo("0") != 0 ? Constants.sharedPreferences.getString("cart_number", "") : "";
        String checkoutPath="";
        if(url.contains("couponCode")||url.contains("fields[orderExtraNote]")){
            checkoutPath="cart/multiAddToCart?cart_number=%s";
        }else{
            checkoutPath=url;
        }
        if(url.contains("setCartShippingAddress")){
            checkoutPath="cart/getShippingPrice";
        }
        FetchData request = new FetchData(this, true, String.format(checkoutPath, cartNumber)) {
            @Override
            public void onError(VolleyError error) {
                if (error instanceof NetworkError) {
                    MainFunctions.showMessage(CheckoutActivity.this, getString(R.string.internet_title));
                } else if (error instanceof ServerError) {
                    MainFunctions.showMessage(CheckoutActivity.this, getString(R.string.internet_title));
                } else if (error instanceof AuthFailureError) {
                    MainFunctions.showMessage(CheckoutActivity.this, getString(R.string.internet_title));
                } else if (error instanceof NoConnectionError) {
                    MainFunctions.showMessage(CheckoutActivity.this, getString(R.string.internet_title));
                } else if (error instanceof TimeoutError) {
                    MainFunctions.showMessage(CheckoutActivity.this, getString(R.string.internet_title));
                }
                // Emptying the field on failure also lets submitWithVerification go ahead without
                // a coupon.
                couponEditText.setText("");

                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(JSONObject jsonObject, boolean success) {
                // The field is cleared and the dialog closed before parsing, so a malformed
                // response still leaves the screen usable.
                couponEditText.setText("");
                loadingDialog.dismiss();
                try {
                    if (success) {
                        JSONObject calc=jsonObject.getJSONObject("cart");
                        setShippingCost(calc.getString("baseShippingCost"));
                        setDiscount(calc.getString("totalDiscount"));
                        setItemSubtotal(calc.getString("itemSubtotal"));
                        setTotalPrice(calc.getString("totalPrice"));
                        // The balance check compares against the discounted total.
                        totalPrice = Integer.parseInt(calc.getString("totalPrice"));

                        // The server may return a new cart number after the coupon is applied, and
                        // the verification request must use it.
                        Constants.preferencesEditor.putString("cart_number", jsonObject.getJSONObject("cart").getString("cart_number"));
                        Constants.preferencesEditor.commit();
                        MainFunctions.showMessage(CheckoutActivity.this, getString(R.string.checkout_coupon_added));
                    } else {
                        couponEditText.setText("");
                        if(jsonObject.has("message"))
                            MainFunctions.showMessage(CheckoutActivity.this, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public HashMap<String, String> createParams() {
                // Any failure reading the stored cart skips the try block, and the request then
                // goes out with none of these fields.
                HashMap<String, String> params = new LinkedHashMap<String, String>();
                try {
                    JSONObject previoiusCart=new JSONObject(Constants.sharedPreferences.getString("cart_array", ""));
                    JSONObject cart= previoiusCart.getJSONObject("cart");
                    cart.getJSONArray("lineItems");
                    JSONObject restaurant=cart.getJSONObject("restaurant");
                    if (noteEdit.getText().toString().length() > 0) {
                        params.put("fields[orderExtraNote]", noteEdit.getText().toString());
                    }
                    if (couponEditText.getText().toString().length() > 0) {
                        params.put("couponCode", couponEditText.getText().toString());
                    }
                    params.put("restaurantId",restaurant.getString("id"));
                    params.put("shippingAddressId", shippingAddressId);
                    params.put("paymentMethodId", paymentMethodId);
                    if (noteEdit.getText().toString().length() > 0) {
                        params.put("fields[orderExtraNote]", noteEdit.getText().toString());
                    }
                }catch (Exception e){

                }


                if(url.contains("sendVerification")){
                    if (params.get("shippingAddressId")==null)
                        params.put("shippingAddressId", shippingAddressId);
                    if (params.get("paymentMethodId")==null)
                        params.put("paymentMethodId", paymentMethodId);
                }


                return params;
            }
        };
        request.execute();
    }
    /**
     * Reads the street from the stored "restaurantJson". An empty or unparsable stored value
     * yields an empty street, which fetchDeliveryFee then passes on to the delivery cost lookup.
     */
    private String getRestaurantStreet() {
        String street = "";
        try {
            JSONObject restaurantJson = new JSONObject(Constants.sharedPreferences.getString("restaurantJson", ""));
            street = restaurantJson.getJSONObject("restaurant").getString("street");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return street;
    }
    /**
     * Logs a "create_order" analytics event with the first product's restaurant name and the
     * displayed restaurant name, and puts today's yyyy-MM-dd date under "lastExitFromApp". That
     * value is written only when a later commit or apply runs on the shared editor. Any exception
     * is swallowed so logging never blocks the flow.
     */
    private void logCreateOrderEvent() {
        try {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(CheckoutActivity.this);
            Bundle bundle = new Bundle();
            bundle.putString("userName", products.get(0).getRestaurantName());
            bundle.putString("resturanmtName", restaurantNameView.getText().toString());
            analytics.logEvent("create_order", bundle);
            Date now = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String formattedDate = df.format(now);
            Constants.preferencesEditor.putString("lastExitFromApp", formattedDate);
        } catch (Exception e) {

        }
    }

    /**
     * SMS-mode pricing done on the device. MainFunctions.getDeliveryCost maps the area code and
     * restaurant street to a cost, where 0 means this address is not served and the address is
     * cleared. Otherwise the total becomes delivery plus the local cart total, for example 500 +
     * 3000 = 3500, and the stored line items are loaded for the SMS text.
     */
    private void fetchDeliveryFee(){
        String restaurantStreet = getRestaurantStreet();
        int deliveryCost= MainFunctions.getDeliveryCost(this,deliveryArea,restaurantStreet);
        if(deliveryCost==0){
            clearAddress();
            MainFunctions.showMessage(this,getString(R.string.no_delivary_for_this_address));
        }else{
            try {
                JSONObject previoiusCart=new JSONObject(Constants.sharedPreferences.getString("cart_array", ""));
                JSONObject cart= previoiusCart.getJSONObject("cart");
                lineItems=cart.getJSONArray("lineItems");
                setShippingCost(""+deliveryCost);
                totalPrice= deliveryCost+CartFunctions.getCartTotal(false);
                setTotalPrice(""+totalPrice);
            }catch (Exception e){

            }

        }
    }
    /**
     * Composes the SMS order: the bundle text, "*", the address id, the user id, the payment
     * method and " 1 ", then for scheduled orders a yyMMddHHmm stamp, and finally a hash of
     * everything before it. With bundle text "11 12-2 20-1 ", address "7", user "42" and cash, the
     * hashed part is "11 12-2 20-1 *7 42 2 1 ".
     */
    public void sendOrderBySms(){

        // The destination number comes from the "Sms_Number" preference; a fixed default is used
        // when it is unset.
        String number = Constants.sharedPreferences.getString("Sms_Number", "100000000000");
        String smsText="";
        String user_id = Constants.sharedPreferences.getString("id", "");
        MainFunctions.computeHash(lineItems+"*" + shippingAddressId + " " + user_id);
        smsText=buildBundlesText(lineItems)+"*" + shippingAddressId + " " + user_id +" "+paymentMethodId+" 1 ";
        if(executionType==2){
            // Needs executeDateTime in a yyyy-MM-dd layout and two-digit hour and minute strings,
            // which onActivityResult pads, so the stamp is always ten digits followed by a space.
            String date=executeDateTime.substring(2,4)+executeDateTime.substring(5,7)+executeDateTime.substring(8,10)+executeHour+executeMinutes+" ";
            smsText= smsText+date;
            // The hash covers the exact text before it, schedule stamp included, so any change to
            // the format above also changes the appended hash.
            smsText= smsText +MainFunctions.computeHash(smsText);
        }else{
            smsText= smsText +MainFunctions.computeHash(smsText);
        }
        // Opens the messaging app with the number and body prefilled; the user still has to send
        // it. Checkout then finishes.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("smsto:"));
        intent.setType("vnd.android-dir/mms-sms");
        intent.putExtra("address", new String(number));
        intent.putExtra("sms_body", smsText);

        try {
            startActivity(intent);
            finish();
        } catch (Exception ex) {
            Toast.makeText(this,
                    "Please install Messaging", Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

    }

    @Override
    public void onCartLoaded(String[][] cartData, ArrayList<OrderProductsModel> products) {
        this.products = products;
        productsAdapter = new OrderProductsAdapter(this, products);
        productsRecycler.setAdapter(productsAdapter);
        productsAdapter.notifyDataSetChanged();
    }

    TimePickerDialog.OnTimeSetListener timeSetListener;
    @Override
    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);
        String fetchedDayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        format.format(calendar.getTime());

        ArrayList<String> hours = new ArrayList<>();
        try {
            JSONObject cart= new JSONObject(Constants.sharedPreferences.getString("cart_array", "")).getJSONObject("cart");
            JSONObject cartRestaurant=cart.getJSONObject("restaurant");
            String username = cartRestaurant.getString("username");
            JSONObject restaurantJSON = MainFunctions.getRestaurantJson(this, username);
            RestaurantModel restaurant = new RestaurantModel(restaurantJSON);
            String hourOfOpening = "", hourOfClosing = "";
            ArrayList<HoursModel> workHoursList = restaurant.getWorkHoursList();
            for (int i = 0; i < workHoursList.size(); i++) {
                if (fetchedDayName.equals(workHoursList.get(i).getType())) {
                    hourOfOpening = workHoursList.get(i).getOpeningTime();
                    hourOfOpening = hourOfOpening.substring(hourOfOpening.indexOf(" ") + 1, hourOfOpening.indexOf(" ") + 1 + 2);
                    hourOfClosing = workHoursList.get(i).getClosingTime();
                    hourOfClosing = hourOfClosing.substring(hourOfClosing.indexOf(" ") + 1, hourOfClosing.indexOf(" ") + 1 + 2);
                    break;
                }
            }
            // No work-hours entry for that weekday leaves hourOfOpening empty, so no time picker
            // opens for that date.
            if (!hourOfOpening.equals("")) {
                int startHour = Integer.parseInt(hourOfOpening) + 1;
                int endHour = Integer.parseInt(hourOfClosing);
                for (int i = startHour; i <= endHour; i++) {
                    String hour = "" + i;
                    if (hour.length() == 1)
                        hour = "0" + hour;
                    hours.add(""+hour);
                }
                showTimePicker();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private String executeHour="";
    private String executeMinutes="";
    /**
     * Opens a 24-hour time picker that starts at the current hour and minute, with timeSetListener
     * as its callback.
     */
    private void showTimePicker(){
        // Get Current Time
        final Calendar c = Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);

        // Launch Time Picker Dialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                timeSetListener, mHour , mMinute , true);
        timePickerDialog.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            addressAddView.setText(getResources().getString(R.string.checkout_address_change));
            city = data.getStringExtra("city");
            // areaCode and areaName are both read from Constants.areaNameKey; deliveryArea, used
            // for the SMS fee, is read from Constants.areaCodeKey.
            areaCode = data.getStringExtra(Constants.areaNameKey);
            String areaName=data.getStringExtra(Constants.areaNameKey);
            phone = data.getStringExtra("phone");
            shippingAddressId = data.getStringExtra("id");
            addressTypeView.setText(data.getStringExtra("placeType"));
            addressLocationView.setText(String.format("%s (%s)", city,areaName));
            addressDescriptionView.setText(data.getStringExtra("detailedAddress"));
            addressPhoneView.setText(String.format("%s: %s", getResources().getString(R.string.phone), phone));
            addressLayout.setVisibility(View.VISIBLE);

            try{
                latitude=data.getDoubleExtra("latitude",0d);
                longitude=data.getDoubleExtra("longitude",0d);
            }catch (Exception ee){

            }
            if(orderMode==netOrderMode) {
                addItemsToCart("");
                // The wait dialog is shown after the request is started. The response handler
                // closes it only if it is showing, and scrolls the screen to the bottom at the
                // same time.
                showWaitDialog(R.string.checkout_address_dialog);
            }else{
                deliveryArea=data.getStringExtra(Constants.areaCodeKey);
                fetchDeliveryFee();
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // A missing extra counts as 1, order now, which hides the schedule row.
            executionType = data.getIntExtra("executed_time", 1);
            if(executionType==2){
                executeDateTime = data.getStringExtra("selectedFeatureDateTime");
                String time = data.getStringExtra("time");
                String selectedDay = data.getStringExtra("date");
                String scheduleText =getString(R.string.reservation)+ " (" + time + "  " + String.format(Locale.ENGLISH,getString(R.string.reservation_formate), selectedDay) + ")";
                scheduleTextView.setText(scheduleText);
                scheduleLayout.setVisibility(View.VISIBLE);
                executeHour = data.getStringExtra("hourOfDay");
                // Single-digit values are padded, so "9" becomes "09" and the SMS time stamp keeps
                // a fixed width.
                if (executeHour.length() == 1) {
                    executeHour = "0" + executeHour;
                }
                executeMinutes = data.getStringExtra("formatedMints");
                if (executeMinutes.length() == 1) {
                    executeMinutes = "0" + executeMinutes;
                }
            }else{
                scheduleLayout.setVisibility(View.GONE);
            }
            new StringBuilder().append(executionType).append("");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == addressAddView  ) {
            openAddressPicker();
        }else if (v == couponSubmitView  ) {
            // The coupon needs both typed text and an address, because applyCoupon sends
            // shippingAddressId with the code.
            if(couponEditText.getText().toString().length()==0){
                MainFunctions.showMessage(this, "يرجى كتابة الكوبون");
            }else if (shippingAddressId.length() == 0  ) {
                loadingDialog.createBuilder();
                loadingDialog.setTitle(getResources().getString(R.string.notify));
                loadingDialog.setContent(String.format(getResources().getString(R.string.checkout_address_warning), MainFunctions.getEmoji(129300)));
                loadingDialog.setPositiveButton(new DialogOnClickListener.DialogOnPositiveClickListener() {
                    @Override
                    public void onPositiveClick() {
                        openAddressPicker();
                        loadingDialog.dismiss();
                    }
                }, getResources().getString(R.string.checkout_address_select));
                loadingDialog.show();
            }else{
                applyCoupon("fields[orderExtraNote]");
                showWaitDialog(R.string.checkout_coupon_dialog);
            }
        }  else if (v == submitLayout) {
            // A restaurant that is "open_soon" or "close" takes orders only with a scheduled time,
            // so submit first asks the user to choose one; once executeDateTime is set, the mode
            // check below runs.
            if(restaurantStatus.equals("open_soon")&&executeDateTime.equals("")){
                showScheduleDialog();
                return;
            }else if(restaurantStatus.equals("close")&&executeDateTime.equals("")){
                showScheduleDialog();
                return;
            }else  if (orderMode==netOrderMode){
                submitWithVerification();
            }else{
                submitOrder();
            }
        } else if (v == codPaymentLayout) {
            selectCodPayment();
        } else if (v == creditPaymentLayout) {
            // Without an address there is no priced total to compare. The user is sent to the
            // picker with creditPending set, so the balance is checked when the pricing response
            // arrives.
            if (shippingAddressId.length() == 0) {
                loadingDialog.createBuilder();
                loadingDialog.setTitle(getResources().getString(R.string.notify));
                loadingDialog.setContent(String.format(getResources().getString(R.string.checkout_address_warning2), MainFunctions.getEmoji(129300)));
                loadingDialog.setPositiveButton(new DialogOnClickListener.DialogOnPositiveClickListener() {
                    @Override
                    public void onPositiveClick() {
                        creditPending = true;
                        openAddressPicker();
                        loadingDialog.dismiss();
                    }
                }, getResources().getString(R.string.checkout_address_select));
                loadingDialog.show();
            } else {
                // Same rule as checkCreditBalance: balance payment only when totalPrice does not
                // exceed userBalance, otherwise cash with a message.
                if (totalPrice <= userBalance) {
                    selectCreditPayment();
                } else {
                    selectCodPayment();
                    MainFunctions.showMessage(CheckoutActivity.this, "رصيدك غير كافي الرجاء تعبئة رصيدك أول");
                }
            }
        } else if (v == addCreditView) {
            showAddCreditDialog();
        }
    }

    private ImageView creditImage;
    private ImageView codImage;
    TextView orderDiscountMinusView;

    /**
     * Marks balance payment ("5"). It is chosen only after the balance comparison, and the checks
     * run again whenever a new pricing response arrives.
     */
    private void selectCreditPayment() {
        codImage.setBackgroundResource(R.drawable.bg_oval_gray);
        creditImage.setBackgroundResource(R.drawable.bg_oval_green);
        paymentMethodId = "5";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        Constants.preferencesEditor.putString("cart_number", "");
        Constants.preferencesEditor.commit();
        paymentMethodId = "2";
        products = (ArrayList<OrderProductsModel>) getIntent().getSerializableExtra("array");
        Toolbar toolbar = new Toolbar(this);
        toolbar.initViews(true);
        toolbar.setTitle(getResources().getString(R.string.checkout));
        toolbar.setBackVisible(true);
        loadingDialog = new Dialog(CheckoutActivity.this);
        initViews();
        bindOrderDetails();
        loadRestaurantStatus();
    }

}
