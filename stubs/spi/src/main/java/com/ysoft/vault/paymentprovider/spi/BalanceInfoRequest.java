// Stand-in for the payment system's SPI: no registry serves the real one.
package com.ysoft.vault.paymentprovider.spi;

public class BalanceInfoRequest {

    private final String accountId;

    public BalanceInfoRequest(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }

    @Override
    public String toString() {
        return "BalanceInfoRequest [accountId=" + accountId + "]";
    }
}
