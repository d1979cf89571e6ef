/*
 * Fetches the user's credit transactions through FetchData from "credit/getUserTransactions" and
 * shows the current balance in a green banner above a RecyclerView of entries. onCreate builds the
 * toolbar and OtherViews before bindViews and reload, because the response callbacks use both.
 * reload shows the progress view and hides the list; every callback hides the progress again. An
 * empty list swaps in OtherViews' empty-state image and texts, and an unsuccessful response shows
 * its "message" as a toast.
 */
package com.valnovex.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.valnovex.R;
import com.valnovex.adapters.TransactionAdapter;
import com.valnovex.common.OtherViews;
import com.valnovex.common.Toolbar;
import com.valnovex.models.transactions.ModelTransactions;
import com.valnovex.models.transactions.Transactions;
import com.valnovex.sync.FetchData;

import java.util.ArrayList;

import org.json.JSONObject;

public class TransactionActivity extends AppCompatActivity {

    private final String logTag = AboutActivity.class.getSimpleName();

    TransactionAdapter adapter;
    Toolbar toolbar;
    RecyclerView recyclerView;
    View progressView;
    OtherViews otherViews;

    private void loadTransactions() {

        new FetchData(this, findViewById(android.R.id.content), true, "credit/getUserTransactions") {
            @Override
            public void onError(VolleyError error) {
                progressView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(JSONObject response, boolean successful) {
                try {
                    if (successful) {
                        Gson gson = new Gson();
                        ModelTransactions modelTransactions = gson.fromJson(response.toString(), ModelTransactions.class);
                        // The balance is shown before the size check, so it appears even when
                        // there are no transactions.
                        showBalance(modelTransactions.getCurrent_balance());
                        if (modelTransactions.getTransactions().size() > 0) {
                            // The cast holds only if the list is an ArrayList at runtime;
                            // otherwise the exception is caught below and the list stays hidden.
                            showTransactions((ArrayList<Transactions>) (modelTransactions.getTransactions()));
                        } else {
                            otherViews.hideAll();
                            otherViews.showImage(R.drawable.ic_sad);
                            otherViews.showTitle(getResources().getString(R.string.transaction_no_tranasaction));
                            otherViews.showText(getResources().getString(R.string.transaction_no_tranasaction_to_view));
                        }
                    } else {
                        if (response.has("message"))
                            Toast.makeText(TransactionActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Parse failures, such as a missing transactions field, land here; the
                    // progress view is still hidden afterwards, so the screen does not stay in a
                    // loading state.
                    e.printStackTrace();
                }

                progressView.setVisibility(View.GONE);
            }

        }.execute();
    }

    private void reload() {
        loadTransactions();
        progressView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void setupToolbar() {
        toolbar = new Toolbar(this);
        toolbar.initViews(true);
        toolbar.setTitle(getResources().getString(R.string.transaction_activity_title));
        toolbar.setBackVisible(true);
    }

    private void bindViews() {
        progressView = findViewById(R.id.progress);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    private void showTransactions(ArrayList<Transactions> transactionsList) {
        // A fresh adapter and layout manager are set on each response, so a later reload replaces
        // the list rather than appending to it.
        adapter = new TransactionAdapter(TransactionActivity.this, transactionsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(TransactionActivity.this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void showBalance(String balance) {
        RelativeLayout relativeHint = (RelativeLayout) findViewById(R.id.relativHintTransaction);
        ImageView imginfo = (ImageView) findViewById(R.id.imginfoTransaction);
        imginfo.setColorFilter(ContextCompat.getColor(TransactionActivity.this, R.color.white));
        imginfo.setImageResource(R.drawable.ic_cash);
        relativeHint.setBackgroundColor(getResources().getColor(R.color.green));
        TextView tvHint = (np.TextView) findViewById(R.id.tvHintTransaction);
        tvHint.setBackgroundColor(getResources().getColor(R.color.green));
        // The "currency" string is a format pattern that takes the balance string as its argument.
        tvHint.setText(String.format(getResources().getString(R.string.currency), balance));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);

        setupToolbar();
        otherViews = new OtherViews(this, findViewById(android.R.id.content));
        bindViews();
        reload();
    }
}
