/*
 * Mutable entry in a product list that can be marked as a header through isHeader or hold a
 * product. A product has a title, id, price, thumbnail, large image, contents text, sale state and
 * groups of add-on options. Values are stored and returned unchanged, and none is derived from
 * another.
 */
package com.valnovex.models;

import java.util.ArrayList;

public class ProductsCategoryModel {

    /**
     * In this declaration only dishContents and big_image get a default, the empty string. title,
     * id, price and thumb start null until set.
     */
    private String title, id, price, thumb, dishContents = "", big_image = "";

    /**
     * Null until setProductsAdditionalArrayList is called. The list is stored without copying, so
     * the caller and this object share it.
     */
    private ArrayList<ProductsAdditionalModel> productsAdditionalArrayList;

    /**
     * isHeader takes Java's default false and isOnSale an explicit false. Together with saleprice
     * starting at "0", an item never put on sale reports false and "0".
     */
    private boolean isHeader, isOnSale = false;
    private String saleprice = "0";

    public String getBig_image() {
        return big_image;
    }

    public String getDishContents() {
        return dishContents;
    }

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public ArrayList<ProductsAdditionalModel> getProductsAdditionalArrayList() {
        return productsAdditionalArrayList;
    }

    public String getSaleprice() {
        return saleprice;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public boolean isOnSale() {
        return isOnSale;
    }

    public void setBig_image(String big_image) {
        this.big_image = big_image;
    }

    public void setDishContents(String dishContents) {
        this.dishContents = dishContents;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOnSale(boolean onSale) {
        isOnSale = onSale;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductsAdditionalArrayList(ArrayList<ProductsAdditionalModel> productsAdditionalArrayList) {
        this.productsAdditionalArrayList = productsAdditionalArrayList;
    }

    public void setSaleprice(String saleprice) {
        this.saleprice = saleprice;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
