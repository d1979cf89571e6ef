/*
 * Shows a product's option categories in a list, lets the user pick options and a quantity from 1
 * to 99, and sends the selection to the cart. onCreate reads the intent extras, binds views, fills
 * the adapter from the "array" extra and registers a broadcast receiver. A tap on the add button
 * runs addToCart, which checks required categories and sends a guest to AccountActivity. Otherwise
 * it either raises the quantity of a matching cart entry or posts the new items through
 * CartFunctions. The button stays disabled until onCartLoaded either closes the screen or restores
 * it.
 */
package com.valnovex.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valnovex.R;
import com.valnovex.adapters.ProductDetailsAdapter;
import com.valnovex.common.MyActivity;
import com.valnovex.common.RijndaelCrypt;
import com.valnovex.common.Toolbar;
import com.valnovex.functions.CartFunctions;
import com.valnovex.functions.MainFunctions;
import com.valnovex.interfaces.CartListener;
import com.valnovex.models.OrderProductsModel;
import com.valnovex.models.ProductsAdditionalOptionsModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own click listener for the quantity and add buttons, and as the CartListener that
 * CartFunctions calls back through onCartLoaded.
 */
public class ProductDetailsActivity extends MyActivity implements View.OnClickListener, CartListener {
    private final String className = ProductDetailsActivity.class.getSimpleName();
    public View addToCartLayout, addToCartProgress;
    public TextView addToCartTextView, quantityAddView, quantityMinusView, quantityTextView;
    ImageView productImageView;
    RecyclerView recyclerView;
    ProductDetailsAdapter productDetailsAdapter;
    /**
     * Filled from the intent in onCreate and, together with restaurantJson, passed unchanged to
     * CartFunctions.addToCart.
     */
    public HashMap<String, String> restaurantHashInfo;
    /**
     * Merge key for the current attempt: the first category's bundle name followed by the titles
     * of every selected option, compared with cart entries after spaces are removed.
     */
    private String selectedTitles = "";
    String restaurantJson, productImageUrl;
    private CartFunctions cartFunctions;
    String productId;
    private BroadcastReceiver cartRefreshReceiver;

    /**
     * Read from the restaurant_id extra in onCreate and sent as each item's note field.
     */
    String note;

    /**
     * Any broadcast with the action below closes this screen. A failure during registration is
     * swallowed by the empty catch.
     */
    private void registerCartReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter("refrechActivtyCart");
            cartRefreshReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    finish();
                }
            };
            registerReceiver(cartRefreshReceiver, intentFilter);
        } catch (Exception e) {
        }
    }

    private void bindViews() {
        addToCartLayout = findViewById(R.id.activity_product_details_addToCart_layout);
        addToCartProgress = findViewById(R.id.activity_product_details_addToCart_progress);
        productImageView = findViewById(R.id.activity_product_details_product_image);
        addToCartTextView = findViewById(R.id.activity_product_details_addToCart_textView);
        quantityAddView = findViewById(R.id.activity_product_details_quantity_add);
        quantityMinusView = findViewById(R.id.activity_product_details_quantity_minus);
        quantityTextView = findViewById(R.id.activity_product_details_quantity_text);
        recyclerView = findViewById(R.id.recyclerView);

        productImageView.setVisibility(View.GONE);

        MainFunctions.loadImage(productImageUrl, productImageView, this);
    }

    private void addToCart() {
        HashMap<String, String> item = new HashMap<>();
        String productBundleId = "";
        String bundleName = "";
        String bundleImage = "";
        boolean readyToSubmit = true;
        int itemNum = 0;
        // Each attempt builds its merge key afresh, so a guest or a failed validation leaves nothing behind.
        selectedTitles = "";

        // Walks every category in adapter order. itemNum counts selected options across all
        // categories, so two picks in category 0 and one in category 1 fill items[0], items[1] and
        // items[2].
        for (int category = 0; category < productDetailsAdapter.products.size(); category++) {
            ArrayList<ProductsAdditionalOptionsModel> options = productDetailsAdapter.products.get(category).getArrayList();
            boolean qualified = false;

            for (int option = 0; option < options.size(); option++) {
                if (options.get(option).isSelected()) {
                    qualified = true;
                    // A new bundle id is made for each selected option in category 0. Options in
                    // later categories reuse the last one, and if category 0 has no selection it
                    // stays an empty string.
                    if (category == 0) {
                        // The plain id joins an option id, the current time in milliseconds and a
                        // rounded random number from 0 to 10, so repeated adds of the same product
                        // get different ids.
                        String bundleIdString = options.get(0).getId() + ("-=-" + System.currentTimeMillis()) + "-" + Math.round(Math.random() * 10);
                        RijndaelCrypt encrypt = new RijndaelCrypt("appId");
                        productBundleId = encrypt.encrypt(bundleIdString.getBytes());
                        // The cipher result is changed only when it is non-empty: the
                        // two-character sequence "+/" is replaced, surrounding whitespace is
                        // trimmed and one trailing '=' is dropped.
                        if (productBundleId != null && productBundleId.length() > 0) {
                            productBundleId = productBundleId.replace("+/", "-_").trim();
                            if (productBundleId.charAt(productBundleId.length() - 1) == '=') {
                                productBundleId = productBundleId.substring(0, productBundleId.length() - 1);
                            }
                        }
                        bundleName = options.get(option).getBundleName();
                        bundleImage = bundleName;
                    }

                    // Every selected option becomes one cart line. Each line carries the same
                    // productId, bundle fields, note and on-screen quantity, plus its own
                    // purchasable id, price and title.
                    item.put("items[" + itemNum + "][productId]", productId);
                    item.put("items[" + itemNum + "][options][bundleId]", productBundleId);
                    item.put("items[" + itemNum + "][options][bundleName]", bundleImage);
                    item.put("items[" + itemNum + "][options][bundle_image]", "");
                    item.put("items[" + itemNum + "][note]", note);
                    item.put("items[" + itemNum + "][purchasableId]", options.get(option).getId());
                    item.put("items[" + itemNum + "][qty]", quantityTextView.getText().toString());
                    item.put("items[" + itemNum + "][price]", options.get(option).getPrice());
                    item.put("items[" + itemNum + "][title]", options.get(option).getTitle());

                    selectedTitles += options.get(option).getTitle();

                    itemNum++;
                }
            }


            // If product in this section is required and wasn't chosen, alert the user with a toast
            if (productDetailsAdapter.products.get(category).isRequired() && options.size() > 0) {
                // The loop keeps going after a miss, so if several required categories are empty,
                // each one shows its own toast in the same tap.
                if (!qualified) {
                    Toast.makeText(this, "يرجى اختيار " + productDetailsAdapter.products.get(category).getTitle(), Toast.LENGTH_LONG).show();
                    readyToSubmit = false;
                }
            }
        }

        // Example: bundle name "Meal" with selected titles "Big" and "Cola" gives the key
        // "MealBigCola".
        selectedTitles = bundleImage + selectedTitles;

        if (readyToSubmit) {
            // A guest is sent to AccountActivity and nothing is added; the button stays enabled.
            if (MainFunctions.isGuest()) {
                Intent login = new Intent(this, AccountActivity.class);
                startActivity(login);
            } else {
                // Check if the same item was previously added to the cart
                ArrayList<OrderProductsModel>  cartItems = cartFunctions.getCartItems();
                boolean isNew = true;

                // The loop does not stop at the first match, so every matching entry is updated. A
                // cart entry's key is its bundle title plus its option titles.
                for (int i = 0; i < cartItems.size(); i++) {
                    String itemTitle = cartItems.get(i).getBundleTitle();
                    ArrayList<ProductsAdditionalOptionsModel> itemOptions = cartItems.get(i).getAdditionalOptionsArrayList();
                    String itemOptionsTitle = "";

                    for (int j = 0; j < itemOptions.size(); j++) {
                        itemOptionsTitle += itemOptions.get(j).getTitle();
                    }

                    itemTitle += itemOptionsTitle;
                    itemTitle = itemTitle.replace(" ", "");
                    selectedTitles = selectedTitles.replace(" ", "");
                    // Example: an entry keyed "MealBigCola" with quantity 2, and an on-screen
                    // quantity of 3, is set to "5". Both quantities must parse as integers.
                    if (itemTitle.equals(selectedTitles)) {
                        isNew = false;
                        int qty = Integer.parseInt(cartItems.get(i).getQuantity()) + Integer.parseInt(quantityTextView.getText().toString());
                        cartFunctions.setItemQuantity(cartItems.get(i).getProductId(), qty + "", cartItems.get(i).getProductId(), cartItems.get(i));
                    }
                }

                // The built item map is posted as a new cart addition only when no entry matched.
                if (isNew) cartFunctions.addToCart(item, restaurantHashInfo, restaurantJson, this);

                // The progress indicator stays up until onCartLoaded. On the merge path that
                // depends on setItemQuantity calling back.
                addToCartLayout.setOnClickListener(null);
                addToCartTextView.setVisibility(View.INVISIBLE);
                addToCartProgress.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Raises the on-screen quantity by one, up to 99; at 99 a toast is shown instead. Going from 1
     * to 2 turns the minus control black to show it can be used again.
     */
    private void increaseQuantity() {
        int numberOfProducts = Integer.parseInt(quantityTextView.getText().toString());

        if (numberOfProducts < 99) {
            quantityTextView.setText(String.valueOf(numberOfProducts + 1));
            if (numberOfProducts >= 1) {
                quantityMinusView.setTextColor(ContextCompat.getColor(this, R.color.black));
            }
        } else {
            Toast.makeText(this, "أكثر كمية للطلب هي 99", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Lowers the quantity by one, down to 1; at 1 a toast is shown instead. Going from 2 to 1
     * turns the minus control grey.
     */
    private void decreaseQuantity() {
        int numberOfProducts = Integer.parseInt(quantityTextView.getText().toString());

        if (numberOfProducts > 1) {
            quantityTextView.setText(String.valueOf(numberOfProducts - 1));
            if (numberOfProducts == 2) {
                quantityMinusView.setTextColor(ContextCompat.getColor(this, R.color.gray));
            }
        } else {
            Toast.makeText(this, "أقل كمية للطلب هي 1", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Also wires the three click targets. The adapter's products list, built from the serializable
     * "array" extra, is what addToCart reads later.
     */
    private void setupRecyclerView() {
        addToCartLayout.setOnClickListener(this);
        quantityAddView.setOnClickListener(this);
        quantityMinusView.setOnClickListener(this);

        ArrayList options = (ArrayList) this.getIntent().getSerializableExtra("array");
        productDetailsAdapter = new ProductDetailsAdapter(this, options);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(productDetailsAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v == quantityAddView) {
            increaseQuantity();
        } else if (v == quantityMinusView) {
            decreaseQuantity();
        } else if (v == addToCartLayout) {
            addToCart();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);

        // These extras must be read before bindViews runs, because it loads productImageUrl into
        // the image view.
        note = getIntent().getStringExtra("restaurant_id");
        productId = getIntent().getStringExtra("productId");
        restaurantJson = getIntent().getStringExtra("restaurantJson");
        productImageUrl = getIntent().getStringExtra("ProductImage");
        restaurantHashInfo = (HashMap<String, String>) getIntent().getSerializableExtra("restaurant_hash_info");
        cartFunctions = new CartFunctions(this, this);

        Toolbar toolbar = new Toolbar(this);
        toolbar.initViews(true);
        toolbar.setTitle(getIntent().getStringExtra("title"));
        toolbar.setBackVisible(true);

        // bindViews must run before setupRecyclerView, which sets listeners on the bound views.
        bindViews();
        setupRecyclerView();
        registerCartReceiver();

    }

    @Override
    public void onCartLoaded(String[][] cartData, ArrayList<OrderProductsModel> products) {
        // The screen closes only when the stored cart has data and products. Anything else
        // restores the button for another try.
        if (cartData.length > 0 && products.size() > 0) {
            finish();
        } else {
            addToCartLayout.setOnClickListener(this);
            addToCartTextView.setVisibility(View.VISIBLE);
            addToCartProgress.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate.
        unregisterReceiver(cartRefreshReceiver);
    }
}
