/*
 * Lists the options of one group with title, price and a selection marker, and changes each option
 * model's selected flag in place when its row is tapped. Single-select options act like radio
 * buttons through selectSingle, and multi-select options act like checkboxes. The list is the one
 * given to the constructor, so the caller sees selection changes on the same model objects.
 */
package com.valnovex.adapters;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valnovex.R;
import com.valnovex.functions.MainFunctions;
import com.valnovex.models.ProductsAdditionalOptionsModel;

import java.util.ArrayList;

public class ProductDetailsRowAdapter extends RecyclerView.Adapter<ProductDetailsRowAdapter.ItemViewHolder> {

    private final String tag = ProductDetailsRowAdapter.class.getSimpleName();
    private AppCompatActivity activity;
    public ArrayList<ProductsAdditionalOptionsModel> options;

    ProductDetailsRowAdapter(AppCompatActivity activity, ArrayList<ProductsAdditionalOptionsModel> options) {
        this.activity = activity;
        this.options = options;
    }

    /**
     * Marks only the option at position as selected and clears every other one: with three options
     * and position 1 the flags become false, true, false.
     */
    private void selectSingle(int position) {
        for (int i = 0; i < options.size(); i++) {
            options.get(i).setSelected(i == position);
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final ProductsAdditionalOptionsModel model = options.get(position);
        holder.titleView.setText(model.getTitle());

        holder.priceView.setText(String.format(activity.getResources().getString(R.string.currency), MainFunctions.formatPrice(model.getPrice())));

        // On sale, the main price shows the sale price and the second view shows getPriceToShow
        // struck through; otherwise the second view is hidden. Visibility is set in both branches
        // because holders are reused.
        if (model.isOnSale())
        {
            holder.priceView.setText(String.format(activity.getResources().getString(R.string.currency), MainFunctions.formatPrice( model.getSaleprice())));
            holder.salePriceView.setText(String.format(activity.getResources().getString(R.string.currency), MainFunctions.formatPrice (""+ model.getPriceToShow())));
            holder.salePriceView.setPaintFlags(holder.salePriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.salePriceView.setVisibility(View.VISIBLE);

        }
       else {
        holder.priceView.setText(String.format(activity.getResources().getString(R.string.currency), MainFunctions.formatPrice(model.getPrice())));
        holder.salePriceView.setVisibility(View.GONE); }

        // Only one marker shows: the plain selection view for single-select options, or the image
        // for multi-select ones. Each uses the selected background when the option is selected.
        holder.selectionView.setBackground(ContextCompat.getDrawable(activity, model.isSelected() ? R.drawable.bg_row_filter_selected : R.drawable.bg_row_filter_normal));
        holder.multiSelectView.setBackground(ContextCompat.getDrawable(activity, model.isSelected() ? R.drawable.bg_row_filter_selected : R.drawable.bg_row_filter_multiselect));
        holder.selectionView.setVisibility(model.isMultiSelect() ? View.GONE : View.VISIBLE);
        holder.multiSelectView.setVisibility(model.isMultiSelect() ? View.VISIBLE : View.GONE);

        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                // A selected option that has a bundle id cannot be cleared by tapping, and a toast
                // is shown instead; without a bundle id, tapping clears it.
                if (model.isSelected()) {
                    if(model.getBundleID()!=null)
                    {

                        Toast.makeText(activity,"يجب تحديد خيار واحد على الأقل",Toast.LENGTH_LONG).show();


                    }
                    else {

                        model.setSelected(false);
                    }
                } else {
                    // Multi-select adds this option and leaves the others as they are.
                    // Single-select clears every other option in the list, multi-select ones
                    // included.
                    if( model.isMultiSelect()){

                        options.get(holder.getAdapterPosition()).setSelected(true);

                  }
                    else {
                        selectSingle(holder.getAdapterPosition()); // only if single select

                    }



                }
                // Redraws every row, since selectSingle may have changed rows other than the one
                // tapped.
                notifyDataSetChanged();
            }
        });


    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_product_details, parent, false));
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    /**
     * Looks up the row's views once; rowLayout is the tap target, and the option model is read
     * again on each bind.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        private View rowLayout, selectionView;
        private TextView titleView, priceView,salePriceView;
        private ImageView multiSelectView;

        ItemViewHolder(View view) {
            super(view);
            rowLayout = (View) view.findViewById(R.id.row_product_details_layout);
            titleView = (TextView) view.findViewById(R.id.row_product_details_title);
            priceView = (TextView) view.findViewById(R.id.row_product_details_price);
            salePriceView = (TextView) view.findViewById(R.id.row_product_details_price_saled);

            selectionView = (View) view.findViewById(R.id.row_product_details_selection);
            multiSelectView = (ImageView) view.findViewById(R.id.row_product_details_multiselect);
        }
    }
}
