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

/**
 * Shows a restaurant's product menu as a flat list in which each category header row is followed
 * by its product rows. The menu JSON is cached in prefs under productsCacheKey and fetched again
 * when a change broadcast arrives.
 */
public class ProductsFragment extends Fragment {
    private final String TAG = ProductsFragment.class.getSimpleName();
    RecyclerView recyclerView;
    View rootView;
    ArrayList<ProductsCategoryModel> productsList;
    ProductsAdapter productsAdapter;
    private String restaurantId;
    private HashMap<String, String> restaurantHashInfo;
    private String restaurantJson;
    private BroadcastReceiver productsChangeReceiver;
    /**
     * Stays "" until onCreateView builds it from the restaurant username. It is used both as the
     * prefs cache key and as the request path passed to FetchData.
     */
    private String productsCacheKey = "";

    private void fetchProducts(String str) {
        new FetchData((AppCompatActivity) getActivity(), false, str, true) {
            @Override
            public void onResponse(JSONObject jSONObject, boolean z) {
                try {
                    // The cache is written before parsing; a response that fails to parse is
                    // dropped from it again, so the next open fetches anew.
                    PrefsUtil.getInstance(ProductsFragment.this.getContext()).putString(productsCacheKey, jSONObject.toString()).apply();
                    parseProducts(jSONObject.toString());
                    jSONObject.toString();
                    // The server "message" is only toasted when the FetchData flag z is false.
                    // When z is true, the method returns without a toast.
                    if (z || !jSONObject.has("message"))
                        return;
                    Toast.makeText(ProductsFragment.this.getActivity(), jSONObject.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
            }
        }.execute();
    }

    private void registerProductsReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter("broad_cast_changed_v_revie_product");
            productsChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Fetches again with the same key that serves as the request path, so the
                    // cache entry is overwritten with the new response.
                    fetchProducts(productsCacheKey);
                }
            };
            getActivity().registerReceiver(productsChangeReceiver, intentFilter);
        } catch (Exception e) {
        }
    }

    private void findRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
    }

    /**
     * Any missing required field or JSON error aborts the whole parse inside the catch. Rows added
     * before the failure stay in the list, but notifyDataSetChanged and the cart broadcast are
     * skipped.
     */
    private void parseProducts(String str) {
        try {
            // Each parse replaces the list and adapter with new instances, so the clear() below
            // only ever empties a list that is already empty.
            setupAdapter();
            JSONArray jSONArray = new JSONObject(str).getJSONArray("productsCategories");
            productsList.clear();
            productsAdapter.notifyDataSetChanged();
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                ProductsCategoryModel productsCategoryModel = new ProductsCategoryModel();
                productsCategoryModel.setTitle(jSONObject.getString("title"));
                productsCategoryModel.setHeader(true);
                productsList.add(productsCategoryModel);
                JSONArray jSONArray2 = jSONObject.getJSONArray("products");
                for (int i2 = 0; i2 < jSONArray2.length(); i2++) {
                    ProductsCategoryModel productsCategoryModel2 = new ProductsCategoryModel();
                    JSONObject jSONObject2 = jSONArray2.getJSONObject(i2);
                    productsCategoryModel2.setId(jSONObject2.getString("id"));
                    productsCategoryModel2.setTitle(jSONObject2.getString("title"));
                    productsCategoryModel2.setThumb(jSONObject2.getString("image"));
                    productsCategoryModel2.setDishContents(jSONObject2.getString("dishContents"));
                    if (jSONObject2.has("big_image")) {
                        productsCategoryModel2.setBig_image(jSONObject2.getString("big_image"));
                    }
                    productsCategoryModel2.setHeader(false);
                    ArrayList arrayList = new ArrayList();
                    // The index i3 links each title in R.array.product_details_additional to
                    // Constants.optionTypes[i3]. Both arrays must list groups in the same order.
                    for (int i3 = 0; i3 < getResources().getStringArray(R.array.product_details_additional).length; i3++) {
                        ProductsAdditionalModel productsAdditionalModel = new ProductsAdditionalModel();
                        productsAdditionalModel.setTitle(getResources().getStringArray(R.array.product_details_additional)[i3]);
                        boolean z = true;
                        // Index 2 is the only group that is not required, and its options are the
                        // only multi-select ones. Every other group is required and single-select.
                        if (!(i3 != 2)) {
                            z = false;
                        }
                        productsAdditionalModel.setRequired(z);
                        ArrayList arrayList2 = new ArrayList();
                        JSONArray jSONArray3;
                        try {
                            jSONArray3 = jSONObject2.getJSONArray(Constants.optionTypes[i3]);
                        } catch (Exception unused) {
                            // Option groups missing from the product are skipped
                            continue;
                        }
                        // When a group key is missing, that group is left out of the product
                        // entirely. This means a later group shifts to a lower position in the
                        // product's list, even though its flags still come from i3.
                        for (int i4 = 0; i4 < jSONArray3.length(); i4++) {
                            JSONObject jSONObject3 = jSONArray3.getJSONObject(i4);
                            ProductsAdditionalOptionsModel productsAdditionalOptionsModel = new ProductsAdditionalOptionsModel();
                            productsAdditionalOptionsModel.setId(jSONObject3.getString("id"));
                            productsAdditionalOptionsModel.setTitle(jSONObject3.getString("title"));
                            productsAdditionalOptionsModel.setPrice(jSONObject3.getString("price"));
                            productsAdditionalOptionsModel.setPriceToShow(jSONObject3.getString("price"));
                            boolean z2 = i3 == 2;
                            productsAdditionalOptionsModel.setMultiSelect(z2);
                            if (jSONObject3.has("onSale")) {
                                productsAdditionalOptionsModel.setOnSale(jSONObject3.getBoolean("onSale"));
                                productsAdditionalOptionsModel.setSaleprice(jSONObject3.getString("salePrice"));
                                if (productsAdditionalOptionsModel.isOnSale()) {
                                    // When an option is on sale, price holds salePrice while
                                    // priceToShow keeps the original price. For example, price
                                    // "50" with salePrice "40" gives price "40" and priceToShow
                                    // "50".
                                    productsAdditionalOptionsModel.setPrice(jSONObject3.getString("salePrice"));
                                }
                            }
                            // Group 0 options must have an "options" object with bundleId and
                            // bundleName. The first option in group 0 is preselected, and its
                            // price and sale state become the product's displayed price.
                            if (i3 == 0) {
                                if (i4 == 0) {
                                    productsCategoryModel2.setPrice(jSONObject3.getString("price"));
                                    if (jSONObject3.has("onSale")) {
                                        jSONObject3.getBoolean("onSale");
                                        productsCategoryModel2.setOnSale(jSONObject3.getBoolean("onSale"));
                                        productsCategoryModel2.isOnSale();
                                        productsCategoryModel2.setSaleprice(jSONObject3.getString("salePrice"));
                                    }
                                }
                                JSONObject jSONObject4 = jSONObject3.getJSONObject("options");
                                productsAdditionalOptionsModel.setBundleID(jSONObject4.getString("bundleId"));
                                productsAdditionalOptionsModel.setBundleName(jSONObject4.getString("bundleName"));
                                productsAdditionalOptionsModel.setSelected(i4 == 0);
                            }
                            arrayList2.add(productsAdditionalOptionsModel);
                        }
                        productsAdditionalModel.setArrayList(arrayList2);
                        arrayList.add(productsAdditionalModel);
                    }
                    productsCategoryModel2.setProductsAdditionalArrayList(arrayList);
                    productsList.add(productsCategoryModel2);
                }
            }
            productsAdapter.notifyDataSetChanged();
            // This is a static view owned by DetailsActivity, so this fragment can only be hosted
            // there.
            DetailsActivity.progressView.setVisibility(View.GONE);
            // The activity's cart bar waits for the menu, so the cart is reported to it again now
            new CartFunctions((AppCompatActivity) getActivity(), (DetailsActivity) getActivity()).reloadCart();
            // Scoped to this app's package so that only its own receivers get the cart refresh.
            Intent intent = new Intent("refrechActivtyCart");
            intent.setPackage(getContext().getPackageName());
            getActivity().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            PrefsUtil.getInstance(getContext()).remove(productsCacheKey).apply();
        }
    }

    private void setupAdapter() {
        productsList = new ArrayList<>();
        productsAdapter = new ProductsAdapter((AppCompatActivity) getActivity(), productsList, restaurantId, restaurantHashInfo, restaurantJson);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(productsAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.view_recycler, viewGroup, false);
        if (getArguments() != null) {
            restaurantId = getArguments().getString("restaurant_id");
            restaurantJson = getArguments().getString("restaurantJson");
            restaurantHashInfo = (HashMap) getArguments().getSerializable("restaurant_hash_Info");
        }
        findRecyclerView();
        setupAdapter();
        // Throws a NullPointerException when the arguments are missing or have no
        // "restaurant_hash_Info", because restaurantHashInfo stays null.
        productsCacheKey = "products/" + restaurantHashInfo.get("username") + ".json";
        String strD = PrefsUtil.getInstance(getContext()).getString(productsCacheKey, "");
        // An empty cached value means nothing has been cached yet. A non-empty cache is shown
        // without any network request until a change broadcast triggers a fetch.
        if (strD.equals("")) {
            fetchProducts(productsCacheKey);
        } else {
            parseProducts(strD);
        }
        registerProductsReceiver();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter and animator lets the destroyed view hierarchy be released while
        // the fragment instance itself is kept.
        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter((RecyclerView.Adapter) null);
            recyclerView = null;
        }
        // Pairs with the registration in onCreateView. Throws if registerProductsReceiver failed
        // silently, because productsChangeReceiver is then still null.
        getActivity().unregisterReceiver(productsChangeReceiver);
        super.onDestroyView();
    }
}
