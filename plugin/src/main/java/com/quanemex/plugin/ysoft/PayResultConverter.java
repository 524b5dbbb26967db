/*
 * Stateless: convert reads only the given PayResult, treats a null code as success and keeps the
 * transaction id either way.
 */
package com.quanemex.plugin.ysoft;

import com.quanemex.plugin.PayResult;
import com.ysoft.vault.paymentprovider.spi.OperationResult;
import com.ysoft.vault.paymentprovider.spi.OperationStatus;

/**
 * Turns a PayResult into the SPI's OperationResult. An error keeps its message, and its code maps
 * to the OperationStatus of the same name.
 */
public class PayResultConverter {

    private PayResultConverter() {
    }

    public static OperationResult convert(PayResult payResult) {
        if (payResult.isSuccess()) {
            return OperationResult.success(payResult.getTransactionId());
        }
        // valueOf throws IllegalArgumentException for a code that has no OperationStatus of the
        // same name.
        OperationStatus status = OperationStatus.valueOf(payResult.getCode().name());
        return OperationResult.error(payResult.getTransactionId(), status, payResult.getMessage());
    }
}
