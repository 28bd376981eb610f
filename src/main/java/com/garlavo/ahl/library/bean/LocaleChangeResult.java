package com.garlavo.ahl.library.bean;

/**
 * The locale-change feed's answer, filled by CommonParser by field name.
 */
public class LocaleChangeResult {

    private String code;
    private String locale;
}
