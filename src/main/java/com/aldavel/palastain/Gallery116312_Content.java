/*
 * Shows one full-size gallery photo. onCreate reads the index_position extra, maps it through the
 * photo file array to an asset path, and asks the shared ImageCache for that file. It either takes
 * the cached drawable at once or lets an ImageLoadRequest set it later on the main thread. The
 * other overrides tell AndromoActivity to use a toolbar, to show the up arrow when its class list
 * names another screen, and to lay out photo_content_main.
 */
package com.aldavel.palastain;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Content screen of the gallery: the full photo at the index_position the photo index passed.
 * Up returns to the photo index.
 */
public class Gallery116312_Content extends AndromoActivity
{
    /**
     * One helper serves every instance, since its methods read all they need from the activity
     * passed in.
     */
    private static AndromoActivity.NavigationHelper sharedHelper = new AndromoActivity.NavigationHelper();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery116312_activity_title);

        // A missing extra falls back to 0, the first photo.
        int position = getIntent().getIntExtra("index_position", 0);
        String[] photoNames = getResources().getStringArray(R.array.Gallery116312_photo_files);
        String photoFileName = "Gallery116312/gallery_711637_676161_116312/" + photoNames[position];

        ImageView photo = findViewById(R.id.photo);
        // As in the photo index, the tag names the file the view waits for until it is set.
        photo.setTag(photoFileName);
        BitmapDrawable loadedBitmap = ImageCache.getInstance(this)
                .loadBitmap(photoFileName, new ImageLoadRequest(photo, photoFileName));
        if (loadedBitmap != null)
        {
            photo.setImageDrawable(loadedBitmap);
            // A cache hit is set here directly, so the tag is cleared just as onLoaded would clear
            // it.
            photo.setTag(null);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery116312_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Content";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    /**
     * The same list as the photo index's: it names Gallery116312, which is this screen's parent.
     */
    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        return sharedHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_content_main);
    }
}
