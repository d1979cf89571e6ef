package com.valnovex.interfaces;

import com.valnovex.models.OrderProductsModel;

import java.util.ArrayList;

/**
 * Called by CartFunctions once the cart has been read. data[0] is the restaurant row
 * {id, name, username, photo, minimum_order_price, current_status} and data[1] the totals
 * {itemSubtotal, totalDiscount, baseShippingCost, totalPrice}; both rows are null for an empty cart.
 */
public interface CartListener {
    /**
     * Check data[0] and data[1] for null before reading them, since an empty cart nulls both rows.
     */
    void onCartLoaded(String[][] data, ArrayList<OrderProductsModel> products);
}
