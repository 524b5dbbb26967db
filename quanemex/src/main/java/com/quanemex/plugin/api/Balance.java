/*
 * Holds a monetary amount as an integer count of minor units plus the number of decimal places,
 * serialized by Gson under amount and minorUnit.
 */
package com.quanemex.plugin.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class Balance {

    @SerializedName("amount") @Expose
    private final long amount;
    @SerializedName("minorUnit") @Expose
    private final int minorUnit;

    public Balance(long amount, int minorUnit){
        this.amount = amount;
        this.minorUnit = minorUnit;
    }

    public Balance(BigDecimal amount){
        // For 12.34 the scale is 2, so amount becomes 1234 and minorUnit 2; getAvailableAmount
        // moves the point back to give 12.34.
        this.minorUnit = amount.scale();
        this.amount = amount.movePointRight(minorUnit).longValue();
    }

    public Balance(double amount){
        this(new BigDecimal("" + amount));
    }

    public BigDecimal getAvailableAmount(){
        return new BigDecimal(amount).movePointLeft(minorUnit);
    }

}
