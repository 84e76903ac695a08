/*
 * Checked exception carrying the IabResult of a failed billing step; every constructor funnels
 * into the (IabResult, Exception) one, which uses the result's message as the exception message.
 */
package com.solrolix.gppayment;

/**
 * GP支付的异常
 */
public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IabResult (failure) that this exception represents. */
    public IabResult getResult() { return mResult; }
}
