// Stand-in for the payment system's SPI: no registry serves the real one.
package com.ysoft.vault.paymentprovider.spi;

public class SettlementInfoRequest {

    private final String accountId;
    private final String transactionId;

    public SettlementInfoRequest(String accountId, String transactionId) {
        this.accountId = accountId;
        this.transactionId = transactionId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    @Override
    public String toString() {
        return "SettlementInfoRequest [accountId=" + accountId + ", transactionId=" + transactionId + "]";
    }
}
