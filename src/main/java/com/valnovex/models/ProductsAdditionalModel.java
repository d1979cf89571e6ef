/*
 * Serializable group of add-on options for one product: a title, a required flag and the list of
 * options, each stored and returned exactly as given.
 */
package com.valnovex.models;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductsAdditionalModel implements Serializable {

   private String title;
    /**
     * Defaults to false until setRequired(true). Nothing in this class checks whether any option
     * in the list is selected.
     */
    private boolean isRequired;
    private ArrayList<ProductsAdditionalOptionsModel> arrayList;

    public ArrayList<ProductsAdditionalOptionsModel> getArrayList() {
        return arrayList;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setArrayList(ArrayList<ProductsAdditionalOptionsModel> arrayList) {
        this.arrayList = arrayList;
    }

    public void setRequired(boolean required) {
        isRequired = required;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
