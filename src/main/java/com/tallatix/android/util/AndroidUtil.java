/*
 * Reports whether the device's API level is Froyo or later.
 */
package com.tallatix.android.util;

import android.os.Build;

/**
 * Platform version checks.
 */
public class AndroidUtil {

    public static boolean hasFroyo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }
}
