/*
 * Builds a three-section filter screen, with sort, arrange and cuisine type sections, and on
 * submit starts the restaurant list with the chosen values. Each section pairs display titles from
 * string-array resources with request values from Constants, holding them as FilterRowModel rows
 * inside FilterModel sections. filterModels is the list FilterAdapter was created with, so rows
 * added here appear through the adapter, and the adapter's own list is read back on submit.
 * onCreate must build the adapter before the sections, because each added section notifies it.
 */
package com.valnovex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valnovex.R;
import com.valnovex.Singleton.SingletonData;
import com.valnovex.adapters.FilterAdapter;
import com.valnovex.common.Constants;
import com.valnovex.common.MyActivity;
import com.valnovex.common.Toolbar;
import com.valnovex.models.FilterModel;
import com.valnovex.models.FilterRowModel;

import java.util.ArrayList;

public class FilterActivity extends MyActivity implements View.OnClickListener {
    private TextView submitText;
    private RecyclerView recyclerView;
    private ArrayList<FilterModel> filterModels;
    private FilterAdapter filterAdapter;
    /**
     * Sections are identified by their index: 0 is sort, 1 is arrange and 2 is cuisine type.
     */
    private int sectionCount = 3;
    private final String logTag = FilterActivity.class.getSimpleName();

    private String[] loadStringArray(int id) {
        return getResources().getStringArray(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        filterModels = new ArrayList<>();
        Toolbar toolbar = new Toolbar(this);
        toolbar.initViews(true);
        toolbar.setTitle(getResources().getString(R.string.filter));
        toolbar.setBackVisible(true);

        bindViews();
        setupRecycler();
        // Must follow setupRecycler, since each added section calls notifyItemInserted on
        // filterAdapter.
        buildFilterSections();
    }

    private void bindViews() {
        submitText = (TextView) findViewById(R.id.activity_filter_submit);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    private void buildFilterSections() {
        for (int i = 0; i < sectionCount; i++) {
            ArrayList<FilterRowModel> filterRowArrayList = new ArrayList<>();
            String[] titles = new String[0], values=new String[0];
            String headerTitle = "";
            boolean multiSelect = false;
            if (i == 0) {
                titles = loadStringArray(R.array.filter_sort_array);
                values = Constants.sortOptions;
                multiSelect = false;
                headerTitle = getResources().getString(R.string.filter_sort);
            } else if (i == 1) {
                titles = loadStringArray(R.array.filter_arrange_array);
                values = Constants.restaurantFilters;
                multiSelect = false;
                headerTitle = getResources().getString(R.string.filter_arrange);
            } else if (i == 2) {
                titles = loadStringArray(R.array.filter_type_array);
                values = Constants.cuisineCategories;
                multiSelect = true;
                headerTitle = getResources().getString(R.string.filter_type);
            }

            // Each values array needs at least as many entries as its titles array, because row j
            // reads values[j].
            for (int j = 0; j < titles.length; j++) {
                FilterRowModel nestedModel = new FilterRowModel();
                nestedModel.setTitle(titles[j]);
                nestedModel.setValue(values[j]);
                nestedModel.setMultiSelect(multiSelect);
                // Single-choice sections start with their first row selected, while the
                // multi-choice cuisine section starts with nothing selected.
                nestedModel.setSelected(j == 0 && !multiSelect);
                filterRowArrayList.add(nestedModel);
            }
            FilterModel model = new FilterModel(headerTitle, filterRowArrayList);
            filterModels.add(model);
            filterAdapter.notifyItemInserted(filterModels.size() - 1);
        }
    }

    private void setupRecycler() {
        ViewCompat.setElevation(submitText, getResources().getDimension(R.dimen.bottom_navigation_elevation));
        submitText.setOnClickListener(this);

        filterAdapter = new FilterAdapter(this, filterModels);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(filterAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v == submitText) {
            String sortBy = "", filterOnly="", cuisines = "";
            for (int i = 0; i < sectionCount; i++) {
                // Reads the adapter's list by section index, relying on it keeping the order built
                // in buildFilterSections.
                ArrayList<FilterRowModel> filterRowArrayList = filterAdapter.filters.get(i).getFilterRowArrayList();
                for (int j = 0; j < filterRowArrayList.size(); j++) {
                    if (filterRowArrayList.get(j).isSelected()) {
                        if (i == 0) {
                            // Single-choice sections keep the value of the last selected row.
                            sortBy = filterRowArrayList.get(j).getValue();
                        } else if (i == 1) {
                            filterOnly = filterRowArrayList.get(j).getValue();
                        } else if (i == 2) {
                            // Selected cuisines are appended as query fragments: rows 1 and 3 with
                            // values a and c give "&cuisines[]=a&cuisines[]=c", while a selected
                            // row 0 starts the string afresh.
                            cuisines = String.format("%s%s", j==0?"":cuisines, String.format("&cuisines[]=%s", filterRowArrayList.get(j).getValue()));
                            SingletonData.getInstance().addSelectedCuisine(filterRowArrayList.get(j).getValue());
                        }
                    }
                }
            }
            Intent intent=new Intent(this, RestaurantsActivity.class);
            intent.putExtra("type","restaurant");
            intent.putExtra("sort_by", sortBy);
            intent.putExtra("filter_only", filterOnly);
            intent.putExtra("&cuisines[]=%s", cuisines);
            startActivity(intent);
            // Finishing here removes the filter screen, so back from the new list does not return
            // to it.
            finish();
        }
    }
}
