/*
 * Tests the path from the photo index to a photo and back. Tapping a cell must start
 * Gallery116312_Content for that position, and that screen must load the matching photo and show
 * the gallery title. Its up arrow must then start the index again and finish the content screen.
 */
package com.aldavel.palastain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.ActionBar;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Gallery116312_ContentTest
{
    @Test
    public void tapOpensTheTappedPhotoAndUpReturnsToTheGallery() throws Exception
    {
        Gallery116312 gallery = Robolectric.setupActivity(Gallery116312.class);
        // Cell 1 holds the second photo, so the extra must be 1.
        gallery.recyclerView.getChildAt(1).performClick();

        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery116312_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("index_position", -1));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The content screen is built from the exact intent the gallery started.
        Gallery116312_Content content = Robolectric.buildActivity(Gallery116312_Content.class, started).setup().get();
        ImageView photo = (ImageView) content.findViewById(R.id.photo);
        // The photo comes from ImageCache's background worker, so the test idles until onLoaded
        // has set it.
        Gallery116312Test.idleMainLooperUntil(() -> photo.getDrawable() != null);
        // The second photo is the sand-coloured one.
        int centre = ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(160, 120);
        assertEquals(0xFFFBC02D, centre);
        assertEquals("Gallery", content.getSupportActionBar().getTitle());

        // Only the content screen has a parent to go up to.
        assertEquals(0, gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertTrue((content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Clicking home goes through onOptionsItemSelected, which starts the parent with CLEAR_TOP
        // and finishes this screen.
        shadowOf(content).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(content).getNextStartedActivity();
        assertEquals(Gallery116312.class.getName(), up.getComponent().getClassName());
        assertTrue(content.isFinishing());
    }
}
