/*
 * Holds a title together with a list of filter rows. Both are set once in the constructor and are
 * only read afterwards, and the list is kept as the same reference the caller passed in.
 */
package com.valnovex.models;

import java.util.ArrayList;

public class FilterModel {

    private String title;
    private ArrayList<FilterRowModel> filterRowArrayList;

    public FilterModel(String title, ArrayList<FilterRowModel> filterRowArrayList) {
        this.title = title;
        this.filterRowArrayList = filterRowArrayList;
    }

    public ArrayList<FilterRowModel> getFilterRowArrayList() {
        return filterRowArrayList;
    }

    public String getTitle() {
        return title;
    }
}
