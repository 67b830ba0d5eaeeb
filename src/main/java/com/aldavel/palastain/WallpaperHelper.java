/*
 * Decides which route to offer for setting a photo as wallpaper, judging from the SDK level and
 * manufacturer alone. For the one maker that needs it, it opens the system wallpaper chooser.
 */
package com.aldavel.palastain;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * How a device lets a photo be set as wallpaper, read from android.os.Build alone.
 */
public class WallpaperHelper
{
    /**
     * The set-as route (ACTION_ATTACH_DATA) is there from Gingerbread on.
     */
    public static boolean isSetAsAvailable()
    {
        // SDK_INT 9, which is Gingerbread, or any higher level returns true; level 8 returns
        // false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Barnes &amp; Noble's Nook has its own wallpaper picker in place of the system's set-as
     * handling.
     */
    public static boolean hasCustomWallpaperPicker()
    {
        return "BarnesAndNoble".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void openCustomWallpaperPicker(Activity activity)
    {
        // ACTION_SET_WALLPAPER carries no photo data, only a request to pick a wallpaper app.
        Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.set_as_chooser_title)));
    }
}
