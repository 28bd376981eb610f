// Stand-in for the maker's common library (not available): a request answered with HTTP 404.
package com.garlavo.android.common.connection.exception;

public class NotFoundException extends Exception {

    public NotFoundException(String message) {
        super(message);
    }
}
