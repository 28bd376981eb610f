// Stand-in for the maker's common library (not available): device language check.
package com.garlavo.android.common.util;

import java.util.Locale;

public final class CommonUtil {

    /** True when the default Locale's language is French. */
    public static boolean isFrench() {
        return "fr".equals(Locale.getDefault().getLanguage());
    }
}
