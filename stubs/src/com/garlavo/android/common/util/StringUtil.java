// Stand-in for the maker's common library (not available): string checks.
package com.garlavo.android.common.util;

public final class StringUtil {

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlankSpace(String text) {
        return text == null || text.trim().isEmpty();
    }
}
