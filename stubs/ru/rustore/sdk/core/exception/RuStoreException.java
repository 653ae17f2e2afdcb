/*
 * Stand-in for RuStore's exception (RuStore billing SDK, not rebuilt).
 */
package ru.rustore.sdk.core.exception;

public class RuStoreException extends RuntimeException {
    public RuStoreException(String message) {
        super(message);
    }
}
