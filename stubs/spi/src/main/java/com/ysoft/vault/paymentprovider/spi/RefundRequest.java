// Stand-in for the payment system's SPI: no registry serves the real one.
package com.ysoft.vault.paymentprovider.spi;

import java.math.BigDecimal;

public class RefundRequest {

    private final String requestId;
    private final String accountId;
    private final BigDecimal amount;

    public RefundRequest(String requestId, String accountId, BigDecimal amount) {
        this.requestId = requestId;
        this.accountId = accountId;
        this.amount = amount;
    }

    public String getRequestId() {
        return requestId;
    }

    @Override
    public String toString() {
        return "RefundRequest [requestId=" + requestId + ", accountId=" + accountId + ", amount="
                + amount + "]";
    }
}
