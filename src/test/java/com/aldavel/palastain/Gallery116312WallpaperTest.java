/*
 * Robolectric tests of the gallery's long-press actions on a photo, and of the write-storage
 * permission flow around them. Setting wallpaper copies the asset into a folder under the public
 * Pictures directory, then either offers a set-as chooser or sets the wallpaper directly; the
 * other action is sharing. Each test builds the gallery afresh and picks menu items through
 * Gallery116312Test.chooseMenuItem. It then checks what the shadows record: copied files, started
 * intents, dialogs, toasts and MediaStore inserts.
 */
package com.aldavel.palastain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Gallery116312WallpaperTest
{
    /**
     * Menu group ids that chooseMenuItem matches: group 1 is set as wallpaper and group 3 is
     * share.
     */
    private static final int WALLPAPER = 1;
    private static final int SHARE = 3;
    /**
     * Assets of the first and second photos; the tests use cell 0 for sea and cell 1 for sand.
     */
    private static final String SEA = "Gallery116312/gallery_711637_676161_116312/sea.png";
    private static final String SAND = "Gallery116312/gallery_711637_676161_116312/sand.png";

    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * The app's folder inside the public Pictures directory, where wallpaper copies are written;
     * its name is given as Unicode escapes.
     */
    private static File appPictures()
    {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "\u0627\u0644\u0623\u0642\u0635\u0649 \u0644\u0646\u0627");
    }

    private Gallery116312 galleryWithPermission()
    {
        // Granting first lets choosing the item copy at once instead of asking for the permission.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.setupActivity(Gallery116312.class);
    }

    @Test
    public void setAsWallpaperCopiesThePhotoAndOffersTheSetAsChooser() throws Exception
    {
        Gallery116312 gallery = galleryWithPermission();
        assertTrue(Gallery116312Test.chooseMenuItem(gallery, 0, WALLPAPER));

        File copy = new File(appPictures(), "wallpaper.png");
        // Byte equality shows the asset is copied unchanged, and the first copy is named
        // wallpaper.png.
        assertArrayEquals(readAsset(gallery, SEA), Files.readAllBytes(copy.toPath()));

        // The gallery starts a chooser wrapping the set-as intent, not the set-as intent itself.
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Set as", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("image/*", setAs.getType());
        // The photo is handed over as a MediaStore images row, not as a file path.
        assertTrue(setAs.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        // No media scan has run, so the copy's row is inserted.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(gallery.getContentResolver()).getInsertStatements();
        // Only the most recent insert is checked, so the copy's row must be the last one written.
        assertEquals(copy.getAbsolutePath(),
                inserts.get(inserts.size() - 1).getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA));
    }

    @Test
    public void repeatedCopiesAreNumberedNotOverwritten() throws Exception
    {
        Gallery116312 gallery = galleryWithPermission();
        assertTrue(Gallery116312Test.chooseMenuItem(gallery, 0, WALLPAPER));
        assertTrue(Gallery116312Test.chooseMenuItem(gallery, 1, WALLPAPER));

        // The first copy keeps the plain name and the second gets the suffix 1, so cell 0's photo
        // stays in wallpaper.png and cell 1's goes to wallpaper1.png.
        assertArrayEquals(readAsset(gallery, SEA), Files.readAllBytes(new File(appPictures(), "wallpaper.png").toPath()));
        assertArrayEquals(readAsset(gallery, SAND),
                Files.readAllBytes(new File(appPictures(), "wallpaper1.png").toPath()));
    }

    @Test
    public void permissionIsRequestedAndItsResultSetsTheStoredPhoto() throws Exception
    {
        // Built without the permission, so choosing the item must ask for it first.
        Gallery116312 gallery = Robolectric.setupActivity(Gallery116312.class);
        ShadowActivity shadowGallery = shadowOf(gallery);

        assertTrue(Gallery116312Test.chooseMenuItem(gallery, 1, WALLPAPER));
        ShadowActivity.PermissionsRequest request = shadowGallery.getLastRequestedPermission();
        // Request code 2 is the value the test later passes back to onRequestPermissionsResult.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, request.requestedPermissions);
        assertFalse(appPictures().exists());
        // Clears the started-activity queue so the null check after the denial sees only what the
        // denial itself starts.
        shadowGallery.getNextStartedActivity(); // the system's permission prompt

        // Denied: nothing is copied or started.
        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
        assertFalse(appPictures().exists());
        assertNull(shadowGallery.getNextStartedActivity());

        // Granted: the position stored when the item was chosen is set.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
        assertArrayEquals(readAsset(gallery, SAND),
                Files.readAllBytes(new File(appPictures(), "wallpaper.png").toPath()));
        // The set-as chooser starts only after the grant.
        assertNotNull(shadowGallery.getNextStartedActivity());
    }

    @Test
    public void explanationDialogRequestsOnlyOnItsPositiveButton()
    {
        Gallery116312 gallery = Robolectric.setupActivity(Gallery116312.class);
        // Makes the platform call for an explanation, so the gallery shows its own dialog before
        // any request.
        shadowOf(application.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

        assertTrue(Gallery116312Test.chooseMenuItem(gallery, 0, WALLPAPER));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(gallery.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dialog button clicks reach their listener through a posted message, so the looper is
        // idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        // The item is chosen again because the negative button closed the first dialog.
        assertTrue(Gallery116312Test.chooseMenuItem(gallery, 0, WALLPAPER));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withoutASetAsTargetTheWallpaperIsSetDirectlyAndToastedOnce() throws Exception
    {
        Gallery116312 gallery = galleryWithPermission();

        // A change made elsewhere shows nothing.
        application.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        // With activity checks on, the shadow app resolves no set-as target, so the gallery falls
        // back to setting the wallpaper itself.
        shadowOf(application).checkActivities(true);
        assertTrue(Gallery116312Test.chooseMenuItem(gallery, 0, WALLPAPER));
        assertNotNull(shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        application.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        application.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Two change broadcasts produce one toast: the gallery reacts to only one change per
        // wallpaper it sets.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "mcc999") // src/test/res: the second photo entry is empty
    public void anEmptyPhotoEntryIsNeitherSetNorShared()
    {
        Gallery116312 gallery = galleryWithPermission();

        // The menu offers both items for the empty entry, but choosing them does nothing.
        assertTrue(Gallery116312Test.chooseMenuItem(gallery, 1, WALLPAPER));
        assertTrue(Gallery116312Test.chooseMenuItem(gallery, 1, SHARE));
        assertFalse(appPictures().exists());
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void unsupportedDevicesOfferOnlyShare()
    {
        // The maker name that DeviceUtils checks is set before the gallery is built.
        ShadowBuild.setManufacturer("Amazon");
        Gallery116312 gallery = Robolectric.setupActivity(Gallery116312.class);

        // The wallpaper item is absent from the menu while share remains.
        assertFalse(Gallery116312Test.chooseMenuItem(gallery, 0, WALLPAPER));
        assertTrue(Gallery116312Test.chooseMenuItem(gallery, 0, SHARE));
    }

    private static byte[] readAsset(Gallery116312 gallery, String path) throws Exception
    {
        try (InputStream in = gallery.getAssets().open(path))
        {
            return in.readAllBytes();
        }
    }
}
