// Stand-in for the payment system's SPI: no registry serves the real one.
package com.ysoft.vault.paymentprovider.spi;

import java.math.BigDecimal;

public class ReservationRequest {

    private final String accountId;
    private final BigDecimal amount;
    private final String reservationId;
    private final String transactionId;

    public ReservationRequest(String accountId, BigDecimal amount, String reservationId, String transactionId) {
        this.accountId = accountId;
        this.amount = amount;
        this.reservationId = reservationId;
        this.transactionId = transactionId;
    }

    public String getAccountId() {
        return accountId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getReservationId() {
        return reservationId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    @Override
    public String toString() {
        return "ReservationRequest [accountId=" + accountId + ", amount=" + amount
                + ", reservationId=" + reservationId + ", transactionId=" + transactionId + "]";
    }
}
