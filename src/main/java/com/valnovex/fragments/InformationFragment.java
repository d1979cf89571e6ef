/*
 * Displays restaurant information from a JSON string passed in the "array" argument: the first and
 * last name, the delivery time with a minutes label, and a list of work hours built from the
 * "workHoursNew" array. onCreateView binds the views and creates the empty hours list and its
 * adapter before parsing, because loadInformation appends to that list and then notifies the
 * adapter.
 */
package com.valnovex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valnovex.R;
import com.valnovex.adapters.HoursAdapter;
import com.valnovex.models.HoursModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InformationFragment extends Fragment {
    
    private final String TAG = InformationFragment.class.getSimpleName();
    //Views
    View rootView;
    TextView nameView;
    TextView deliveryView;
    RecyclerView hoursRecycler;
    
    //Data
    ArrayList<HoursModel> hours;
    HoursAdapter hoursAdapter;
    
    private void initViews() {
        nameView = rootView.findViewById(R.id.information_name);
        hoursRecycler = rootView.findViewById(R.id.information_recyclerView);
        deliveryView = rootView.findViewById(R.id.deliveryTime);
    }
    
    private void setupRecycler() {
        hours = new ArrayList<>();
        hoursAdapter = new HoursAdapter(hours);
        hoursRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        hoursRecycler.setAdapter(hoursAdapter);
    }
    
    
    /**
     * Expects a "restaurant" object at the top level; any missing key or malformed JSON throws,
     * the stack trace is printed, and parsing stops at that point.
     */
    private void loadInformation(String jsonString) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
            jsonObject = jsonObject.getJSONObject("restaurant");
            nameView.setText(String.format("%s %s", jsonObject.getString("firstName"), jsonObject.getString("lastName")));
            deliveryView.setText(jsonObject.getString("deliveryTime")+" "+getString(R.string.minuites));
            JSONArray workHours = jsonObject.getJSONArray("workHoursNew");
            for (int i = 0; i < workHours.length(); i++) {
                // Each entry holds a type and up to three opening and closing pairs; all eight
                // keys read below must be present or the loop stops.
                JSONObject innerObject = workHours.getJSONObject(i);
                HoursModel model = new HoursModel();
                model.setType(innerObject.getString("type"));
                model.setOpeningTime(innerObject.getString("openingTime"));
                model.setClosingTime(innerObject.getString("closingTime"));
                model.setOpeningTime2(innerObject.getString("openingTime2"));
                model.setClosingTime2(innerObject.getString("closingTime2"));
                model.setOpeningTime3(innerObject.getString("openingTime3"));
                model.setClosingTime3(innerObject.getString("closingTime3"));
                // Only the exact string "false" means open; "true", "False" or any other value
                // marks the entry closed.
                model.setClosed(innerObject.getString("closed").compareTo("false") != 0);
                hours.add(model);
            }
            hoursAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Init
        rootView = inflater.inflate(R.layout.fragment_information, container, false);
        // Init Views
        initViews();
        // Init RecyclerView
        setupRecycler();
        // The arguments must exist and hold "array", since getArguments() is used without a null
        // check.
        loadInformation(getArguments().getString("array"));
        return rootView;
    }
}
