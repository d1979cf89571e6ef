/*
 * Gson fills both fields from the keys named above them. With no setters, they hold what the
 * parsed response held, and an absent key leaves a field null.
 */
package com.valnovex.models.transactions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of "credit/getUserTransactions": the balance and the user's transactions.
 */
public class ModelTransactions {

    @SerializedName("current_balance")
    @Expose
    private String current_balance;

    @SerializedName("transactions")
    @Expose
    private List<Transactions> transactions;

    public String getCurrent_balance() {
        return current_balance;
    }

    public List<Transactions> getTransactions() {
        return transactions;
    }
}
