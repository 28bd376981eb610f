// Stand-in for the maker's common library (not available): shows toasts with the application context.
package com.garlavo.android.common.widget;

import android.content.Context;
import android.widget.Toast;

public final class ToastManager {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void show(String text, int duration) {
        Toast.makeText(sContext, text, duration).show();
    }
}
