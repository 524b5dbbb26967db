/*
 * Gson writes these fields as the POST pay body under their @SerializedName names;
 * QuanemexPaymentProviderTest compares that body as exact text, so renaming or reordering them
 * changes what the test must expect.
 */
package com.quanemex.plugin.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class for the body of a payment to the back-end.
 */
public class PayRequest {

    @SerializedName("accountId")
    @Expose
    private final String accountId;

    @SerializedName("amount")
    @Expose
    private final Balance amount;

    @SerializedName("description")
    @Expose
    private final String description;

    public PayRequest(String accountId, Balance amount, String description) {
        this.accountId = accountId;
        this.amount = amount;
        this.description = description;
    }
}
