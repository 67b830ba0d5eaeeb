/*
 * Resolves a theme resource id from the package manager's manifest data, trying the activity's
 * entry first and the application's second.
 */
package com.aldavel.palastain;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Looks up the theme that the manifest gives a screen.
 */
public class ThemeHelper
{
    /**
     * The screen's own theme, or the application's where the screen sets none or the context is
     * not a screen.
     */
    public static int getThemeId(Context context)
    {
        if (context instanceof Activity)
        {
            try
            {
                // getThemeResource gives the activity's own theme when it sets one and the
                // application theme otherwise, so the fallback below covers only a failed lookup.
                return context.getPackageManager()
                        .getActivityInfo(((Activity) context).getComponentName(), 0)
                        .getThemeResource();
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // Not in the manifest: fall back to the application's theme.
            }
        }
        // Reached for contexts that are not activities and for activities missing from the
        // manifest.
        return context.getApplicationInfo().theme;
    }
}
