// Stand-in for the maker's common library (not available): a feed body that could not be parsed into its bean.
package com.garlavo.android.common.parser.exception;

public class ParserException extends Exception {

    public ParserException(Throwable cause) {
        super(cause);
    }
}
