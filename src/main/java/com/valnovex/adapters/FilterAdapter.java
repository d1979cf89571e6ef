/*
 * Shows filter groups, each a title above a nested vertical list of options handled by
 * FilterRowAdapter. Every bind builds a new FilterRowAdapter over the group's own row list.
 * Selections made in a nested list therefore change the FilterModel objects held in this adapter's
 * public filters list.
 */
package com.valnovex.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valnovex.R;
import com.valnovex.models.FilterModel;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ItemViewHolder> {

    private final String tag = FilterAdapter.class.getSimpleName();

    private AppCompatActivity activity;
    public ArrayList<FilterModel> filters;
    /**
     * Holds only the adapter made by the most recent bind, so it refers to whichever group was
     * bound last.
     */
    public FilterRowAdapter rowAdapter;

    public FilterAdapter(AppCompatActivity activity, ArrayList<FilterModel> filters){
        this.activity = activity;
        this.filters = filters;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_filter_recycler, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        final FilterModel model = filters.get(position);

        holder.titleView.setText(model.getTitle());

        // A new nested adapter on each bind lets a recycled holder show the new group's rows
        // without carrying over the previous group's adapter.
        rowAdapter = new FilterRowAdapter(activity, model.getFilterRowArrayList());
        holder.recyclerView.setAdapter(rowAdapter);
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private TextView titleView;
        private RecyclerView recyclerView;

        ItemViewHolder(@NonNull View rootView) {
            super(rootView);

            this.rootView = rootView;
            findViews();
            // Each holder sets its layout manager once, when created, because a RecyclerView needs
            // one before it can show rows.
            setupLayoutManager();
        }

        private void findViews(){
            titleView = rootView.findViewById(R.id.row_filter_recycler_title);
            recyclerView = rootView.findViewById(R.id.recyclerView);
        }

        private void setupLayoutManager(){
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        }

    }
}
