// Stand-in for the maker's common library (not available): namespaces intent and broadcast keys.
package com.garlavo.android.common.application.extra;

public final class Extras {

    /** The name under the maker's namespace, e.g. "com.garlavo.extra.VIDEO_REQUEST". */
    public static String key(String name) {
        return "com.garlavo.extra." + name;
    }
}
