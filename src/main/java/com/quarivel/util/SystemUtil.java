package com.quarivel.util;

import android.os.Build;

public class SystemUtil {

    /**
     * The device's brand, such as "alps" for the handhelds with a hardware scanner.
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}
