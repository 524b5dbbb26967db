/*
 * Gson, as Retrofit's converter, fills balance from the top-level balance member of the GET
 * balance/{accountId} answer.
 */
package com.quanemex.plugin.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class for the gateway balance response.
 */
public class BalanceResponse {

    @SerializedName("balance")
    @Expose
    private final Balance balance;

    BalanceResponse(Balance balance) {
        this.balance = balance;
    }

    public Balance getBalance() {
        return balance;
    }
}
