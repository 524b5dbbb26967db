// Stand-in for the payment system's SPI: no registry serves the real one.
package com.ysoft.vault.paymentprovider.spi;

import java.math.BigDecimal;

public class SettlementRequest {

    private final String accountId;
    private final BigDecimal amount;
    private final String description;
    private final String transactionId;

    public SettlementRequest(String accountId, BigDecimal amount, String description, String transactionId) {
        this.accountId = accountId;
        this.amount = amount;
        this.description = description;
        this.transactionId = transactionId;
    }

    public String getAccountId() {
        return accountId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public String getTransactionId() {
        return transactionId;
    }

    @Override
    public String toString() {
        return "SettlementRequest [accountId=" + accountId + ", amount=" + amount + ", description="
                + description + ", transactionId=" + transactionId + "]";
    }
}
