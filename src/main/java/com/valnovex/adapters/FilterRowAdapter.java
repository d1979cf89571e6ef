/*
 * Shows the options of one filter group and toggles their selected flag on tap, writing straight
 * into the FilterRowModel list it was given. Multi-select rows show an image marker and can be
 * selected alongside others. The other rows show a plain marker and act like radio buttons:
 * selecting one clears every other row in the list. After each tap the whole list is redrawn so
 * every marker matches its model.
 */
package com.valnovex.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valnovex.R;
import com.valnovex.models.FilterRowModel;

import java.util.ArrayList;

public class FilterRowAdapter extends RecyclerView.Adapter<FilterRowAdapter.ItemViewHolder> {

    private final String tag = FilterRowAdapter.class.getSimpleName();

    private AppCompatActivity activity;
    public ArrayList<FilterRowModel> rows;

    FilterRowAdapter(AppCompatActivity activity, ArrayList<FilterRowModel> rows){
        this.activity = activity;
        this.rows = rows;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, int position) {
        final FilterRowModel row = rows.get(position);

        holder.titleView.setText(row.getTitle());

        // Both markers take their background from the selected flag, but only one of them is
        // visible, chosen by isMultiSelect below.
        holder.normalView.setBackground(ContextCompat.getDrawable(activity, row.isSelected() ? R.drawable.bg_row_filter_selected : R.drawable.bg_row_filter_normal));
        holder.multiselectView.setBackground(ContextCompat.getDrawable(activity, (!row.isSelected() ? R.drawable.bg_row_filter_multiselect : R.drawable.bg_row_filter_selected)));

        holder.normalView.setVisibility(row.isMultiSelect() ? View.GONE : View.VISIBLE);
        holder.multiselectView.setVisibility(row.isMultiSelect() ? View.VISIBLE : View.GONE);

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a selected row only deselects it, in either mode, so a single-choice
                // group can end with nothing selected.
                if(row.isSelected())
                    row.setSelected(false);
                else {
                    if(row.isMultiSelect()){
                        // Multi-select turns on just this row and leaves the others as they are.
                        rows.get(holder.getAdapterPosition()).setSelected(true);
                    } else {
                        // For example, tapping the third of four rows leaves only index 2
                        // selected, whatever was selected before, including multi-select rows.
                        selectRow(holder.getAdapterPosition());
                    }
                }
                // A full redraw, because selectRow can change rows other than the tapped one.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {return rows.size();}

    /**
     * Sets every row's flag, true only at position.
     */
    private void selectRow(int position){
        for (int i=0; i<rows.size(); i++)
            rows.get(i).setSelected(i == position);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        private View layout;
        private TextView titleView;
        private View normalView;
        private ImageView multiselectView;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.row_filter_layout);
            titleView = itemView.findViewById(R.id.row_filter_title);
            normalView = itemView.findViewById(R.id.row_filter_normal);
            multiselectView = itemView.findViewById(R.id.row_filter_multiselect);
        }

    }
}
