// Stand-in for the maker's account library (not available): an account request or config load that failed.
package com.garlavo.android.account.common.exception;

public class GarlavoAccountException extends Exception {

    public GarlavoAccountException(Throwable cause) {
        super(cause);
    }
}
