/*
 * Serializable state of one add-on option. It holds an id and title, a base price and a separate
 * price string for display, a sale flag and sale price, the bundle the option belongs to,
 * selection flags, and updated price, quantity, total, note and purchasable id values. Accessors
 * store or return values unchanged, so no price or total is computed or kept consistent here.
 */
package com.valnovex.models;

import java.io.Serializable;

public class ProductsAdditionalOptionsModel implements Serializable{

    private String id;

    /**
     * Starts false and changes only through setPriceChanged.
     */
    private boolean isPriceChanged = false;
    private String title;
    private String price;
    /**
     * Set separately from price, so the displayed text can differ from the base price. Neither
     * value is derived from the other.
     */
    private String priceToShow;

    /**
     * bundleID and bundleName are set independently, and nothing checks that they describe the
     * same bundle.
     */
    private String bundleID;
    /**
     * isSelected and isMultiSelect both default to false. The option holds no link to sibling
     * options, so selecting it never changes any other option's isSelected.
     */
    private boolean isSelected;
    private boolean isMultiSelect;
    private String bundleName;

    /**
     * The updated values start null and are separate from price and priceToShow. Setting them
     * leaves the base and display prices untouched.
     */
    private String updatedPrice;
    private String updatedQty;
    private String updatedTotal;
    private String updatedNote;
    private String updatedPurchasableId;
    private boolean isOnSale = false;
    /**
     * saleprice defaults to "0" and isOnSale to false. An option never put on sale therefore
     * returns "0", not null, from getSaleprice.
     */
    private String saleprice = "0";
    private String dishContents;

    public String getBundleID() {
        return bundleID;
    }
    public String getBundleName() {
        return bundleName;
    }

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceToShow() {
        return priceToShow;
    }

    public String getSaleprice() {
        return saleprice;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdatedNote() {
        return updatedNote;
    }

    public String getUpdatedPrice() {
        return updatedPrice;
    }

    public String getUpdatedPurchasableId() {
        return updatedPurchasableId;
    }

    public String getUpdatedQty() {
        return updatedQty;
    }

    public String getUpdatedTotal() {
        return updatedTotal;
    }

    public boolean isMultiSelect() {
        return isMultiSelect;
    }

    public boolean isOnSale() {
        return isOnSale;
    }

    public boolean isPriceChanged() {
        return isPriceChanged;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setBundleID(String bundleID) {
        this.bundleID = bundleID;
    }

    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMultiSelect(boolean multiSelect) {
        isMultiSelect = multiSelect;
    }

    public void setOnSale(boolean onSale) {
        isOnSale = onSale;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceChanged(boolean priceChanged) {
        isPriceChanged = priceChanged;
    }

    public void setPriceToShow(String priceToShow) {
        this.priceToShow = priceToShow;
    }

    public void setSaleprice(String saleprice) {
        this.saleprice = saleprice;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdatedNote(String updatedNote) {
        this.updatedNote = updatedNote;
    }

    public void setUpdatedPrice(String updatedPrice) {
        this.updatedPrice = updatedPrice;
    }

    public void setUpdatedPurchasableId(String updatedPurchasableId) {
        this.updatedPurchasableId = updatedPurchasableId;
    }

    public void setUpdatedQty(String updatedQty) {
        this.updatedQty = updatedQty;
    }

    public void setUpdatedTotal(String updatedTotal) {
        this.updatedTotal = updatedTotal;
    }
}
