// Stand-in for the maker's common library (not available): parses feed values.
package com.garlavo.android.common.util;

public final class ParseUtil {

    /** "true" (any case) gives true; anything else, null included, gives false. */
    public static boolean parseBoolean(String value) {
        return Boolean.parseBoolean(value);
    }
}
