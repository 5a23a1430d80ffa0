/*
 * Checked exception carrying a message. The final getMessage returns the string given to either
 * constructor, so subclasses cannot change it.
 */
package com.ralvelor.exception;

public class NXPCryptoException extends Exception {
    
    private static final long serialVersionUID = 1L;
    private String msg;
    
    public NXPCryptoException (String str) {
        super(str);
        msg = str;
    }
    public NXPCryptoException(String str, Throwable e) {
        super(str, e);
        msg = str;
    }
    
    @Override
    public final String getMessage() {
        return msg;
    }
    
}
