// Stand-in for the payment system's SPI: no registry serves the real one.
package com.ysoft.vault.paymentprovider.spi;

import java.math.BigDecimal;

public class BalanceInfo {

    private final BigDecimal available;
    private final BigDecimal reserved;

    public BalanceInfo(BigDecimal available, BigDecimal reserved) {
        this.available = available;
        this.reserved = reserved;
    }

    @Override
    public String toString() {
        return "BalanceInfo [available=" + available + ", reserved=" + reserved + "]";
    }
}
