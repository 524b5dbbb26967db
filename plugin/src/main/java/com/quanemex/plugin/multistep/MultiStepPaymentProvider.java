/*
 * Handles reserve, cancel, settle and balance queries for multi-step payments. Reservations live
 * only in TransactionStorage as Account objects; reserve makes no call that changes the back-end,
 * which is charged only when settle calls PayRequestDelegate. reserve checks the back-end balance
 * minus local reservations before recording an amount, and cancel and settle drop reservations and
 * remove the Account from storage once no transaction is left. getBalance reports the back-end
 * amount reduced by the local reservations. Exceptions are caught in each method except
 * getReservedAmount and getSettlement and returned as ERROR results or null.
 */
package com.quanemex.plugin.multistep;

import com.quanemex.log.Log;
import com.quanemex.plugin.QuanemexGateway;
import com.quanemex.plugin.PayRequestDelegate;
import com.quanemex.plugin.api.Balance;
import com.quanemex.plugin.ysoft.PayResultConverter;
import com.ysoft.vault.paymentprovider.spi.BalanceInfo;
import com.ysoft.vault.paymentprovider.spi.OperationResult;
import com.ysoft.vault.paymentprovider.spi.OperationStatus;

import java.math.BigDecimal;

public class MultiStepPaymentProvider {

    private static final String TAG = "MultiStepPaymentProvider";

    private final PayRequestDelegate delegate;
    private final QuanemexGateway quanemexGateway;
    /**
     * Keyed by account id; the methods here store an Account only with at least one reservation
     * and remove it once its last transaction is gone.
     */
    private final TransactionStorage transactionStorage;

    public MultiStepPaymentProvider(PayRequestDelegate delegate,
            QuanemexGateway quanemexGateway, TransactionStorage transactionStorage) {
        this.quanemexGateway = quanemexGateway;
        this.delegate = delegate;
        this.transactionStorage = transactionStorage;
    }

    /**
     * Gets the balance of the accountId
     * 
     * @return The balance if accountId is found, otherwise null.
     */
    public BalanceInfo getBalance(String accountId) {
        try {
            // Local reservations are read before the back-end call; with 100 on the back-end and
            // 30 reserved, the result is 70 available and 30 reserved.
            BigDecimal reservedAmount = getReservedAmount(accountId);
            Balance balance = quanemexGateway.getBalance(accountId);
            if (balance == null) { // account not found
                return null;
            }
            return new BalanceInfo(balance.getAvailableAmount().subtract(reservedAmount),
                    reservedAmount);
        } catch (Exception e) {
            Log.i(TAG, "Failed to get balance: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    public BigDecimal getReservedAmount(String accountId) {
        // An account absent from storage has nothing reserved, so ZERO is returned.
        if (!transactionStorage.contains(accountId)) {
            return BigDecimal.ZERO;
        }
        return transactionStorage.get(accountId).getReservedAmount();
    }

    public OperationResult settle(String accountId, BigDecimal amount, String description,
            String transactionId) {
        try {
            // doesAccountExist fetches the balance, so only a 404 leads here; other back-end
            // failures throw and end in the ERROR result below.
            if (!quanemexGateway.doesAccountExist(accountId)) {
                Log.i(TAG, "Failed to settle ACCOUNT_NOT_FOUND: " + accountId);
                return OperationResult.error(transactionId, OperationStatus.ACCOUNT_NOT_FOUND,
                        accountId);
            }
            // Checks only that the account has some stored reservations; the given transactionId
            // is not looked up, so settling proceeds whenever any transaction of the account is
            // open.
            if (!transactionStorage.contains(accountId)) {
                Log.i(TAG, "Failed to settle TRANSACTION_NOT_FOUND: " + accountId);
                return OperationResult.error(transactionId, OperationStatus.TRANSACTION_NOT_FOUND,
                        transactionId);
            }
            // Transaction is about to be settled, so remove the reservation.
            Account account = transactionStorage.get(accountId);
            Log.i(TAG,
                    "Transaction is settled, clearing all reservations for this transaction: " + transactionId);
            // Reservations are cleared before the payment is sent, so they stay cleared even when
            // pay returns an error.
            account.clearReservations(transactionId);
            // Removing the emptied Account keeps storage free of accounts with nothing reserved.
            if (account.hasNoTransactions()) {
                transactionStorage.remove(accountId);
                Log.i(TAG,
                        "There are no more active transactions. Account is removed from [transactionStorage]");
            }
            // pay catches its own exceptions and returns a PayResult, which PayResultConverter
            // turns into the OperationResult.
            return PayResultConverter.convert(delegate.pay(accountId, amount, description, transactionId));
        } catch (Exception e) {
            Log.i(TAG, "Failed to settle: " + e.getMessage());
            return OperationResult.error(transactionId, OperationStatus.ERROR, e.getMessage());
        }
    }

    public OperationResult cancel(String accountId, String reservationId, String transactionId) {
        try {
            if (!quanemexGateway.doesAccountExist(accountId)) {
                Log.i(TAG, "Account does not exist: ACCOUNT_NOT_FOUND. AccountID:" + accountId);
                return OperationResult.error(transactionId, OperationStatus.ACCOUNT_NOT_FOUND,
                        accountId);
            }
            // A null Account here means nothing is reserved for this account, reported as
            // TRANSACTION_NOT_FOUND.
            Account account = transactionStorage.get(accountId);
            if (account == null) {
                Log.i(TAG, "[transactionStorage] does not contain the accountId: " + accountId);
                return OperationResult.error(transactionId, OperationStatus.TRANSACTION_NOT_FOUND,
                        transactionId);
            }
            Log.i(TAG, "Account found. Info: " + account);

            // if reservationId is null remove all reservations for the given transaction
            if (reservationId == null) {
                Log.i(TAG,
                        "ReservationId is null, clearing all reservations for transactionId: " + transactionId);
                // Transaction is about to be cancelled, so remove the reservation.
                account.clearReservations(transactionId);
                if (account.hasNoTransactions()) {
                    transactionStorage.remove(accountId);
                    Log.i(TAG,
                            "There are no more active transactions. Account is removed from [transactionStorage]");
                }
                return OperationResult.success(transactionId);
            }

            // Did we make a reservation with a reservationId matching the request?
            if (!account.hasReservation(transactionId, reservationId)) {
                Log.i(TAG,
                        "ReservationId: " + reservationId + " not found under this account. Error: RESERVATION_NOT_FOUND.");
                return OperationResult.error(transactionId, OperationStatus.RESERVATION_NOT_FOUND,
                        "ID: " + reservationId);
            }
            Log.i(TAG, "Reservation match found. Cancelling reservationId: " + reservationId);
            // Account.cancel removes the transaction entry itself when its last reservation goes,
            // which the check below relies on.
            account.cancel(transactionId, reservationId);

            // if the account has no more transactions, remove it from transactionStorage
            if (!account.hasReservations(transactionId)) {
                Log.i(TAG, "Transaction has no more reservations");
                if (account.hasNoTransactions()) {
                    transactionStorage.remove(accountId);
                    Log.i(TAG,
                            "There are no more active transactions. Account is removed from [transactionStorage]");
                }
            } else {
                Log.i(TAG,
                        "This transaction still has reservations. Total reserved: "
                                + account.getReservedAmount());
            }
            return OperationResult.success(transactionId);
        } catch (Exception e) {
            Log.e(TAG, "Failed to cancel: " + e.getMessage());
            return OperationResult.error(transactionId, OperationStatus.ERROR, e.getMessage());
        }
    }

    public OperationResult reserve(String accountId, BigDecimal amount, String reservationId,
            String transactionId) {
        try {
            Log.i(TAG, "Starting reserve for accountId: " + accountId + ", reservationId: "
                    + reservationId);

            // Get Balance from accountId
            Balance balance = quanemexGateway.getBalance(accountId);

            // The balance is fetched before storage is touched, so a 404 ends here with nothing
            // stored.
            if (balance == null) {
                // account not found
                Log.i(TAG, "ACCOUNT_NOT_FOUND");
                return OperationResult.error(transactionId, OperationStatus.ACCOUNT_NOT_FOUND,
                        accountId);
            }

            // With 100 on the back-end and 60 already reserved locally, available is 40, so a
            // request of 50 fails and one of 40 succeeds.
            BigDecimal available = balance.getAvailableAmount().subtract(getReservedAmount(accountId));
            Log.i(TAG,
                    "Balance: [Available: " + available + "] [Required: " + amount + "]");

            // compareTo ignores scale, so an available 10.0 covers a required 10. The available
            // amount is the back-end amount less the existing local reservations.
            if (available.compareTo(amount) < 0) { // available < amount
                // not enough balance
                Log.i(TAG, "INSUFFICIENT_BALANCE [Available: " + available + "] [Required"
                        + amount + "]");
                return OperationResult.error(transactionId, OperationStatus.INSUFFICIENT_BALANCE,
                        "Available " + available + ", required " + amount);
            } else {
                Log.i(TAG, "Saving reservation into the [transactionStorage]");
                // save what we reserved in the transaction storage
                if (transactionStorage.contains(accountId)) { // existing account
                    // Reusing a reservationId under the same transaction replaces its amount
                    // instead of adding to it.
                    transactionStorage.get(accountId).reserve(transactionId, reservationId, amount);
                    Log.i(TAG,
                            "Added reservation to existing account. ReservationId: "
                                    + reservationId + " Amount: " + amount);
                } else { // add a newly created account
                    Log.i(TAG, "Account not in [transactionStorage]  Create a new Account");
                    Account account = new Account(accountId);
                    account.reserve(transactionId, reservationId, amount);
                    // The Account is saved only after its first reservation is recorded, so this
                    // path never stores an empty Account.
                    transactionStorage.save(account);

                }
                Log.i(TAG, "Reserving was a success");
                return OperationResult.success(transactionId); // reserved successfully
            }
        } catch (Exception e) {
            Log.i(TAG, "Failed to reserve: " + e.getMessage());
            return OperationResult.error(transactionId, OperationStatus.ERROR, e.getMessage());
        }
    }

    /**
     * Reports SETTLEMENT_NOT_FOUND, with an empty message, while the transaction still has
     * reservations, and success when none remain or the account is not stored; no back-end call is
     * made.
     */
    public OperationResult getSettlement(String accountId, String transactionId) {
        if (transactionStorage.contains(accountId)) {
            if (transactionStorage.get(accountId).hasReservations(transactionId)) {
                return OperationResult.error(transactionId, OperationStatus.SETTLEMENT_NOT_FOUND, "");
            }
        }
        // return success as transaction has no reservations
        return OperationResult.success(transactionId);
    }

}
