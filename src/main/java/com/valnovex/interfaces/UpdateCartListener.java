package com.valnovex.interfaces;

/**
 * Receives the cart totals after a change, in the order the callers pass them.
 */
public interface UpdateCartListener {
    /**
     * All four values are strings, so swapped arguments still compile; keep the order.
     */
    void onCartUpdated(String totalPrice, String totalDiscount, String minimumOrder, String itemSubtotal);
}
