/*
 * An immutable result whose code decides success: the success factory leaves code and message
 * null, so isSuccess is just a null check on code.
 */
package com.quanemex.plugin;

/**
 * Outcome of a payment to the back-end: a success, or an error with its code and message. Both
 * carry the transaction id of the payment.
 */
public class PayResult {

    /**
     * PayResultConverter looks these names up with OperationStatus.valueOf, so a constant added
     * here needs an OperationStatus of the same name.
     */
    public enum Code {
        ACCOUNT_NOT_FOUND,
        INSUFFICIENT_BALANCE,
        ERROR
    }

    private final String transactionId;
    // null on success
    private final Code code;
    private final String message;

    private PayResult(String transactionId, Code code, String message) {
        this.transactionId = transactionId;
        this.code = code;
        this.message = message;
    }

    public static PayResult success(String transactionId) {
        return new PayResult(transactionId, null, null);
    }

    /**
     * A null code here yields a result that reports success.
     */
    public static PayResult error(String transactionId, Code code, String message) {
        return new PayResult(transactionId, code, message);
    }

    public boolean isSuccess() {
        return code == null;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public Code getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
