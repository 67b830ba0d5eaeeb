package com.aldavel.palastain;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not rebuilt here. It loads no ad and leaves the ad slot
 * empty and hidden.
 */
public class AdLoader
{
    public static void loadContentAd(Activity activity, LinearLayout adLayout)
    {
        adLayout.setVisibility(View.GONE);
    }
}
