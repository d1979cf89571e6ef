/*
 * Binds a list of transaction records into RecyclerView rows, inflating one row layout per holder
 * and filling amount, date, order id and notes from the record at each position. Rows whose type
 * equals one fixed string get a trailing minus on the amount plus a tinted background and tinted
 * amount and currency text. Every other row is reset to a white background with black text. The
 * adapter keeps the caller's list reference rather than its own list, so later edits to that list
 * appear only after the caller notifies the adapter.
 */
package com.valnovex.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valnovex.R;
import com.valnovex.models.transactions.Transactions;

import java.util.ArrayList;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ItemViewHolder> {
    private final String simpleClassName = TransactionAdapter.class.getSimpleName();
    /**
     * Used only to resolve color resources while binding rows.
     */
    private AppCompatActivity activity;

    private ArrayList<Transactions> transactionList;

    public TransactionAdapter(AppCompatActivity activity, ArrayList<Transactions> transactionList) {
        this.activity = activity;
        this.transactionList = transactionList;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_transaction, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The position indexes the list directly, so it must be below getItemCount().
        Transactions tran = this.transactionList.get(position);

        holder.amountView.setText(tran.getAmount());
        holder.dateView.setText(tran.getTransactionDate());
        holder.orderIdView.setText(tran.getTransactionOrderId());
        holder.notesView.setText(tran.getTransactionNotes());

        // equals is called on the record's type, so a record with a null type throws here. Only an
        // exact match with this literal takes the tinted branch.
        if (tran.getTransactionType().equals("سحب")) {
            // Overwrites the text set above, so an amount of "50" shows as "50-".
            holder.amountView.setText(tran.getAmount() + "-");
            holder.rowLayout.setBackgroundColor(activity.getResources().getColor(R.color.transaction_bg));
            holder.amountView.setTextColor(activity.getResources().getColor(R.color.currancy));
            holder.currencyView.setTextColor(activity.getResources().getColor(R.color.currancy));
        }
        else {
            // Holders are recycled, so this branch must reset all three colors; otherwise a reused
            // row would keep the tint from an earlier matching record.
            holder.rowLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
            holder.amountView.setTextColor(activity.getResources().getColor(R.color.black));
            holder.currencyView.setTextColor(activity.getResources().getColor(R.color.black));
        }
    }

    @Override
    public int getItemCount() {
        return this.transactionList.size();
    }

    /**
     * Each field initializer runs after super(view) has set itemView, so the lookups find the
     * views of the inflated row.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView amountView = itemView.findViewById(R.id.tv_rv_amount);
        private TextView dateView = itemView.findViewById(R.id.tv_rv_date);
        private TextView orderIdView = itemView.findViewById(R.id.tv_rv_OrderId);
        private TextView notesView = itemView.findViewById(R.id.tv_rv_transactionNotes);
        private TextView currencyView = itemView.findViewById(R.id.tv_rv_currency);
        private RelativeLayout rowLayout = itemView.findViewById(R.id.layout_row);

        ItemViewHolder(View view) {
            super(view);
        }
    }
}
