/*
 * Shows the products of one order, one row per product with its bundle title, quantity and price.
 * The list passed in is kept by reference and read on each bind. The activity is used only to
 * reach string resources when formatting the price.
 */
package com.valnovex.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valnovex.R;
import com.valnovex.functions.MainFunctions;
import com.valnovex.models.OrderProductsModel;

import java.util.ArrayList;

public class OrderProductsAdapter extends RecyclerView.Adapter<OrderProductsAdapter.ItemViewHolder> {
    private ArrayList<OrderProductsModel> products;
    private AppCompatActivity activity;
    private final String tag = OrderProductsAdapter.class.getSimpleName();

    public OrderProductsAdapter(AppCompatActivity activity, ArrayList<OrderProductsModel> products) {
        this.activity = activity;
        this.products = products;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.row_order_details_product, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        OrderProductsModel product = products.get(position);
        holder.title.setText(product.getBundleTitle());
        holder.quantity.setText(product.getQuantity());
        // The price is first formatted by MainFunctions.formatPrice and then passed to the
        // currency string resource, which serves as the format pattern. The price appears wherever
        // that resource places its placeholder.
        holder.price.setText(String.format(activity.getResources().getString(R.string.currency), MainFunctions.formatPrice(product.getPrice())));
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Caches the three text views of row_order_details_product, looked up once per inflated row.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView quantity;
        private TextView price;
        ItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.row_order_product_title);
            quantity = itemView.findViewById(R.id.row_order_product_quantity);
            price = itemView.findViewById(R.id.row_order_product_price);

        }
    }

}
