package com.valnovex.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One line of a cart or order: a product bundle with its options, unit price and quantity.
 * Serializable, so lists of lines travel as intent extras and inside OrdersModel.
 */
public class OrderProductsModel implements Serializable {

    /**
     * The line's index in the cart, or -1 once it no longer matches one.
     */
    private int postion;
    /**
     * Price and quantity are strings, so parse them to compute: "1500" and "2" give a line total
     * of 3000.
     */
    private String bundleTitle, restaurantID, restaurantName, price, thumb, quantity, productId;
    /**
     * The element type must stay Serializable, or passing a line as an intent extra fails.
     */
    private ArrayList<ProductsAdditionalOptionsModel> additionalOptionsArrayList;

    public int getPostion() {
        return postion;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }

    public String getBundleTitle() {
        return bundleTitle;
    }

    public void setBundleTitle(String bundleTitle) {
        this.bundleTitle = bundleTitle;
    }

    public String getRestaurantID() {
        return restaurantID;
    }

    public void setRestaurantID(String restaurantID) {
        this.restaurantID = restaurantID;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public ArrayList<ProductsAdditionalOptionsModel> getAdditionalOptionsArrayList() {
        return additionalOptionsArrayList;
    }

    public void setAdditionalOptionsArrayList(ArrayList<ProductsAdditionalOptionsModel> additionalOptionsArrayList) {
        this.additionalOptionsArrayList = additionalOptionsArrayList;
    }
}
