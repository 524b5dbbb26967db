// Stand-in for the payment system's SPI: no registry serves the real one.
package com.ysoft.vault.paymentprovider.spi;

public enum OperationStatus {
    OK,
    ERROR,
    ACCOUNT_NOT_FOUND,
    INSUFFICIENT_BALANCE,
    TRANSACTION_NOT_FOUND,
    RESERVATION_NOT_FOUND,
    SETTLEMENT_NOT_FOUND
}
