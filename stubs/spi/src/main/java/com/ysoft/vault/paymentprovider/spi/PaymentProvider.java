// Stand-in for the payment system's SPI: no registry serves the real one.
package com.ysoft.vault.paymentprovider.spi;

public interface PaymentProvider {

    BalanceInfo getBalance(String accountId);

    BalanceInfo getBalance(BalanceInfoRequest request);

    OperationResult pay(PaymentRequest request);

    OperationResult getSettlement(SettlementInfoRequest request);

    OperationResult reserve(ReservationRequest request);

    OperationResult settle(SettlementRequest request);

    OperationResult cancel(CancellationRequest request);

    OperationResult refund(RefundRequest request);

    boolean supportsRefunds();
}
