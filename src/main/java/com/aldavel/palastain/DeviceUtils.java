/*
 * Reports whether Build.MANUFACTURER, ignoring case, matches the one maker for which setting
 * wallpaper is not offered.
 */
package com.aldavel.palastain;

import android.os.Build;

/**
 * Facts about the device that change what the app offers.
 */
public class DeviceUtils
{
    /**
     * Amazon's Kindle Fire line offers no wallpaper to set.
     */
    public static boolean isWallpaperUnsupported()
    {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
