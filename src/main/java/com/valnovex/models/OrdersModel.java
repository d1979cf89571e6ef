/*
 * Serializable bean for one order: date, status, amounts, note, a delivery address split into
 * separate strings, restaurant details, the ordered products and three flags. Amounts,
 * coordinates, discount and rate are all strings, so any parsing or arithmetic on them happens
 * outside this class. Each field has a getter that returns it and a setter that stores the
 * argument as given, with no validation and no value derived from another.
 */
package com.valnovex.models;

import java.io.Serializable;
import java.util.ArrayList;

public class OrdersModel implements Serializable {

    /**
     * Status is carried three ways, as text, id and code. None is derived from another here, so
     * each one a caller relies on must be set on its own.
     */
    private String date, statusText, statusId, deliveryAmount , totalAmount, orderStatusCode, note;
    private String addressCity, addressDescription, addressDistrict, addressFirstName, addressLastName;
    /**
     * discount is the only string given a default. getDiscount returns "0" rather than null when
     * it was never set, while every other string field starts null.
     */
    private String addressLatitude , addressPhone ,addressLongitude ,addressType, discount = "0";
    private String productId, id, restaurantImage, restaurantName, restaurantRate, restaurantUsername;
    /**
     * Package-private, unlike its neighbours, so classes in com.valnovex.models can write it
     * without the setter. It defaults to false.
     */
    boolean restaurantCanRate;
    /**
     * Null until setOrderProductsArrayList is called.
     */
    private ArrayList<OrderProductsModel> orderProductsArrayList;
    /**
     * isPriceChanged starts false and isEnabledRepeat starts true, so a new order reports repeat
     * as enabled unless setEnabledRepeat(false) is called.
     */
    private boolean isPriceChanged = false;
    private boolean isEnabledRepeat = true;

    public String getAddressCity() {
        return addressCity;
    }

    public String getAddressDescription() {
        return addressDescription;
    }

    public String getAddressDistrict() {
        return addressDistrict;
    }

    public String getAddressFirstName() {
        return addressFirstName;
    }

    public String getAddressLastName() {
        return addressLastName;
    }

    public String getAddressLatitude() {
        return addressLatitude;
    }

    public String getAddressLongitude() {
        return addressLongitude;
    }

    public String getAddressPhone() {
        return addressPhone;
    }

    public String getAddressType() {
        return addressType;
    }

    public String getDate() {
        return date;
    }

    public String getDeliveryAmount() {
        return deliveryAmount;
    }

    public String getDiscount() {
        return discount;
    }

    public String getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    /**
     * Returns the stored list itself, so adding to or removing from the result changes this
     * order's product list.
     */
    public ArrayList<OrderProductsModel> getOrderProductsArrayList() {
        return orderProductsArrayList;
    }

    public String getOrderStatusCode() {
        return orderStatusCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getRestaurantImage() {
        return restaurantImage;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public String getRestaurantRate() {
        return restaurantRate;
    }

    public String getRestaurantUsername() {
        return restaurantUsername;
    }

    public String getStatusId() {
        return statusId;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public boolean isEnabledRepeat() {
        return isEnabledRepeat;
    }

    public boolean isPriceChanged() {
        return isPriceChanged;
    }

    public boolean isRestaurantCanRate() {
        return restaurantCanRate;
    }

    public void setAddressCity(String addressCity) {
        this.addressCity = addressCity;
    }

    public void setAddressDescription(String addressDescription) {
        this.addressDescription = addressDescription;
    }

    public void setAddressDistrict(String addressDistrict) {
        this.addressDistrict = addressDistrict;
    }

    public void setAddressFirstName(String addressFirstName) {
        this.addressFirstName = addressFirstName;
    }

    public void setAddressLastName(String addressLastName) {
        this.addressLastName = addressLastName;
    }

    public void setAddressLatitude(String addressLatitude) {
        this.addressLatitude = addressLatitude;
    }

    public void setAddressLongitude(String addressLongitude) {
        this.addressLongitude = addressLongitude;
    }

    public void setAddressPhone(String addressPhone) {
        this.addressPhone = addressPhone;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDeliveryAmount(String deliveryAmount) {
        this.deliveryAmount = deliveryAmount;
    }

    /**
     * Passing null replaces the "0" default, after which getDiscount returns null.
     */
    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setEnabledRepeat(boolean enabledRepeat) {
        isEnabledRepeat = enabledRepeat;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Keeps the caller's list without copying it, so later changes the caller makes to that list
     * are visible through this order.
     */
    public void setOrderProductsArrayList(ArrayList<OrderProductsModel> orderProductsArrayList) {
        this.orderProductsArrayList = orderProductsArrayList;
    }

    public void setOrderStatusCode(String orderStatusCode) {
        this.orderStatusCode = orderStatusCode;
    }

    public void setPriceChanged(boolean priceChanged) {
        isPriceChanged = priceChanged;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setRestaurantCanRate(boolean restaurantCanRate) {
        this.restaurantCanRate = restaurantCanRate;
    }

    public void setRestaurantImage(String restaurantImage) {
        this.restaurantImage = restaurantImage;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    public void setRestaurantRate(String restaurantRate) {
        this.restaurantRate = restaurantRate;
    }

    public void setRestaurantUsername(String restaurantUsername) {
        this.restaurantUsername = restaurantUsername;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }
}
