// Stand-in for the maker's common library (not available): a request that failed (I/O error or non-2xx status other than 404).
package com.garlavo.android.common.connection.exception;

public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(Throwable cause) {
        super(cause);
    }
}
