// Stand-in for the payment system's SPI: no registry serves the real one.
package com.ysoft.vault.paymentprovider.spi;

public class OperationResult {

    private final String transactionId;
    private final OperationStatus status;
    private final String message;

    private OperationResult(String transactionId, OperationStatus status, String message) {
        this.transactionId = transactionId;
        this.status = status;
        this.message = message;
    }

    public static OperationResult success(String transactionId) {
        return new OperationResult(transactionId, OperationStatus.OK, null);
    }

    public static OperationResult error(String transactionId, OperationStatus status, String message) {
        return new OperationResult(transactionId, status, message);
    }

    public OperationStatus getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "OperationResult [transactionId=" + transactionId + ", status=" + status
                + ", message=" + message + "]";
    }
}
