/*
 * Renders the cart for a single restaurant and decides what happens when the user taps checkout.
 * CartFunctions is built in onCreateView and asked to reload on every onResume. It calls
 * onCartLoaded with a restaurant table and item list, and onCartUpdated with new totals.
 * onCartLoaded feeds onCartUpdated, which recomputes the subtotal and colours the bottom bar, and
 * which falls back to the empty layout once the adapter holds no items. Tapping the bottom bar
 * runs three checks in order (minimum order, closed or not-yet-open restaurant, then rush hour or
 * busy state) before CheckoutActivity opens with the totals and items.
 */
package com.valnovex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;
import com.valnovex.R;
import com.valnovex.Singleton.SingletonData;
import com.valnovex.activities.CartActivity;
import com.valnovex.activities.CheckoutActivity;
import com.valnovex.activities.DetailsActivity;
import com.valnovex.activities.MainActivity;
import com.valnovex.activities.RestaurantsActivity;
import com.valnovex.adapters.CartAdapter;
import com.valnovex.common.Constants;
import com.valnovex.common.Dialog;
import com.valnovex.common.Toolbar;
import com.valnovex.functions.CartFunctions;
import com.valnovex.functions.MainFunctions;
import com.valnovex.interfaces.BottomNavigationSelectListener;
import com.valnovex.interfaces.CartListener;
import com.valnovex.interfaces.DialogOnClickListener;
import com.valnovex.interfaces.ToolbarOnClickListener;
import com.valnovex.interfaces.UpdateCartListener;
import com.valnovex.models.OrderProductsModel;
import com.valnovex.models.RestaurantModel;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Cart screen, shown inside MainActivity or CartActivity. CartFunctions loads the cart and reports
 * back through onCartLoaded and onCartUpdated, and this fragment renders the result and routes
 * checkout.
 */
public class CartFragment extends Fragment implements View.OnClickListener, CartListener,
        UpdateCartListener, ToolbarOnClickListener.ActionClickListener,
        DialogOnClickListener.DialogOnPositiveClickListener {
    // Variables
    
    private final String TAG = CartFragment.class.getSimpleName();
    // Data
    String username;
    // Views
    View rootView;
    Toolbar toolbar;
    View restaurantLayout;
    View bottomLayout;
    TextView restaurantNameView;
    TextView totalView;
    ImageView thumbView;
    RecyclerView cartRecycler;
    // Adapters
    ArrayList<OrderProductsModel> cartItems;
    CartAdapter cartAdapter;
    // Listeners
    BottomNavigationSelectListener navListener;
    // Alerts
    Dialog dialog;
    // Cart Functions
    CartFunctions cartFunctions;
    /**
     * Starts as the cart row's status and is replaced by the restaurant's current status when its
     * JSON can be read; "open_soon" and "close" turn the bar red and lead to the closed-restaurant
     * dialog.
     */
    String restaurantStatus;
    /**
     * Two rows filled by CartFunctions. As read here, row 0 holds serial, restaurant name,
     * username, thumbnail URL, minimum order and status at indexes 0 to 5. Row 1 holds item
     * subtotal, discount, base shipping cost and total price at indexes 0 to 3. It stays null
     * until a non-empty cart is loaded.
     */
    String[][] restaurantData;
    /**
     * Money values are kept as strings and parsed with Double.parseDouble in getStatusColor and
     * onClick, so each must hold a number once a cart has loaded.
     */
    String itemSubtotal;
    String totalPrice;
    String totalDiscount;
    String minimumOrder;
    
    /**
     * Only MainActivity shows a cart badge; when hosted in CartActivity the count is dropped.
     */
    private void updateCartBadge(int count){
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).updateCartBadge(count);
    }
    
    /**
     * Reloading on every resume refreshes the cart after returning from details or checkout;
     * cartFunctions is built in onCreateView, which runs before the first onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        cartFunctions.reloadCart();
    }
    
    /**
     * Red wins first for a closed or not-yet-open restaurant. Otherwise the amount after discount
     * is compared with the minimum: subtotal 40, discount 5, minimum 50 gives 35 < 50 and gray,
     * while an amount of 50 or more gives green.
     */
    private int getStatusColor() {
        if (restaurantStatus.equals("open_soon") || restaurantStatus.equals("close"))
            return R.color.red;
        if (Double.parseDouble(itemSubtotal) - Double.parseDouble(totalDiscount) < Double.parseDouble(minimumOrder))
            return R.color.gray;
        else
            return R.color.green;
    }
    
    /**
     * Rush hour is checked before busy, so when both hold, the rush-hour wait message is shown;
     * either way the user must confirm before openCheckout runs.
     */
    private void proceedToCheckout() {
        if (SingletonData.getInstance().isRushHour()) {
            String message = SingletonData.getInstance().getWaitMessage();
            showOrderConfirmDialog(message);
        } else if (SingletonData.getInstance().isBusy()) {
            String message = SingletonData.getInstance().getWaitMessageAlt();
            showOrderConfirmDialog(message);
        } else {
            openCheckout();
        }
    }
    
    /**
     * Opens the restaurant list for the cart's restaurant type with the first entry of
     * Constants.restaurantFilters, passing the cached restaurant JSON, or an empty string if none
     * is stored.
     */
    @Override
    public void onPositiveClick() {
        Intent intent = new Intent(getContext(), RestaurantsActivity.class);
        intent.putExtra("type", CartFunctions.getRestaurantType());
        intent.putExtra("filter_only", Constants.restaurantFilters[0]);
        intent.putExtra("restaurantJson", Constants.sharedPreferences.getString("restaurantJson", ""));
        startActivity(intent);
        
    }
    
    /**
     * setupRecycler runs before CartFunctions is created, so cartAdapter already exists whenever a
     * cart callback calls setItems or reads its items.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Init
        rootView = inflater.inflate(R.layout.fragment_cart, container, false);
        // Only MainActivity is cast to the navigation listener and marks the cart tab, index 1;
        // under CartActivity no tab is selected and the back button is shown instead.
        if (getActivity() instanceof MainActivity) {
            navListener = (BottomNavigationSelectListener) getActivity();
            navListener.setSelectedTab(1);
        }
        cartItems = new ArrayList<>();
        toolbar = new Toolbar((AppCompatActivity) getActivity());
        // Set ToolBar
        toolbar.initViews(true);
        toolbar.setTitle(getResources().getString(R.string.main_cart));
        toolbar.setBackVisible(getActivity() instanceof CartActivity);
        // Create Dialogs
        dialog = new Dialog(getContext());
        dialog.createBuilder();
        // The title is set once here. The per-case dialogs in onClick only change the content and
        // the two buttons.
        dialog.setTitle(getResources().getString(R.string.notify));
        // Init Views
        initViews();
        // Depends on initViews having found the header, bottom bar and recycler, since it
        // registers clicks on them.
        setupRecycler();
        // Check for home data
        if (getArguments() != null) {
            try {
                getArguments().getBoolean("homeOpend", false);
            } catch (Exception e) {
            }
        }
        cartFunctions = new CartFunctions((AppCompatActivity) getActivity(), this);
        return rootView;
    }
    
    private void initViews() {
        restaurantLayout = rootView.findViewById(R.id.fragment_cart_restaurant_layout);
        bottomLayout = rootView.findViewById(R.id.fragment_cart_bottom_layout);
        restaurantNameView = rootView.findViewById(R.id.fragment_cart_restaurant_name);
        totalView = rootView.findViewById(R.id.fragment_cart_total);
        TextView submitView = rootView.findViewById(R.id.fragment_cart_submit);
        thumbView = rootView.findViewById(R.id.fragment_cart_restaurant_thumb);
        cartRecycler = rootView.findViewById(R.id.recyclerView);
    }
    
    /**
     * Reads the base shipping cost from row 1 index 2, so restaurantData must already be set; that
     * happens only in the non-empty branch of onCartLoaded, the only case where the bottom bar
     * leading here is visible.
     */
    private void openCheckout() {
        Intent checkoutIntent = new Intent(getContext(), CheckoutActivity.class);
        checkoutIntent.putExtra("restaurant", restaurantNameView.getText());
        checkoutIntent.putExtra("itemSubtotal", itemSubtotal);
        checkoutIntent.putExtra("baseShippingCost", restaurantData[1][2]);
        checkoutIntent.putExtra("totalDiscount", totalDiscount);
        checkoutIntent.putExtra("totalPrice", totalPrice);
        checkoutIntent.putExtra("array", cartAdapter.items);
        checkoutIntent.putExtra("username", username);
        startActivity(checkoutIntent);
    }
    
    /**
     * Passes only the restaurant username, taken from row 0 index 2 of the loaded cart.
     */
    private void openDetails() {
        Intent restaurantDetailsIntent = new Intent(getContext(), DetailsActivity.class);
        restaurantDetailsIntent.putExtra("username", username);
        startActivity(restaurantDetailsIntent);
    }
    
    /**
     * The trash action is enabled only for a non-empty cart in onCartLoaded, and the clearing
     * itself is left to CartFunctions.
     */
    @Override
    public void onActionClick() {
       cartFunctions.clearCart();
    }
    
    private void setRestaurantName(String text) {
        restaurantNameView.setText(text);
    }
    
    /**
     * An empty URL loads the default product image directly; otherwise the trimmed URL loads, with
     * the same image as placeholder while it downloads.
     */
    private void loadThumb(String thumbUrl) {
        if (thumbUrl.equals("")) {
            Picasso.with(getContext())
                    .load(R.drawable.row_product_default)
                    .into(thumbView);
        } else {
            Picasso.with(getContext())
                    .load(thumbUrl.trim())
                    .placeholder(R.drawable.row_product_default)
                    .into(thumbView);
        }
    }
    
    /**
     * Stores the four amounts, but the subtotal used for display and for the checks comes from
     * CartFunctions.getCartTotal, not from the itemSubtotal argument.
     */
    private void updateTotals(String totalPrice, String totalDiscount, String minimumOrder, String itemSubtotal) {
        this.itemSubtotal = itemSubtotal;
        this.totalPrice = totalPrice;
        this.totalDiscount = totalDiscount;
        this.minimumOrder = minimumOrder;
        // A pending selected offer makes getCartTotal run with true, and the offer is cleared
        // first, so it affects only this one update; later updates call getCartTotal(false).
        if (!SingletonData.getInstance().getSelectedOffer().equals("")) {
            this.itemSubtotal = SingletonData.getInstance().getSelectedOffer();
            SingletonData.getInstance().setSelectedOffer("");
            this.itemSubtotal = CartFunctions.getCartTotal(true) + "";
        } else {
            this.itemSubtotal = CartFunctions.getCartTotal(false) + "";
        }
        // The fields are updated even when detached, but getResources needs an attached fragment,
        // so the text and colour are set only while added.
        if (isAdded() && getActivity() != null) {
            String totalPriceText = String.format(getResources().getString(R.string.currency), MainFunctions.formatPrice(this.itemSubtotal));
            totalView.setText(String.format(getResources().getString(R.string.total), totalPriceText));
            bottomLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), getStatusColor()));
        }
    }
    
    /**
     * The restaurant header and the bottom bar share this fragment as click listener; onClick
     * tells them apart by identity.
     */
    private void setupRecycler() {
        restaurantLayout.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        // The adapter starts on the empty cartItems list and receives real items through setItems
        // in onCartLoaded.
        cartAdapter = new CartAdapter(this, (AppCompatActivity) getActivity(), cartItems);
        cartRecycler.setAdapter(cartAdapter);
        cartRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }
    
    /**
     * Confirmation for rush-hour or busy states: positive dismisses and opens checkout, negative
     * only dismisses.
     */
    private void showOrderConfirmDialog(String dialogMessage) {
        new MaterialDialog.Builder(getContext())
                .title(R.string.main_dialog_exit_alert).content(dialogMessage)
                .positiveText(R.string.dialog_ruch_houre_ok).negativeText(R.string.cancel)
                .titleColor(getResources().getColor(R.color.dialog_cancel))
                .negativeColor(getResources().getColor(R.color.dialog_cancel))
                .typeface("29LT-Kaff-Medium.OTF", "29LT-Kaff-Light.OTF")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        openCheckout();
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        }).show();
    }
    
    /**
     * Non-empty data fills the header, items and totals and shows the cart layout; empty or null
     * data shows the empty layout and zeroes the badge.
     */
    @Override
    public void onCartLoaded(String[][] restaurantData, ArrayList<OrderProductsModel> cartItems) {
        // A missing restaurant table or an empty item list both count as empty, which lets
        // onCartUpdated call onCartLoaded(null, null) to switch to the empty screen.
        boolean cartEmpty = restaurantData == null || restaurantData.length <= 0
                || cartItems == null || cartItems.size() <= 0;
        if (!cartEmpty) {
            this.restaurantData = restaurantData;
            String serialNumber = restaurantData[0][0];
            username = restaurantData[0][2];
            restaurantStatus = restaurantData[0][5];
            // If the restaurant JSON can't be found or parsed, the status from the cart row is
            // kept.
            try {
                JSONObject jsonObject = MainFunctions.getRestaurantJson(getContext(), username); // Look up the restaurant by its username
                RestaurantModel currentModel = new RestaurantModel(jsonObject);
                restaurantStatus = currentModel.getCurrent_status();
            } catch (Exception e) {
            }
            setRestaurantName(restaurantData[0][1]);
            loadThumb(restaurantData[0][3]);
            // Set adapter items
            cartAdapter.setItems(cartItems);
            // Maps the table into onCartUpdated's parameter order: total price from row 1 index 3,
            // discount from row 1 index 1, minimum order from row 0 index 4, subtotal from row 1
            // index 0.
            onCartUpdated(restaurantData[1][3], restaurantData[1][1], restaurantData[0][4], restaurantData[1][0]);
            // View
            rootView.findViewById(R.id.cart_layout).setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            cartRecycler.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.cart_progress).setVisibility(View.GONE);
            rootView.findViewById(R.id.cart_empty_layout).setVisibility(View.GONE);
            ViewTreeObserver viewTreeObserver = bottomLayout.getViewTreeObserver();
            // The padding waits for the bottom bar's measured height so the last item is not
            // hidden beneath it. Each load adds a listener, which removes itself once it has run.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int buttonHeight = bottomLayout.getMeasuredHeight();
                    if (isAdded())
                        cartRecycler.setPadding(
                                0,
                                getResources().getDimensionPixelSize(R.dimen.default_spacing),
                                0,
                                buttonHeight);
                    bottomLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else {
            // restaurantData and the money fields keep their last values here; hiding the bottom
            // bar keeps onClick from reaching checkout.
            rootView.findViewById(R.id.cart_empty_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.cart_layout).setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            cartRecycler.setVisibility(View.GONE);
            rootView.findViewById(R.id.cart_progress).setVisibility(View.GONE);
            updateCartBadge(0);
        }
        // The trash action is shown only when the cart has something to clear.
        toolbar.setActionButton(this, !cartEmpty, R.drawable.ic_trash);
    }
    
    
    /**
     * When the adapter's item list has become empty, the empty screen is shown through
     * onCartLoaded(null, null), whose empty branch does not call back here, so the two methods
     * don't loop.
     */
    @Override
    public void onCartUpdated(String totalPrice, String totalDiscount, String minimumOrder, String itemSubtotal) {
        updateTotals(totalPrice, totalDiscount, minimumOrder, itemSubtotal);
        updateCartBadge(cartAdapter.items.size());
        if (cartAdapter.items.size() == 0)
            onCartLoaded(null, null);
    }
    
    /**
     * Checkout checks run in order: minimum order, then closed or opens-soon status, then
     * proceedToCheckout's rush-hour and busy prompts.
     */
    @Override
    public void onClick(View view) {
        if (view == restaurantLayout) {
            openDetails();
        } else if (view == bottomLayout) {
            if (Double.parseDouble(itemSubtotal) - Double.parseDouble(totalDiscount) < Double.parseDouble(minimumOrder)) {
                // Shortfall shown to the user. For example, 35 - 50 gives -15.0, whose String is
                // "-15.0", and removing the minus leaves "15.0" for formatPrice.
                String message = String.valueOf(Double.parseDouble(itemSubtotal) - Double.parseDouble(totalDiscount) - Double.parseDouble(minimumOrder)).replace("-", "");
                message = MainFunctions.formatPrice(message);
                dialog.setContent(String.format(Locale.ENGLISH, getResources().getString(R.string.cart_minimum_warning), message, MainFunctions.getEmoji(128517)));
                // Positive opens restaurant details, and the negative button only closes.
                dialog.setPositiveButton(new DialogOnClickListener.DialogOnPositiveClickListener() {
                    @Override
                    public void onPositiveClick() {
                        openDetails();
                    }
                }, getResources().getString(R.string.cart_minimum_open_restaurant));
                dialog.setNegativeText(getResources().getString(R.string.ok));
                dialog.show();
            } else if (restaurantStatus.equals("open_soon") || restaurantStatus.equals("close")) { // Restaurant or shop is closed or opens soon
                String type = CartFunctions.getRestaurantType();
                String message = getResources().getString(R.string.alert_order_when_close_resturant);
                String title = getResources().getString(R.string.cart_open_restaurant);
                if (type.equals("shop")) {
                    message = getResources().getString(R.string.alert_order_when_close_shop);
                    title = getResources().getString(R.string.cart_open_shopt);
                }
                dialog.setContent(String.format(message, MainFunctions.getEmoji(128531)));
                dialog.setPositiveButton(new DialogOnClickListener.DialogOnPositiveClickListener() {
                    @Override
                    public void onPositiveClick() {
                        openCheckout();
                    }
                }, getResources().getString(R.string.ok));
                dialog.setNegativeText(getResources().getString(R.string.cancel));
                dialog.show();
            } else {
                // An amount at or above the minimum and an open status reach the rush-hour and
                // busy checks.
                proceedToCheckout();
            }
        }
    }
}
