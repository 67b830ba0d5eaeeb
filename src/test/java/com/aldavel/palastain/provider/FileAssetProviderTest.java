/*
 * Checks the content provider that hands out gallery assets. Choosing a gallery menu item must
 * start a chooser wrapping an ACTION_SEND whose stream URI is the provider authority followed by
 * the asset path. Reading that URI through the content resolver must give exactly the bytes of the
 * asset opened directly. A URI naming an asset that is not there must fail with
 * FileNotFoundException.
 */
package com.aldavel.palastain.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.aldavel.palastain.Gallery116312;
import com.aldavel.palastain.Gallery116312Test;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest
{
    /**
     * Path inside the app's assets; it is also the path part of the shared URI asserted below.
     */
    private static final String SEA = "Gallery116312/gallery_711637_676161_116312/sea.png";

    @Test
    public void sharedStreamReadsThePhotosBytes() throws Exception
    {
        Gallery116312 gallery = Robolectric.setupActivity(Gallery116312.class);
        assertTrue(Gallery116312Test.chooseMenuItem(gallery, 0, 3));

        // Takes the intent the activity started; if nothing was started it is null and the next
        // assertion throws.
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.aldavel.palastain.provider.FileAssetProvider/" + SEA, stream.toString());

        // Both streams are opened in one try so each is closed even when a read or the assertion
        // fails.
        try (InputStream asset = gallery.getAssets().open(SEA);
             InputStream shared = gallery.getContentResolver().openInputStream(stream))
        {
            // Comparing the full byte arrays proves the provider serves the asset's content
            // unchanged, not merely that some stream opens.
            assertArrayEquals(asset.readAllBytes(), shared.readAllBytes());
        }
    }

    @Test(expected = FileNotFoundException.class)
    public void missingAssetIsNotFound() throws Exception
    {
        Gallery116312 gallery = Robolectric.setupActivity(Gallery116312.class);
        // The assets hold no none.png, and the test passes only if this call throws the
        // FileNotFoundException named in its annotation.
        gallery.getContentResolver().openInputStream(
                Uri.parse("content://com.aldavel.palastain.provider.FileAssetProvider/Gallery116312/none.png"));
    }
}
