package com.ellato.android.card.exception;

/**
 * RuntimeException to indicate no ARA rule.
 */
public class NoARARuleException extends RuntimeException {

    private static final long serialVersionUID = 134790442413467L;

    /**
     * @param str identify exception message
     */
    public NoARARuleException(String str) {
        super(str);
    }
    
    /**
     * Unchecked, so card calls need not declare it; isSSDExisted turns it into a false result.
     */
    public NoARARuleException(String str, Throwable e) {
        super(str, e);
    }
}
