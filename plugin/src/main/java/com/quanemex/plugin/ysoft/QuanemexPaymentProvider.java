/*
 * Adapts the vault payment SPI to the plugin's own delegates. A direct payment goes to the
 * PayRequestDelegate, and its PayResult is converted through PayResultConverter. Balance,
 * reservation, settlement, settlement-info and cancellation calls go to the
 * MultiStepPaymentProvider. Before contacting a backend, pay, getSettlement, reserve, settle and
 * cancel first look up the request's toString() in one shared PreviousResults cache. A hit is
 * answered from memory, so a repeated identical request is not executed twice. After a backend
 * call, any result whose status is not ERROR is stored, so failed requests reach the backend again
 * when retried. Refunds are always rejected.
 */
package com.quanemex.plugin.ysoft;

import com.quanemex.log.Log;
import com.quanemex.plugin.PayRequestDelegate;
import com.quanemex.plugin.PayResult;
import com.quanemex.plugin.multistep.MultiStepPaymentProvider;
import com.ysoft.vault.paymentprovider.spi.BalanceInfo;
import com.ysoft.vault.paymentprovider.spi.BalanceInfoRequest;
import com.ysoft.vault.paymentprovider.spi.CancellationRequest;
import com.ysoft.vault.paymentprovider.spi.OperationResult;
import com.ysoft.vault.paymentprovider.spi.OperationStatus;
import com.ysoft.vault.paymentprovider.spi.PaymentProvider;
import com.ysoft.vault.paymentprovider.spi.PaymentRequest;
import com.ysoft.vault.paymentprovider.spi.RefundRequest;
import com.ysoft.vault.paymentprovider.spi.ReservationRequest;
import com.ysoft.vault.paymentprovider.spi.SettlementInfoRequest;
import com.ysoft.vault.paymentprovider.spi.SettlementRequest;

import java.math.BigDecimal;

/**
 * Implementation of the 2in1 API PaymentProvider SPI
 * 
 * This class is used to convert the 2in1 model to the Quanemex model
 */
public class QuanemexPaymentProvider implements PaymentProvider {

    private static final String TAG = "QuanemexPaymentProvider";
    private final PayRequestDelegate payDelegate;
    private final MultiStepPaymentProvider multiStepProvider;
    /**
     * One cache serves all five deduplicated operations. Two different request types only collide
     * if their toString() strings are identical.
     */
    private final PreviousResults previousResults;

    /**
     * Create a new PaymentProvider
     * 
     * @param delegate A delegate that will be used to perform the actual payments
     */
	QuanemexPaymentProvider(PayRequestDelegate delegate, MultiStepPaymentProvider multiStepProvider ) {
        this.payDelegate = delegate;
        this.multiStepProvider = multiStepProvider;
        // The cache is created here rather than passed in, so each provider instance starts empty
        // and has its own cache.
        this.previousResults = new PreviousResults();
	}

    /**
     * Get the current balance
     * 
     * @param id Account id
     * @return Balance info
     */
    @Override
    public BalanceInfo getBalance(String id) {
        BalanceInfo balance = this.multiStepProvider.getBalance(id);
        // A null from the multi-step provider is reported as a zero balance instead of being
        // passed on to the caller.
        if(balance == null) {
            Log.w(TAG, "NO BALANCE FOUND FOR ACCOUNT '" + id + "'. Returning balance 0");
            return new BalanceInfo(BigDecimal.ZERO, BigDecimal.ZERO);
        } else {
            Log.i(TAG, "Get Balance of " + id + ": " + balance);
            return balance;
        }
    }

    /**
     * Synchronous payment request
     * 
     * @param request Synchronous payment request
     * @return Synchronous payment result
     */
    @Override
    public OperationResult pay(PaymentRequest request) {
        Log.i(TAG, "Paying: " + request.getAmount());
        Log.i(TAG, "Payment Request: " + request.toString());
        final BigDecimal amount = request.getAmount();
        final String transactionId = request.getTransactionId();
        // Computed only for logging and as the put key. It equals the key PreviousResults derives
        // from the request object in the lookup below.
        final String mapKey = request.toString();

        // The lookup must come before the delegate call. Otherwise a resent request would charge
        // the account a second time.
        final OperationResult previousResult = previousResults.get(request);
        if(previousResult != null) {
            Log.i(TAG, "Previous result found: " + previousResult.toString());
            Log.i(TAG, "Already handled payment " + mapKey );
            return previousResult;
        }
        final PayResult payResult = this.payDelegate.pay(request.getAccountId(), amount, request.getDescription(), transactionId);
        OperationResult r = PayResultConverter.convert(payResult);
        Log.i(TAG, "Converted Pay Result: " + r.toString());
        // Any status other than ERROR is cached, not only outright success. An ERROR result is
        // left out, so a retry calls the delegate again.
        if (!r.getStatus().equals(OperationStatus.ERROR)) {
            // Only save successfull transactoins.
            Log.i(TAG, "Saving result for idempotency: " + mapKey + r);
            previousResults.put(mapKey, r);
        }
        return r;
    }

    /**
     * Asynchronous settlement info request (for settlements requested asynchronously).
     * 
     * @param request Asynchronous settlement request
     * @return Result of asynchronous settlement request
     */
    @Override
    public OperationResult getSettlement(final SettlementInfoRequest request) {
        Log.i(TAG, "Get Settlement");
        Log.i(TAG, "SettlementInfo Request: " + request.toString());

        final String transactionId = request.getTransactionId();
        final String mapKey = request.toString();

        // Unlike the other operations, a hit does not return the stored result. It returns a fresh
        // success for the request's transaction id, whatever non-ERROR status was cached earlier.
        final OperationResult previousResult = previousResults.get(mapKey);
        if(previousResult != null) {
            Log.i(TAG, "Previous settlement found: " + previousResult.toString());
            OperationResult response = OperationResult.success(transactionId);
            Log.i(TAG, "Handle result as OK to prevent looping of orders.");
            return response;
        }
        final String accountId = request.getAccountId();

        // Only the account id and transaction id are forwarded; the rest of the request is used
        // only in the cache key.
        OperationResult r = this.multiStepProvider.getSettlement(accountId, transactionId);
        Log.i(TAG, "Settlement result: " + r);
        if (!r.getStatus().equals(OperationStatus.ERROR)) {
            // Only save successfull transactoins.
            Log.i(TAG, "Saving result for idempotency: " + mapKey + r);
            previousResults.put(mapKey, r);
        }
        return r;
    }

    /**
     * Reservation request (optional). May return a payment result and reservation/settlement result.
     * 
     * @param request Reservation request
     * @return Result of reservation request
     */
    @Override
    public OperationResult reserve(ReservationRequest request) {
        Log.i(TAG, "Reserving: " + request.getAmount());
        Log.i(TAG, "Reservation Request: " + request.toString());
        final BigDecimal amount = request.getAmount();
        final String mapKey = request.toString();

        // Deduplication works on the whole toString() of the request. Two reservations differing
        // in any field that toString() includes are treated as separate calls.
        final OperationResult alreadyDone = previousResults.get(mapKey);
        if(alreadyDone != null) {
            Log.i(TAG, "Previous result found: " + alreadyDone.toString());
            Log.i(TAG, "Already handled reservation " + mapKey );
            return alreadyDone;
        }

        // Argument order is account id, amount, reservation id, then transaction id.
        OperationResult r = this.multiStepProvider.reserve(request.getAccountId(), amount, request.getReservationId(), request.getTransactionId());
        Log.i(TAG, "Reserve Result: " + r.toString());
        if (!r.getStatus().equals(OperationStatus.ERROR)) {
            // Only save successfull transactoins.
            Log.i(TAG, "Saving result for idempotency: " + mapKey + r);
            previousResults.put(mapKey, r);
        }
        return r;
    }

    /**
     * Settlement request, deduplicated in the same way as reserve. The amount, description and
     * transaction id go to the multi-step provider.
     */
    @Override
    public OperationResult settle(SettlementRequest request) {
        Log.i(TAG, "Settling: " + request.getAmount());
        Log.i(TAG, "Reservation Request: " + request.toString());
        final BigDecimal amount = request.getAmount();
        final String mapKey = request.toString();
        
        final OperationResult alreadyDone = previousResults.get(mapKey);
        if(alreadyDone != null) {
            Log.i(TAG, "Previous result found: " + alreadyDone.toString());
            Log.i(TAG, "Already handled settlement " + mapKey );
            return alreadyDone;
        }

        // The multi-step settle receives the description, not a reservation id.
        OperationResult r = this.multiStepProvider.settle(request.getAccountId(), amount,  request.getDescription(), request.getTransactionId());
        Log.i(TAG, "Settle Result: " + r.toString());
        if (!r.getStatus().equals(OperationStatus.ERROR)) {
            // Only save successfull transactoins.
            Log.i(TAG, "Saving result for idempotency: " + mapKey + r);
            previousResults.put(mapKey, r);
        }
        return r;
    }

    /**
     * Cancellation request
     * 
     * @param request Cancellation request
     * @return Operation result
     */
    @Override
    public OperationResult cancel(CancellationRequest request) {
        Log.i(TAG, "Canceling" );
        Log.i(TAG, "Cancellation Request: " + request.toString());
        final String mapKey = request.toString();

        // A cancellation that already succeeded is answered from the cache, so the multi-step
        // provider is not asked to cancel the same reservation twice.
        final OperationResult alreadyCanceled = previousResults.get(mapKey);
        if(alreadyCanceled != null) {
            Log.i(TAG, "Previous result found: " + alreadyCanceled.toString());
            Log.i(TAG, "Already handled cancel " + mapKey);
            return alreadyCanceled;
        }

        // No amount is passed; the cancellation is identified by account, reservation and
        // transaction id.
        OperationResult r = this.multiStepProvider.cancel(request.getAccountId(), request.getReservationId(), request.getTransactionId());
        Log.i(TAG, "Cancel Result: " + r.toString());
        if (!r.getStatus().equals(OperationStatus.ERROR)) {
            // Only save successfull transactoins.
            Log.i(TAG, "Saving result for idempotency: " + mapKey + r);
            previousResults.put(mapKey, r);
        }
        return r;
    }

    /**
     * Refund an amount (optional functionality)
     * 
     * @param request Refund request
     * @return Result of refund request
     */
    @Override
    public OperationResult refund(RefundRequest request) {

        Log.w(TAG, "Refund request: " + request.toString());
        Log.w(TAG, "Refund request; not supported");
        // Answered without touching the cache or any backend, using the request id rather than a
        // transaction id.
        return OperationResult.error(
            request.getRequestId(), 
            OperationStatus.ERROR, 
            "Refunds are not supported"
        );
    }

    /**
     * Get information about whether or not this payment provider supports refunds
     * 
     * @return True if supported, otherwise false
     */
    @Override
    public boolean supportsRefunds() {
        // Matches refund(), which always returns an error result.
        return false;
    }

    /**
     * This overload routes through getBalance(String), so the zero-balance fallback and logging
     * apply to both entry points.
     */
    @Override
    public BalanceInfo getBalance(BalanceInfoRequest balanceInfoRequest) {
        return this.getBalance(balanceInfoRequest.getAccountId());
    }

}
