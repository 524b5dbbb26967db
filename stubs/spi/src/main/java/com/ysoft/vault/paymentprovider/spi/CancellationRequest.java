// Stand-in for the payment system's SPI: no registry serves the real one.
package com.ysoft.vault.paymentprovider.spi;

public class CancellationRequest {

    private final String accountId;
    private final String reservationId;
    private final String transactionId;

    /**
     * A null reservationId asks to cancel every reservation of the transaction.
     */
    public CancellationRequest(String accountId, String reservationId, String transactionId) {
        this.accountId = accountId;
        this.reservationId = reservationId;
        this.transactionId = transactionId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getReservationId() {
        return reservationId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    @Override
    public String toString() {
        return "CancellationRequest [accountId=" + accountId + ", reservationId=" + reservationId
                + ", transactionId=" + transactionId + "]";
    }
}
