/*
 * One entry of ModelTransactions' list as Gson parses it. Each field is a String read from the key
 * named above it and stays null when that key is absent. There are only getters, so an entry is
 * read-only after parsing.
 */
package com.valnovex.models.transactions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One credit transaction. transactionType is "سحب" for a withdrawal.
 */
public class Transactions {

    /**
     * The amount is kept as the server's text and is not parsed to a number here.
     */
    @SerializedName("amount")
    @Expose
    private String amount;

    @SerializedName("transactionDate")
    @Expose
    private String transactionDate;

    @SerializedName("transactionOrderId")
    @Expose
    private String transactionOrderId;

    @SerializedName("transactionNotes")
    @Expose
    private String transactionNotes;

    @SerializedName("transactionType")
    @Expose
    private String transactionType;

    public String getAmount() {
        return amount;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getTransactionOrderId() {
        return transactionOrderId;
    }

    public String getTransactionNotes() {
        return transactionNotes;
    }

    public String getTransactionType() {
        return transactionType;
    }
}
