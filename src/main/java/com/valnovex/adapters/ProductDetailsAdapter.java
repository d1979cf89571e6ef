/*
 * Shows groups of product options, one row per group, each with a title and a nested list of its
 * options drawn by ProductDetailsRowAdapter. A group whose option list is empty is hidden together
 * with its title. Each nested adapter gets the group's own list, so selections made in a row
 * change the models held here.
 */
package com.valnovex.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valnovex.R;
import com.valnovex.models.ProductsAdditionalModel;

import java.util.ArrayList;

public class ProductDetailsAdapter extends RecyclerView.Adapter<ProductDetailsAdapter.ItemViewHolder> {

    private final String tag = ProductDetailsAdapter.class.getSimpleName();
    private AppCompatActivity activity;
    public ArrayList<ProductsAdditionalModel> products;

    public ProductDetailsAdapter(AppCompatActivity activity, ArrayList<ProductsAdditionalModel> products) {
        this.activity = activity;
        this.products = products;
    }
/**
 * Points at the nested adapter of whichever row was bound last; each bind replaces it, so it is
 * not tied to any particular group.
 */
public ProductDetailsRowAdapter rowAdapter;
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final ProductsAdditionalModel model = products.get(position);

        // Visibility is set in both branches because holders are recycled, so a row hidden for an
        // empty group must be shown again for a filled one.
        if (model.getArrayList().size()>0)
        {  holder.rootView.setVisibility(View.VISIBLE);}
        else holder.rootView.setVisibility(View.GONE);

        if (model.getArrayList().size()>0)
        {
            holder.titleView.setVisibility(View.VISIBLE);
        }
        else {holder.titleView.setVisibility(View.GONE);}

        holder.titleView.setText(model.getTitle());
          // A new nested adapter on every bind; the layout manager was set once when the holder
          // was created.
          rowAdapter = new ProductDetailsRowAdapter(activity, model.getArrayList());

            holder.optionsList.setAdapter(rowAdapter);

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_product_details_recycler, parent, false));
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private TextView titleView;
        private RecyclerView optionsList;

        ItemViewHolder(View view) {
            super(view);
            rootView=view;
            bindViews();
            setupLayoutManager();

        }

        private void bindViews() {
            titleView = (TextView) rootView.findViewById(R.id.row_filter_recycler_title);
            optionsList = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        }

        private void setupLayoutManager() {

            optionsList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        }
    }

}
