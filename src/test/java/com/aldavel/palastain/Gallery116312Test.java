/*
 * Robolectric tests of the gallery's photo index screen. They check that every cell's thumbnail
 * finishes loading, that a late background load is not applied to a rebound cell, and that the
 * column count and cell size follow the screen shape. The static helpers are shared with the other
 * gallery test classes. idleMainLooperUntil drives ImageCache callbacks, which are posted to the
 * main looper and run only when a test idles it, and chooseMenuItem drives the cell context menu.
 */
package com.aldavel.palastain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Gallery116312Test
{
    /** Runs the main looper, as background loads post to it, until done holds or two seconds pass. */
    static void idleMainLooperUntil(BooleanSupplier done) throws InterruptedException
    {
        // The condition is checked before each pass, so a condition that is already true idles
        // nothing. After 200 passes the loop ends silently and leaves the failure to the caller's
        // asserts.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until every cell's background thumbnail load has come back. */
    static void awaitThumbnails(RecyclerView recycler) throws InterruptedException
    {
        idleMainLooperUntil(() -> pendingThumbnails(recycler) == 0);
    }

    /**
     * Long-presses a cell and chooses the context menu's item of that group, as a person would.
     * False when the menu has no such item.
     */
    public static boolean chooseMenuItem(Gallery116312 activity, int cell, int groupId)
    {
        activity.recyclerView.getChildAt(cell).performLongClick();
        // The context menu appears as the latest platform AlertDialog, whose list adapter holds
        // the MenuItems.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++)
        {
            // Items are matched by group id rather than by position or title, so a change in menu
            // order does not break callers.
            if (((MenuItem) items.getItem(i)).getGroupId() == groupId)
            {
                shadowOf(menu).clickOnItem(i);
                return true;
            }
        }
        return false;
    }

    private static int pendingThumbnails(RecyclerView recycler)
    {
        int pending = 0;
        for (int i = 0; i < recycler.getChildCount(); i++)
        {
            ImageView thumbnail = (ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail);
            // A cell counts as pending while its view has no drawable, the state before onLoaded
            // sets one.
            if (thumbnail.getDrawable() == null)
            {
                pending++;
            }
        }
        return pending;
    }

    @Test
    public void launchedGalleryShowsTitleAndOneLoadedThumbnailPerPhoto() throws Exception
    {
        Gallery116312 activity = Robolectric.setupActivity(Gallery116312.class);
        RecyclerView recycler = activity.recyclerView;
        awaitThumbnails(recycler);

        assertEquals("Gallery", activity.getSupportActionBar().getTitle());
        String[] photos = activity.getResources().getStringArray(R.array.Gallery116312_photo_index_files);
        // getChildCount counts only attached cells, so this equality also asserts that the whole
        // grid is laid out at once.
        assertEquals(photos.length, recycler.getChildCount());
        for (int i = 0; i < photos.length; i++)
        {
            ImageView thumbnail = (ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail);
            assertNotNull(thumbnail.getDrawable());
            // A cleared tag shows that each thumbnail was set by a load for its own file.
            assertNull(thumbnail.getTag());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.contentAdLayout).getVisibility());
    }

    @Test
    public void aLoadIsNotSetOnACellReboundToAnotherFile() throws Exception
    {
        Gallery116312 activity = Robolectric.setupActivity(Gallery116312.class);
        String forest = "Gallery116312/gallery_711637_676161_116312/forest.png";
        String sea = "Gallery116312/gallery_711637_676161_116312/sea.png";
        ImageCache cache = ImageCache.getInstance(activity);
        ImageView cell = new ImageView(activity);
        cell.setTag(forest);

        // The first call misses the cache and queues the load, so it returns null.
        assertNull(cache.loadBitmap(forest, new ImageLoadRequest(cell, forest)));
        // Recycled for another file before the load comes back on the main thread.
        cell.setTag(sea);
        BitmapDrawable[] cached = new BitmapDrawable[1];
        // Polling loadBitmap itself waits for the decode: each call returns null and queues
        // another load until the first load has stored the drawable.
        idleMainLooperUntil(() -> (cached[0] = cache.loadBitmap(forest, new ImageLoadRequest(cell, forest))) != null);
        // One more idle runs the callbacks posted by the polling calls too.
        shadowOf(Looper.getMainLooper()).idle();

        // Every callback found the tag naming sea, so none of them touched the cell.
        assertNull(cell.getDrawable());
        assertEquals(sea, cell.getTag());
        // The load still lands in the cache, so the next cell waiting for that file gets it at once.
        ImageView waiting = new ImageView(activity);
        // assertSame shows the hit returns the stored instance rather than a fresh decode.
        assertSame(cached[0], cache.loadBitmap(forest, new ImageLoadRequest(waiting, forest)));
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp-port-mdpi")
    public void portraitCellsAreAThirdOfTheWidth()
    {
        // At mdpi one dp is one pixel, so three 360 px columns fill the 1080 px width: 3 x 360 =
        // 1080.
        assertGrid(Robolectric.setupActivity(Gallery116312.class), 3, 360);
    }

    @Test
    @Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
    public void landscapeColumnsAreRoundedUpToFillTheWidth()
    {
        // Likewise, 6 x 320 = 1920 fills the landscape width.
        assertGrid(Robolectric.setupActivity(Gallery116312.class), 6, 320);
    }

    private static void assertGrid(Gallery116312 activity, int columns, int cellSize)
    {
        assertEquals(columns, ((GridLayoutManager) activity.layoutManager).getSpanCount());
        ImageView thumbnail = (ImageView) activity.recyclerView.getChildAt(0).findViewById(R.id.thumbnail);
        // Width and height are equal, so thumbnails are square.
        assertEquals(cellSize, thumbnail.getLayoutParams().width);
        assertEquals(cellSize, thumbnail.getLayoutParams().height);
    }
}
