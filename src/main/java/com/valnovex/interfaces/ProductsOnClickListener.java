package com.valnovex.interfaces;

import com.valnovex.models.ProductsAdditionalModel;

import java.util.ArrayList;

/**
 * Implemented by DetailsActivity; ProductsAdapter calls it when a product row is tapped.
 */
public interface ProductsOnClickListener {
    /**
     * Called once per tapped row, with that row's product name, id, additional models and image.
     */
    void onProductClicked(String productName, String id, ArrayList<ProductsAdditionalModel> additionalModels, String productImg);
}
