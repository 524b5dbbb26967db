/*
 * Implements the vault PaymentProvider SPI. Balance, reservation, settlement and cancellation go
 * to the multi-step provider, and direct payment goes to the pay delegate. Payment, reservation,
 * settlement and cancellation first consult a PreviousResults cache, so a repeated request returns
 * the stored result without calling out again. Only non-error results are stored, so a request
 * that failed can be retried. Refunds are always answered with an error result.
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

public class QuanemexPaymentProvider implements PaymentProvider {
    private static final String TAG = "QuanemexPaymentProvider";

    private final PayRequestDelegate payDelegate;
    private final MultiStepPaymentProvider multiStepProvider;
    /**
     * Shared by the four cached operations; it is keyed by the request object for pay and by the
     * request's toString output for the others.
     */
    private final PreviousResults previousResults;



    QuanemexPaymentProvider(PayRequestDelegate delegate, MultiStepPaymentProvider multiStepProvider) {
        this.payDelegate = delegate;
        this.multiStepProvider = multiStepProvider;
        this.previousResults = new PreviousResults();
    }


    @Override
    public BalanceInfo getBalance(String accountId) {
        // The balance comes from the multi-step provider, not from the pay delegate.
        BalanceInfo info = multiStepProvider.getBalance(accountId);
        Log.i(TAG, "Getting balance: " + info);
        return info;
    }

    @Override
    public OperationResult pay(PaymentRequest request) {
        BigDecimal amount = request.getAmount();
        String transactionId = request.getTransactionId();
        String requestString = request.toString();
        OperationResult result;
        // A hit means an equal request was already answered with a non-error result; returning it
        // avoids a second call to the delegate.
        if((result = previousResults.get(request)) != null){
            Log.i(TAG, "Already handled payment " + requestString);
            return result;
        }
        PayResult payResult = payDelegate.pay(request.getAccountId(), amount, request.getDescription(), transactionId);
        result = PayResultConverter.convert(payResult);
        // Error results are not cached, so a retry of the same request reaches the delegate again.
        if(!result.getStatus().equals(OperationStatus.ERROR)){
            previousResults.put(request, result);
        }
        Log.i(TAG, "Pay request " + amount + " result: " + result);
        return result;
    }

    @Override
    public OperationResult getSettlement(SettlementInfoRequest request) {
        String accountId = request.getAccountId();
        String transactionId = request.getTransactionId();
        OperationResult result = multiStepProvider.getSettlement(accountId, transactionId);
        Log.i(TAG, "Getting settlement result " + result);
        return result;
    }

    @Override
    public OperationResult reserve(ReservationRequest request) {
        BigDecimal amount = request.getAmount();

        Log.i(TAG, "reserving " + amount);

        // Two reservation requests count as the same when their toString output matches, since
        // that string is the cache key.
        String requestString = request.toString();
        OperationResult result;
        if((result = previousResults.get(requestString)) != null){
            Log.i(TAG, "Already handled reservation " + requestString);
            return result;
        }

        result = multiStepProvider.reserve(request.getAccountId(), amount, request.getReservationId(), request.getTransactionId());
        if(!result.getStatus().equals(OperationStatus.ERROR)){
            previousResults.put(requestString, result);
        }
        return result;
    }

    @Override
    public OperationResult settle(SettlementRequest request) {
        BigDecimal amount = request.getAmount();
        Log.i(TAG, "settling " + amount);

        String requestString = request.toString();
        OperationResult result;
        if((result = previousResults.get(requestString)) != null){
            Log.i(TAG, "Already handled settlement " + requestString);
            return result;
        }

        result = multiStepProvider.settle(request.getAccountId(), amount, request.getDescription(), request.getTransactionId());
        if(!result.getStatus().equals(OperationStatus.ERROR)){
            previousResults.put(requestString, result);
        }
        return result;
    }

    @Override
    public OperationResult cancel(CancellationRequest request) {
        Log.i(TAG, "cancelling ");

        String requestString = request.toString();
        OperationResult result;
        if((result = previousResults.get(requestString)) != null){
            Log.i(TAG, "Already handled cancellation " + requestString);
            return result;
        }

        // Cancellation identifies the reservation by its id and carries no amount.
        result = multiStepProvider.cancel(request.getAccountId(), request.getReservationId(), request.getTransactionId());
        if(!result.getStatus().equals(OperationStatus.ERROR)){
            previousResults.put(requestString, result);
        }
        return result;
    }

    @Override
    public OperationResult refund(RefundRequest request) {
        Log.w(TAG, "Refund request; not supported");
        // Returns an error result carrying the request id instead of throwing, in line with
        // supportsRefunds returning false.
        return OperationResult.error(request.getRequestId(), OperationStatus.ERROR, "Refunds are not supported");
    }

    @Override
    public boolean supportsRefunds() {
        return false;
    }

    @Override
    public BalanceInfo getBalance(BalanceInfoRequest request) {
        // Routes through the account-id overload, so both balance entry points share one path and
        // one log line.
        return getBalance(request.getAccountId());
    }
}
