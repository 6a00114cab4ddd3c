package com.ellato.android.card.exception;

/**
 * RuntimeException to indicate no applet is found in card.
 */
public class AppletNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 134790442413467L;

    /**
     * @param str identify exception message
     */
    public AppletNotFoundException(String str) {
        super(str);
    }

    /**
     * Keeps the underlying cause so both the message and its origin reach the caller.
     */
    public AppletNotFoundException(String str, Throwable e) {
        super(str, e);
    }

}
