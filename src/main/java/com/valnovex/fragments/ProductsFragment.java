/*
 * Shows one restaurant's menu as a RecyclerView list in which each category header row is followed
 * by its product rows. onCreateView builds a cache key from the restaurant's username. It then
 * either parses the menu JSON cached in PrefsUtil or fetches it from the server, using that same
 * key as the request path. Each fetch caches the raw response before parseProducts turns it into
 * ProductsCategoryModel rows with nested option groups, and a failed parse removes that cache
 * entry. A broadcast receiver registered on the host activity refetches the menu whenever the
 * products-changed action is sent, until onDestroyView unregisters it.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.valnovex.R;
import com.valnovex.activities.DetailsActivity;
import com.valnovex.adapters.ProductsAdapter;
import com.valnovex.common.Constants;
import com.valnovex.functions.CartFunctions;
import com.valnovex.models.ProductsAdditionalModel;
import com.valnovex.models.ProductsAdditionalOptionsModel;
import com.valnovex.models.ProductsCategoryModel;
import com.valnovex.sync.FetchData;
import com.valnovex.util.PrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductsFragment extends Fragment {
    private final String TAG = ProductsFragment.class.getSimpleName();
    RecyclerView recyclerView;
    View rootView;
    /**
     * Flat row list shared with productsAdapter: headers and products are interleaved in display
     * order. setupAdapter replaces it with a new instance, so only the list held by the current
     * adapter is live.
     */
    ArrayList<ProductsCategoryModel> productsList;
    ProductsAdapter productsAdapter;
    private String restaurantId;
    private HashMap<String, String> restaurantHashInfo;
    private String restaurantJson;
    private BroadcastReceiver productsChangeReceiver;
    /**
     * Set in onCreateView and used both as the PrefsUtil key and as the fetch path. For example,
     * username "abc" gives "products/abc.json". It stays empty until onCreateView runs.
     */
    private String productsCacheKey = "";

    /**
     * The path goes straight to FetchData and the result arrives in onResponse. On a network error
     * nothing changes: the rows on screen and the cached JSON stay as they were.
     */
    private void fetchProducts(String path) {
        new FetchData((AppCompatActivity) getActivity(), false, path, true) {
            @Override
            public void onResponse(JSONObject response, boolean success) {
                try {
                    // The cache is written before parsing; a response that fails to parse is
                    // dropped from it again, so the next open fetches anew.
                    PrefsUtil.getInstance(ProductsFragment.this.getContext()).putString(productsCacheKey, response.toString()).apply();
                    // Parsing the string that was just cached keeps the stored menu and the
                    // displayed menu identical.
                    parseProducts(response.toString());
                    // The server "message" is only toasted when success is false.
                    // When success is true, the method returns without a toast.
                    if (success || !response.has("message"))
                        return;
                    Toast.makeText(ProductsFragment.this.getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
            }
        }.execute();
    }

    /**
     * Each broadcast with this action calls fetchProducts with the current key, which rewrites the
     * cache and rebuilds the list. This must run after productsCacheKey is set, which onCreateView
     * ensures.
     */
    private void registerProductsReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter("broad_cast_changed_v_revie_product");
            productsChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    fetchProducts(productsCacheKey);
                }
            };
            // The receiver is registered on the host activity rather than on the fragment, so
            // onDestroyView has to unregister it from that same activity.
            getActivity().registerReceiver(productsChangeReceiver, intentFilter);
        } catch (Exception e) {
        }
    }

    private void findRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
    }

    /**
     * Expects an object with a "productsCategories" array. Each category needs "title" and
     * "products". Each product needs "id", "title", "image" and "dishContents", may have
     * "big_image", and may carry option-group arrays keyed by Constants.optionTypes. Any other
     * missing key throws into the catch, which clears the cache.
     */
    private void parseProducts(String json) {
        try {
            // setupAdapter first installs a fresh list and adapter, so rows from an earlier parse
            // never carry over.
            setupAdapter();
            JSONArray categories = new JSONObject(json).getJSONArray("productsCategories");
            productsList.clear();
            productsAdapter.notifyDataSetChanged();
            // Rows are appended as a header followed by its products. For example, two categories
            // holding 3 and 1 products yield 6 rows in the order H, P, P, P, H, P.
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                ProductsCategoryModel productsCategoryModel = new ProductsCategoryModel();
                productsCategoryModel.setTitle(category.getString("title"));
                productsCategoryModel.setHeader(true);
                productsList.add(productsCategoryModel);
                JSONArray products = category.getJSONArray("products");
                for (int j = 0; j < products.length(); j++) {
                    ProductsCategoryModel productModel = new ProductsCategoryModel();
                    JSONObject product = products.getJSONObject(j);
                    productModel.setId(product.getString("id"));
                    productModel.setTitle(product.getString("title"));
                    productModel.setThumb(product.getString("image"));
                    productModel.setDishContents(product.getString("dishContents"));
                    if (product.has("big_image")) {
                        productModel.setBig_image(product.getString("big_image"));
                    }
                    productModel.setHeader(false);
                    // Holds one ProductsAdditionalModel for each option group the product actually
                    // carries, in groupIndex order.
                    ArrayList optionGroups = new ArrayList();
                    // groupIndex links each title in R.array.product_details_additional to
                    // Constants.optionTypes[groupIndex]. Both arrays must list groups in the same order.
                    for (int groupIndex = 0; groupIndex < getResources().getStringArray(R.array.product_details_additional).length; groupIndex++) {
                        ProductsAdditionalModel productsAdditionalModel = new ProductsAdditionalModel();
                        productsAdditionalModel.setTitle(getResources().getStringArray(R.array.product_details_additional)[groupIndex]);
                        // Group 2 is the only optional group, and below it is also the only
                        // multi-select group. Every other group is required and single-choice.
                        boolean required = true;
                        if (!(groupIndex != 2)) {
                            required = false;
                        }
                        productsAdditionalModel.setRequired(required);
                        ArrayList options = new ArrayList();
                        JSONArray optionsArray;
                        try {
                            optionsArray = product.getJSONArray(Constants.optionTypes[groupIndex]);
                        } catch (Exception unused) {
                            // Option groups missing from the product are skipped
                            continue;
                        }
                        // When a group key is missing, that group is left out of the product
                        // entirely. This means a later group shifts to a lower position in the
                        // product's list, even though its flags still come from groupIndex.
                        for (int optionIndex = 0; optionIndex < optionsArray.length(); optionIndex++) {
                            JSONObject option = optionsArray.getJSONObject(optionIndex);
                            ProductsAdditionalOptionsModel productsAdditionalOptionsModel = new ProductsAdditionalOptionsModel();
                            productsAdditionalOptionsModel.setId(option.getString("id"));
                            productsAdditionalOptionsModel.setTitle(option.getString("title"));
                            // price and priceToShow both start at the listed price. For an option
                            // on sale, price becomes the sale price while priceToShow keeps the
                            // listed one. For example, price "10", onSale true and salePrice "8"
                            // give price "8", priceToShow "10" and saleprice "8". Whenever
                            // "onSale" is present, "salePrice" must be too.
                            productsAdditionalOptionsModel.setPrice(option.getString("price"));
                            productsAdditionalOptionsModel.setPriceToShow(option.getString("price"));
                            productsAdditionalOptionsModel.setMultiSelect(groupIndex == 2);
                            if (option.has("onSale")) {
                                productsAdditionalOptionsModel.setOnSale(option.getBoolean("onSale"));
                                productsAdditionalOptionsModel.setSaleprice(option.getString("salePrice"));
                                if (productsAdditionalOptionsModel.isOnSale()) {
                                    productsAdditionalOptionsModel.setPrice(option.getString("salePrice"));
                                }
                            }
                            // In group 0 the first option supplies the product's own price and
                            // sale flags and starts out selected. Every group 0 option must carry
                            // an "options" object with "bundleId" and "bundleName".
                            if (groupIndex == 0) {
                                if (optionIndex == 0) {
                                    productModel.setPrice(option.getString("price"));
                                    if (option.has("onSale")) {
                                        productModel.setOnSale(option.getBoolean("onSale"));
                                        productModel.setSaleprice(option.getString("salePrice"));
                                    }
                                }
                                JSONObject bundle = option.getJSONObject("options");
                                productsAdditionalOptionsModel.setBundleID(bundle.getString("bundleId"));
                                productsAdditionalOptionsModel.setBundleName(bundle.getString("bundleName"));
                                productsAdditionalOptionsModel.setSelected(optionIndex == 0);
                            }
                            options.add(productsAdditionalOptionsModel);
                        }
                        productsAdditionalModel.setArrayList(options);
                        optionGroups.add(productsAdditionalModel);
                    }
                    productModel.setProductsAdditionalArrayList(optionGroups);
                    productsList.add(productModel);
                }
            }
            // The adapter is notified once, after all rows have been added.
            productsAdapter.notifyDataSetChanged();
            // progressView is static on DetailsActivity. The cast to DetailsActivity below
            // requires that activity as host; any other host throws into the catch, which removes
            // the cache.
            DetailsActivity.progressView.setVisibility(View.GONE);
            // The activity's cart bar waits for the menu, so the cart is reported to it again now
            new CartFunctions((AppCompatActivity) getActivity(), (DetailsActivity) getActivity()).reloadCart();
            // setPackage restricts delivery of this broadcast to receivers inside this app's
            // package.
            Intent intent = new Intent("refrechActivtyCart");
            intent.setPackage(getContext().getPackageName());
            getActivity().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Dropping the cached JSON makes the next onCreateView fetch from the server instead
            // of re-parsing the same text.
            PrefsUtil.getInstance(getContext()).remove(productsCacheKey).apply();
        }
    }

    /**
     * Each call creates a new list and adapter, and passes the adapter the restaurant id, info map
     * and JSON read from the arguments. It must run after findRecyclerView has set recyclerView.
     */
    private void setupAdapter() {
        productsList = new ArrayList<>();
        productsAdapter = new ProductsAdapter((AppCompatActivity) getActivity(), productsList, restaurantId, restaurantHashInfo, restaurantJson);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(productsAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_recycler, container, false);
        // The key built below dereferences restaurantHashInfo, so the arguments must include a
        // "restaurant_hash_Info" map with a "username" entry.
        if (getArguments() != null) {
            restaurantId = getArguments().getString("restaurant_id");
            restaurantJson = getArguments().getString("restaurantJson");
            restaurantHashInfo = (HashMap) getArguments().getSerializable("restaurant_hash_Info");
        }
        findRecyclerView();
        setupAdapter();
        productsCacheKey = "products/" + restaurantHashInfo.get("username") + ".json";
        String cachedProducts = PrefsUtil.getInstance(getContext()).getString(productsCacheKey, "");
        // A missing or empty cached value triggers a network fetch. Otherwise the cached menu is
        // parsed straight away without contacting the server. From then on this fragment refetches
        // only when the products-changed broadcast arrives.
        if (cachedProducts.equals("")) {
            fetchProducts(productsCacheKey);
        } else {
            parseProducts(cachedProducts);
        }
        registerProductsReceiver();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter and item animator drops the recycler's references before its view
        // goes away. Nulling the field means any later use needs a new onCreateView.
        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        // Pairs with the registration in onCreateView. Throws if registerProductsReceiver failed
        // silently, because productsChangeReceiver is then still null.
        getActivity().unregisterReceiver(productsChangeReceiver);
        super.onDestroyView();
    }
}
