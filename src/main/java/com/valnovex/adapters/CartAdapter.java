/*
 * Binds cart lines to rows with a title, an option line, a price and a quantity stepper. Each edit
 * goes through CartFunctions while a wait dialog is shown. Plus and minus keep the quantity
 * between 1 and 99 and send it with a dash-joined list of option IDs. Delete sends a zero
 * quantity, or clears the whole cart when it is the last line. CartFunctions answers in
 * onCartLoaded, which replaces or empties the list, passes four totals to the UpdateCartListener,
 * dismisses the dialog and redraws every row.
 */
package com.valnovex.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valnovex.R;
import com.valnovex.common.Dialog;
import com.valnovex.functions.CartFunctions;
import com.valnovex.functions.MainFunctions;
import com.valnovex.interfaces.CartListener;
import com.valnovex.interfaces.UpdateCartListener;
import com.valnovex.models.OrderProductsModel;

import java.util.ArrayList;

/**
 * Shows the cart lines and sends quantity changes and removals through CartFunctions, which calls
 * back into onCartLoaded.
 */
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ItemViewHolder> implements CartListener {

    private final String tag = CartAdapter.class.getSimpleName();

    private AppCompatActivity activity;
    /**
     * Replaced outright by onCartLoaded and setItems rather than filled in place, except for the
     * in-place clear on an empty reply.
     */
    public ArrayList<OrderProductsModel> items;
    private UpdateCartListener listener;
    private CartFunctions cartFunctions;
    private Dialog dialog;

    public CartAdapter(UpdateCartListener listener, AppCompatActivity activity, ArrayList<OrderProductsModel> items){
        this.items = items;
        this.activity = activity;
        this.listener = listener;
        // Passing this registers the adapter as the CartListener, so every CartFunctions reply
        // arrives in onCartLoaded.
        this.cartFunctions = new CartFunctions(activity, this);

        // One progress dialog is built here and reused; only its content text changes per request.
        // It is shown before each quantity or removal request and dismissed in onCartLoaded.
        this.dialog = new Dialog(activity);
        this.dialog.createBuilder();
        this.dialog.setTitle(activity.getResources().getString(R.string.wait));
        this.dialog.setProgress();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cart, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        final OrderProductsModel model = items.get(position);
        holder.titleView.setText(model.getBundleTitle());
        // With two or more options, the titles are joined with ", " by reading back the view's own
        // text on each pass, e.g. options "Large" and "Spicy" give "Large, Spicy".
        if (model.getAdditionalOptionsArrayList().size() > 1) {
            holder.additionalTitleView.setVisibility(View.VISIBLE);
            for (int i = 0; i < model.getAdditionalOptionsArrayList().size(); i++) {
                holder.additionalTitleView.setText(
                        i == 0
                                ?  model.getAdditionalOptionsArrayList().get(i).getTitle()
                                :   String.format("%s, %s" , holder.additionalTitleView.getText(),
                                model.getAdditionalOptionsArrayList().get(i).getTitle()));
            }
        } else {
            // A single option is shown only when its title differs from the bundle title, so a
            // lone option named like the bundle is not repeated.
            if (!model.getAdditionalOptionsArrayList().get(0).getTitle().equals(model.getBundleTitle())) {
                holder.additionalTitleView.setVisibility(View.VISIBLE);
                for (int i = 0; i < model.getAdditionalOptionsArrayList().size(); i++) {
                    holder.additionalTitleView.setText(
                            i == 0
                                    ?  model.getAdditionalOptionsArrayList().get(i).getTitle()
                                    :   String.format("%s, %s" , holder.additionalTitleView.getText(),
                                    model.getAdditionalOptionsArrayList().get(i).getTitle()));
                }
            } else
                holder.additionalTitleView.setVisibility(View.GONE);
        }

        // Last check: the option line is hidden whenever its text ends up equal to the title text.
        if(holder.additionalTitleView.getText().toString().equals(holder.titleView.getText().toString()))
            holder.additionalTitleView.setVisibility(View.GONE);

        holder.priceView.setText(String.format(activity.getResources().getString(R.string.currency), MainFunctions.formatPrice(model.getPrice())));
        // Quantity is held as a String in the model, so it is parsed to int for the minus color
        // and for the bound checks in the click handlers.
        holder.quantityView.setText(model.getQuantity());
        holder.updateMinusColor(Integer.parseInt(model.getQuantity()));

        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int quantity = Integer.parseInt(model.getQuantity());
                // Upper bound: at 99 the add is refused with a toast and no request is sent.
                if(quantity < 99   )
                    updateQuantity(model, quantity + 1, R.string.cart_add);
                else
                    Toast.makeText(activity, activity.getResources().getString(R.string.cart_maximum), Toast.LENGTH_LONG).show();
            }
        });

        holder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int quantity = Integer.parseInt(model.getQuantity());
                // Lower bound: minus stops at 1; a line is removed only through the delete button.
                if(quantity > 1)
                    updateQuantity(model, quantity - 1, R.string.cart_minus);
                else
                    Toast.makeText(activity, activity.getResources().getString(R.string.cart_minimum), Toast.LENGTH_LONG).show();
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleting the only line clears the whole cart instead of sending a zero quantity,
                // and this path does not show the wait dialog first.
                if (items.size() == 1) {
                    cartFunctions.clearCart();
                }
                else
                    removeItem(model, 0, R.string.cart_delete);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onCartLoaded(String[][] stats, ArrayList<OrderProductsModel> items) {
        // The listener receives stats[1][3], stats[1][1], stats[0][4] and stats[1][0] in that
        // order, so a non-empty reply needs a second row in stats and these indexes.
        if(stats.length > 0 && items.size() > 0){
            this.items = items;
            listener.onCartUpdated(stats[1][3], stats[1][1], stats[0][4], stats[1][0]);
            dialog.dismiss();
        } else {
            // An empty reply clears the current list in place and reports "0" for all four totals.
            this.items.clear();
            dialog.dismiss();
            listener.onCartUpdated("0", "0", "0", "0");
        }
        // A full redraw, because a reply can change, add or drop any line.
        notifyDataSetChanged();
    }

    /**
     * Writes the new quantity into the model before the request is sent, and that quantity string
     * is the value passed to CartFunctions; message is a string resource ID shown in the dialog.
     */
    private void updateQuantity(OrderProductsModel orderProductsModel, int quantity, int message){
        orderProductsModel.setQuantity(String.valueOf(quantity));
        String additionalOptions = "";
        // Joins option IDs with dashes to form the option key, e.g. IDs 4, 9 and 12 give "4-9-12";
        // an empty option list gives "".
        for(int m=0; m<orderProductsModel.getAdditionalOptionsArrayList().size(); m++){
            String optionID = orderProductsModel.getAdditionalOptionsArrayList().get(m).getId();
            additionalOptions = m == 0 ? optionID : String.format("%s-%s", additionalOptions, optionID);
        }

        dialog.setContent(activity.getResources().getString(message));
        dialog.show();
        cartFunctions.setItemQuantity(additionalOptions, orderProductsModel.getQuantity(), orderProductsModel.getRestaurantID(), orderProductsModel);
    }

    /**
     * Removes a line by sending "0" through updateItemQuantity with the same dash-joined option
     * key as updateQuantity; the model's quantity is not changed here.
     */
    private void removeItem(OrderProductsModel orderProductsModel, int quantity, int message){
        String additionalOptions = "";
        for(int m=0; m<orderProductsModel.getAdditionalOptionsArrayList().size(); m++){
            String optionID = orderProductsModel.getAdditionalOptionsArrayList().get(m).getId();
            additionalOptions = m == 0 ? optionID : String.format("%s-%s", additionalOptions, optionID);
        }

        dialog.setContent(activity.getResources().getString(message));
        dialog.show();
        cartFunctions.updateItemQuantity(additionalOptions, "0", orderProductsModel.getRestaurantID(), orderProductsModel);
    }

    /**
     * Replaces the list and redraws every row.
     */
    public void setItems(ArrayList<OrderProductsModel> items){
        this.items = items;
        notifyDataSetChanged();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView deleteButton;
        private TextView addButton, minusButton;
        private TextView titleView,additionalTitleView, priceView, quantityView;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            deleteButton = itemView.findViewById(R.id.row_cart_delete);
            titleView = itemView.findViewById(R.id.row_cart_title);
            additionalTitleView = itemView.findViewById(R.id.row_cart_additionalTitle);
            priceView = itemView.findViewById(R.id.row_cart_price);
            quantityView = itemView.findViewById(R.id.row_cart_quantity_text);
            addButton = itemView.findViewById(R.id.row_cart_quantity_add);
            minusButton = itemView.findViewById(R.id.row_cart_quantity_minus);
        }

        /**
         * Grays the minus label at quantity 1, matching the lower bound in its click handler.
         */
        private void updateMinusColor(int quantity) {
            minusButton.setTextColor(ContextCompat.getColor(activity, quantity > 1 ? R.color.black : R.color.gray));
        }

    }
}
