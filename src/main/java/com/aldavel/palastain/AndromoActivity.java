/*
 * Shared base for the app's screens: onCreate installs the subclass's layout through the abstract
 * setContentView hook, then sets up the Toolbar and the up arrow, and onOptionsItemSelected
 * handles that arrow. Whether the arrow shows, and where it leads, both come from the subclass's
 * getParentClassNamesArray, read through NavigationHelper. The remaining abstract hooks are
 * per-screen settings, which Gallery116312_Content answers with constants or resources.
 */
package com.aldavel.palastain;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of the app's screens. A screen supplies its layout in setContentView() and answers the
 * hooks below; this class makes the layout's Toolbar the action bar and sends the up arrow to
 * the screen's parent.
 */
public abstract class AndromoActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be in place before the toolbar can be looked up in it.
        setContentView();

        // When the toolbar is disabled or missing from the layout, no support action bar is
        // installed here and the up arrow never appears.
        if (isToolbarEnabled())
        {
            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null)
            {
                setSupportActionBar(toolbar);
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null)
                {
                    // The arrow shows only when isParentReachable says so, and a tap on it arrives
                    // in onOptionsItemSelected as android.R.id.home.
                    actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            Class<?> parentClass = NavigationHelper.findParentClass(this);
            if (parentClass != null)
            {
                // CLEAR_TOP returns to the parent's existing instance instead of stacking a new one.
                Intent intent = new Intent(this, parentClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // finish() closes this screen even when the parent was not in the task and a new
                // instance was started above it.
                finish();
                return true;
            }
        }
        // Any other item, and home on a screen with no parent, fall through to the default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The support action bar shows this title once onCreate has installed the toolbar.
     */
    protected void setToolbarTitle(int titleId)
    {
        setTitle(titleId);
    }

    /**
     * Must apply a layout through a platform setContentView overload, because onCreate looks up
     * R.id.toolbar right after calling it.
     */
    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    /**
     * Finds a screen's parent among the class names the screen lists.
     */
    public static class NavigationHelper
    {
        /**
         * True when the screen names a parent it can go up to. The navigation style is not used
         * to pick the parent; every style goes up the same way.
         */
        public boolean isParentReachable(AndromoActivity activity, String navigationStyle)
        {
            return findParentClass(activity) != null;
        }

        /**
         * The first listed screen class of this app other than the activity's own, or null. A
         * screen that lists only itself is a top screen and has no parent.
         */
        static Class<?> findParentClass(AndromoActivity activity)
        {
            // The first qualifying entry wins, and entries that are not screens or are this screen
            // are skipped. For example, a list naming only Gallery116312 gives Gallery116312 to
            // Gallery116312_Content and gives null to Gallery116312 itself.
            String[] classNames = activity.getParentClassNamesArray();
            if (classNames != null)
            {
                for (String className : classNames)
                {
                    try
                    {
                        Class<?> clazz = Class.forName(className);
                        if (AndromoActivity.class.isAssignableFrom(clazz) && clazz != activity.getClass())
                        {
                            return clazz;
                        }
                    }
                    catch (ClassNotFoundException e)
                    {
                        // A name that is not a class of this app is skipped.
                    }
                }
            }
            return null;
        }
    }
}
