/*
 * Keeps in memory the reservations made for one account, grouped by transaction id and then by
 * reservation id, each mapped to its amount. MultiStepPaymentProvider creates an Account on the
 * first reservation, adds to it later and drops reservations on cancel or settle. The sum of all
 * amounts is subtracted from the back-end balance to find what is still available. Empty
 * transaction entries are removed, so hasNoTransactions tells the provider when to discard the
 * account.
 */
package com.quanemex.plugin.multistep;

import com.quanemex.log.Log;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

class Account {

    private static final String TAG = "Account";

    final String id;
    /**
     * transactionId to (reservationId to amount); an inner map is created by reserve on the first
     * reservation of a transaction.
     */
    private final Map<String, Map<String, BigDecimal>> transactions;

    public Account(String accountId) {
        this.id = accountId;
        // 8 is only the initial capacity; the map grows as needed.
        this.transactions = new HashMap<>(8);
    }

    /**
     * Returns the total reservation amount for this account's 'transactions'.
     */
    public BigDecimal getReservedAmount() {
        // Sums every reservation of every transaction; with 5 and 3 under T1 and 2 under T2 the
        // result is 10, and an account with no reservations returns ZERO.
        BigDecimal total = BigDecimal.ZERO;
        for (Map<String, BigDecimal> reservationMap : transactions.values()) {
            for (BigDecimal amount : reservationMap.values()) {
                total = total.add(amount);
            }
        }
        return total;
    }

    void reserve(String transactionId, String reservationId, BigDecimal amount) {
        // putIfAbsent keeps an existing inner map; the new HashMap built on every call is
        // discarded when one already exists.
        transactions.putIfAbsent(transactionId, new HashMap<String, BigDecimal>());
        Map<String, BigDecimal> reservationMap = transactions.get(transactionId);
        // warning if a reservation already existed
        if (reservationMap.containsKey(reservationId)) {
            // A repeated reservationId is only logged; the put below replaces the old amount
            // rather than adding to it, so reserving 5 and then 3 under the same ids leaves 3.
            Log.i(TAG, "Already had a reservation with id " + reservationId + " under transaction "
                    + transactionId);
        }
        // add/override reservation
        reservationMap.put(reservationId, amount);
    }

    boolean hasReservations(String transactionId) {
        Map<String, BigDecimal> reservationMap = transactions.get(transactionId);
        // False both for an unknown transaction and for an empty map, although reserve and cancel
        // never leave an empty one stored.
        return reservationMap != null && !reservationMap.isEmpty();
    }

    boolean hasNoTransactions() {
        return transactions.isEmpty();
    }

    /**
     * Removes all reservations listed under this transaction.
     */
    void clearReservations(String transactionId) {
        // Drops the whole transaction entry at once; an unknown id changes nothing.
        transactions.remove(transactionId);
    }

    boolean hasReservation(String transactionId, String reservationId) {
        Log.i(TAG,
                "Check reservation with id " + reservationId + " under transaction " + transactionId);
        Map<String, BigDecimal> reservationMap = transactions.get(transactionId);
        if (reservationMap == null) {
            return false;
        }
        return reservationMap.containsKey(reservationId);
    }

    void cancel(String transactionId, String reservationId) {
        Log.i(TAG, "Remove reservation with id " + reservationId + " under transaction "
                + transactionId);
        Map<String, BigDecimal> reservationMap = transactions.get(transactionId);
        if (reservationMap != null) {
            // Removing the last reservation also removes its transaction entry, so every stored
            // inner map stays non-empty.
            reservationMap.remove(reservationId);
            if (reservationMap.isEmpty()) {
                transactions.remove(transactionId);
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Account [id=").append(id);
        // Output looks like "Account [id=A, totalReserved=8, transactions={T1={R1=5, R2=3}}]"; the
        // order of entries follows HashMap iteration and is not stable.
        sb.append(", totalReserved=").append(getReservedAmount());
        sb.append(", transactions={");

        // loop over transactions
        boolean firstTrans = true;
        for (Map.Entry<String, Map<String, BigDecimal>> transEntry : transactions.entrySet()) {
            if (!firstTrans)
                sb.append(", ");
            sb.append(transEntry.getKey()).append("={");

            // loop over reservation ids for this transaction
            boolean firstRes = true;
            for (Map.Entry<String, BigDecimal> resEntry : transEntry.getValue().entrySet()) {
                if (!firstRes)
                    sb.append(", ");
                sb.append(resEntry.getKey()).append("=").append(resEntry.getValue());
                firstRes = false;
            }
            sb.append("}");
            firstTrans = false;
        }
        sb.append("}]");
        return sb.toString();
    }

}
