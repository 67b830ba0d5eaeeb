/*
 * Carries an ImageView, and the asset path it was tagged with, from ImageCache's background worker
 * to the main thread. There onLoaded decides whether the decoded drawable still belongs in that
 * view.
 */
package com.aldavel.palastain;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * One background image load for an ImageView. The view's tag names the file it still waits for.
 */
public class ImageLoadRequest
{
    private final ImageView imageView;
    private final String assetPath;

    public ImageLoadRequest(ImageView imageView, String assetPath)
    {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    /**
     * Called on the main thread. A recycled view has been rebound to another file by now, so the
     * drawable is set only while the tag still names this one; the cleared tag then marks the
     * view as done.
     */
    void onLoaded(BitmapDrawable drawable)
    {
        // Comparing with equals also rejects a null tag, as on a view that a cache hit has already
        // filled.
        if (assetPath.equals(imageView.getTag()))
        {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
