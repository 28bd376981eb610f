package com.garlavo.ahl.library.util;

import android.content.Context;

import com.garlavo.ahl.R;

public class DeviceTypeHelper {

    /**
     * True on a phone: the is_phone resource is false on large screens (values-large).
     */
    public static boolean isPhone(Context context) {
        return context.getResources().getBoolean(R.bool.is_phone);
    }
}
