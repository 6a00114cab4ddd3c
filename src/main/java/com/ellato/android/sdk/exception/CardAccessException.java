/*
 * Checked exception for failed card access; each construction also prints the reason to standard
 * error, even if the exception is later caught.
 */
package com.ellato.android.sdk.exception;

public class CardAccessException extends Exception {
    private static final long serialVersionUID = 23578945269L;

    /**
     * @param reason text - causal string.
     */
    public CardAccessException(String reason) {
        super(reason);
        System.err.println("Invalid Access Card: " + reason);
    }
}
