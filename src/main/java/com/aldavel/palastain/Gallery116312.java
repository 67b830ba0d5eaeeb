/*
 * Shows a grid of photo thumbnails bundled as app assets, opens a content activity when one is
 * tapped, and offers a long-press menu to set a photo as wallpaper or share it. onCreate sizes
 * square thumbnails from the screen, builds the RecyclerView around ThumbnailAdapter, and
 * registers a wallpaper-change receiver that onDestroy unregisters. A wallpaper request goes from
 * onContextItemSelected through a storage-permission check to applyWallpaper, either at once or
 * later from onRequestPermissionsResult using the saved pendingItemPosition. applyWallpaper either
 * copies the asset into the public Pictures folder and offers a MediaStore URI to a set-as
 * chooser, or streams the asset straight to WallpaperManager. The wallpaperSetPending flag, raised
 * before a direct write, lets the receiver show one success toast.
 */
package com.aldavel.palastain;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery116312 extends AndromoActivity {
    /**
     * Static, so every instance of this activity shares one helper; only isParentReachable uses
     * it.
     */
    private static AndromoActivity.NavigationHelper sharedHelper = new AndromoActivity.NavigationHelper();

    ThumbnailAdapter adapter;

    /**
     * Request code stored before asking for storage permission; the explanation dialog's listener
     * reads it back when the user confirms.
     */
    int pendingPermissionRequest;
    /**
     * Adapter position of the photo waiting for wallpaper, kept because the permission result
     * arrives later in a separate callback.
     */
    private int pendingItemPosition;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * -1 means the theme has not been resolved yet; onCreate fills it in only in that case.
     */
    int themeId = -1;
    private int unusedIndex = -1;
    /**
     * False on devices DeviceUtils reports as unable to take a wallpaper; it hides the wallpaper
     * menu item and gates both wallpaper paths in applyWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceUtils.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    
    /**
     * Raised just before a direct WallpaperManager write and lowered by the receiver after its
     * toast, or at once when the write fails.
     */
    private boolean wallpaperSetPending = false;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

    /**
     * Side length in pixels of each square thumbnail, computed in onCreate and applied by
     * ThumbnailHolder.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects the grid layout with spacing decoration; 0 or any other value selects a
     * single-column list.
     */
    private int layoutMode = 1;

    private Uri exportPhotoToPictures(int position, boolean isWallpaperCopy)
    {
        File pictureFile = null;
        String assetPath = getAssetPath(position);
        
        if (assetPath != "")
        {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null)
            {
                String fileName = assetUri.getLastPathSegment();
                
                // The extension keeps its dot and is taken from the last one, so "a.b.png" gives
                // ".png" and a name with no dot gives "".
                String fileExt = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
                
                // Wallpaper copies are always named "wallpaper" plus the asset's own extension (or
                // ".jpg" when the asset has no file name), so repeated sets produce wallpaper.jpg,
                // wallpaper1.jpg and so on through uniqueFilePath.
                if (isWallpaperCopy)
                {
                    if (fileName != null && !("".equals(fileName)))
                    {
                        fileExt = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
                        fileName = "wallpaper";
                    }
                    else
                    {
                        fileName = "wallpaper";
                        fileExt = ".jpg";
                    }
                }
                else if (fileName == null || "".equals(fileName))
                {
                    fileName = "image";
                    fileExt = ".jpg";
                }
                
                File dstpath;

                // Environment.getExternalStoragePublicDirectory exists only from API 8 (Froyo).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    dstpath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "\u0627\u0644\u0623\u0642\u0635\u0649 \u0644\u0646\u0627");
                }
                else
                {
                    // Older than Froyo, build the Pictures path by hand
                    dstpath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "\u0627\u0644\u0623\u0642\u0635\u0649 \u0644\u0646\u0627");
                }

                // mkdirs also creates missing parent folders; its result is not checked, so a
                // folder that cannot be made shows up later as an IOException from the copy.
                if (!dstpath.exists())
                {
                    dstpath.mkdirs();
                }

                String pictureUri = dstpath.getAbsolutePath();

                if (pictureUri != null)
                {
                    pictureUri = uniqueFilePath(pictureUri, fileName, fileExt);
                }
                
                Uri savedUri;
                if (pictureUri != null)
                {
                    savedUri = Uri.parse(pictureUri);
                    if (savedUri != null)
                    {
                        // getPath drops the file scheme, giving back the absolute filesystem path
                        // for the File.
                        pictureFile = new File(savedUri.getPath());
                    }
                }
                else
                {
                    savedUri = null;
                }
                
                if (pictureFile != null)
                {
                    try
                    {
                        AssetManager assetManager = getResources().getAssets(); 
                        // openFd works only for assets stored uncompressed in the APK; a
                        // compressed asset throws an IOException here, which lands in the catch
                        // below.
                        AssetFileDescriptor assetFileDescriptor = assetManager.openFd(assetPath);
                        
                        copyStream(assetFileDescriptor, pictureFile);

                        // Tell the media scanner about the new file
                        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedUri);
                        sendBroadcast(scanFileIntent);
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                        // A failed copy leaves no partial file for the caller to offer.
                        pictureFile.delete();
                    }
                }
                
                return savedUri;
            }
        }
        
        return null;
    }

    /**
     * Maps a grid position to an asset path by indexing the Gallery116312_photo_files array; an
     * empty entry yields "", which every caller treats as "no photo here". The position must be
     * within that array's bounds, and it must line up with the thumbnail array the adapter indexes
     * by the same position.
     */
    private String getAssetPath(int position)
    {
        String assetPath = "";
        
        String[] photoNames = getResources().getStringArray(R.array.Gallery116312_photo_files);
        
        if (!"".equals(photoNames[position]))
        {
            assetPath = "Gallery116312/gallery_711637_676161_116312/" + photoNames[position];
        }
        
        return assetPath;
    }
    
    private static String uniqueFilePath(String dirPath, String baseName, String extName)
    {
        int value = 0;
        String fileName = baseName + extName;
        File file = new File(dirPath, fileName);
        while (file.exists())
        {
            value++;
            fileName = baseName + value + extName;
            file = new File(dirPath, fileName);
        }
        return "file://" + dirPath + File.separator + fileName;
    }
    
    /**
     * Copies the whole asset into outfile in 8 KB chunks through buffered streams, creating or
     * overwriting the file. Any IOException is logged and rethrown, so exportPhotoToPictures can
     * delete the partial file. Both streams are closed in the finally block, and closing the
     * output also flushes its last buffered bytes.
     */
    private static void copyStream(AssetFileDescriptor assetFileDescriptor, File outfile) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outfile));
            int len;
            // read returns -1 only at the end of the stream, and it may fill less than the whole
            // buffer, so only len bytes are written each time.
            while ((len = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, len);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if (in != null) in.close();
                if (out != null) out.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }
    
    /**
     * Sets the photo at this position as wallpaper along one of two paths. On Gingerbread or
     * later, or when WallpaperHelper reports set-as support, it exports a copy, finds or creates a
     * MediaStore row for it and offers that URI to an ACTION_ATTACH_DATA chooser. If no activity
     * can take the chooser, it falls back to a custom picker or a direct write. Otherwise it
     * streams the asset straight to WallpaperManager.
     */
    private void applyWallpaper(int position)
    {
        String assetPath = "";

        // Gingerbread and later, or devices that support it, use the set-as chooser
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isSetAsAvailable())
        {
            if (wallpaperEnabled)
            {
                assetPath = getAssetPath(position);
                
                if (assetPath != "")
                {
                    // wallpaperEnabled is true inside this branch, so the copy is always named as
                    // a wallpaper copy.
                    Uri photoUri = exportPhotoToPictures(position, wallpaperEnabled);
                    
                    File wallpaperFile = new File(photoUri.getPath());
                    String filePath = wallpaperFile.getAbsolutePath();
                    Uri wallpaperUri = null;
                    // Looks for an existing MediaStore row whose DATA column equals the copy's
                    // path; the scan broadcast sent during export may not have indexed it yet,
                    // which is why an insert follows when no row is found.
                    Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Images.ImageColumns._ID },
                            MediaStore.Images.ImageColumns.DATA + "=? ",
                            new String[] { filePath }, null);
                    // moveToFirst returns false when the query matched no rows, so the insert
                    // branch runs instead.
                    if (c != null && c.moveToFirst())
                    {
                        int id = c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                        wallpaperUri = Uri.withAppendedPath(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    }
                    else if (wallpaperFile.exists())
                    {
                        // A row holding only the DATA column registers the file so MediaStore can
                        // hand out a content URI for it.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.ImageColumns.DATA, filePath);

                        wallpaperUri = getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // The cursor is closed on both the found and the inserted path.
                    if (c != null)
                    {
                        c.close();
                    }
                    
                    if (wallpaperUri != null)
                    {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(wallpaperUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
    
                        String chooserTitle = getString(R.string.set_as_chooser_title);
                        Intent chooser = Intent.createChooser(intent, chooserTitle);
                        // FLAG_ACTIVITY_NEW_TASK starts the chooser as the first activity of a new
                        // task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        
                        getActivityTitleForAnalytics();
                        
                        try
                        {
                            startActivity(chooser);
                        }
                        catch (ActivityNotFoundException ex)
                        {
                            // Reached only when no activity could be started for the chooser; a
                            // custom picker is preferred, and writing the raw asset to
                            // WallpaperManager is the last resort.
                            if (WallpaperHelper.hasCustomWallpaperPicker())
                            {
                                WallpaperHelper.openCustomWallpaperPicker(Gallery116312.this);
                            }
                            else
                            {
                                try
                                {
                                    if (assetPath != "")
                                    {
                                        try
                                        {
                                            // Raising the flag before the write lets the
                                            // receiver's success toast fire for the wallpaper
                                            // change this write causes.
                                            wallpaperSetPending = true;
                                            
                                            // The bytes come from the bundled asset itself, not
                                            // from the exported copy.
                                            InputStream imageStream = getResources().getAssets().open(assetPath);
                                            try
                                            {
                                                WallpaperManager.getInstance(Gallery116312.this).setStream(imageStream);
                                            }
                                            finally
                                            {
                                                imageStream.close();
                                            }
                                            
                                            getActivityTitleForAnalytics();
                                        }
                                        catch (IOException ioEx)
                                        {
                                            // Lowering the flag also keeps a later wallpaper
                                            // change made elsewhere from showing a false success
                                            // toast.
                                            wallpaperSetPending = false; // assume failure
                                            Toast.makeText(Gallery116312.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException nullEx)
                                {
                                }
                            }
                        }
                    }
                }
            }
        } else
        {
            // This path needs no exported copy or MediaStore row; the asset goes straight to
            // WallpaperManager.
            if (wallpaperEnabled)
            {
                assetPath = getAssetPath(position);
                
                if (assetPath != "")
                {
                    try
                    {
                        wallpaperSetPending = true;
                        
                        InputStream imageStream = getResources().getAssets().open(assetPath);
                        try
                        {
                            WallpaperManager.getInstance(Gallery116312.this).setStream(imageStream);
                        }
                        finally
                        {
                            imageStream.close();
                        }
                        
                        getActivityTitleForAnalytics();
                    } catch (IOException ioEx)
                    {
                        wallpaperSetPending = false; // assume failure
                        Toast.makeText(Gallery116312.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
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
        // Fixed type label reported with this screen.
        return "Photo Index";
    }
    
    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }
    
    @Override
    public String[] getParentClassNamesArray()
    {
        // Parent class names come from the activity_000_classes string array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected boolean isDetailActivity()
    {
        return false;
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
    public void onBackPressed()
    {
        super.onBackPressed();
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean result = true;
        
        // The item id carries the adapter position set in onCreateContextMenu, and the group id
        // picks the action (1 wallpaper, 3 share). RecyclerView.NO_POSITION marks a holder no
        // longer bound, so it goes to the superclass.
        final int position = item.getItemId();
        if (position == RecyclerView.NO_POSITION)
        {
            result = super.onContextItemSelected(item);
        }
        else
        {
            switch (item.getGroupId())
            {
                case 1: // Set wallpaper
                    if (wallpaperEnabled)
                    {
                        // The same code 2 is matched in onRequestPermissionsResult to resume the
                        // wallpaper action.
                        this.pendingPermissionRequest = 2;
                        this.pendingItemPosition = position;
                        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        {
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            {
                                // Show an explanation to the user asynchronously; once the user
                                // confirms it, request the permission again.
                                String explanation = getString(R.string.file_save_permission_request);

                                // One listener serves both buttons; only OK asks for the
                                // permission again, so Cancel leaves the wallpaper unset.
                                DialogInterface.OnClickListener explanationOkClick = new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        switch (whichButton)
                                        {
                                            case DialogInterface.BUTTON_POSITIVE: // Okay
                                                ActivityCompat.requestPermissions(
                                                        Gallery116312.this,
                                                        new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                        pendingPermissionRequest);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                };

                                new AlertDialog.Builder(this)
                                        .setMessage(explanation)
                                        .setPositiveButton(android.R.string.ok, explanationOkClick)
                                        .setNegativeButton(android.R.string.cancel, explanationOkClick)
                                        .create()
                                        .show();
                            }
                            else
                            {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        2);
                            }
                        }
                        else
                        {
                            // Permission is already granted, so the wallpaper is applied at once
                            // without a callback.
                            applyWallpaper(pendingItemPosition);
                        }
                        
                    }
                    
                    break;
                    
                case 2: // Unused
                    break;
                    
                case 3: // Share
                    if (shareEnabled)
                    {
                        Intent shareIntent = null;
                        if (shareEnabled)
                        {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            
                            String assetPath = getAssetPath(position);
                            
                            if (assetPath != "")
                            {
                                // The content URI names the FileAssetProvider authority followed
                                // by the asset path, so the receiving app reads the asset through
                                // that provider and no exported copy or storage permission is
                                // involved.
                                Uri assetUri = Uri.parse("content://com.aldavel.palastain.provider.FileAssetProvider/" + assetPath);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, assetUri);
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            }
                            else
                            {
                                // An empty asset path leaves nothing to share, so no activity is
                                // started.
                                shareIntent = null;
                            }
                        }
                        
                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                        }
                    }
                    
                    break;
                
                default:
                    // Groups other than 1 to 3 belong to other menus and are handled by the
                    // superclass.
                    result = super.onContextItemSelected(item);
                    break;
            }
        }
        
        return result;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, intentFilter);

        if (themeId == -1)
        {
            themeId = ThemeHelper.getThemeId(this);
        }
        
        setToolbarTitle(R.string.Gallery116312_activity_title);
        
        recyclerView = findViewById(R.id.recycler);
        
        if (recyclerView != null)
        {
            final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            final Display display = windowManager.getDefaultDisplay();
            // Display.getWidth and getHeight give the screen size in pixels.
            float screenWidth = display.getWidth();
            float screenHeight = display.getHeight();
            
            // Each thumbnail side is a third of the shorter screen dimension. For a 1080x1920
            // screen: min(360, 640) = 360, and 1080/360 = 3 exactly, so there are 3 columns of 360
            // px. For 1920x1080: min(640, 360) = 360, and 1920/360 = 5.33 truncates to 5 and is
            // rounded up to 6, giving a size of 1920/6 = 320 px.
            float thumbnailWidth = screenWidth / 3;
            float thumbnailHeight = screenHeight / 3;
            
            int thumbnailSizeInPx = (int)Math.min(thumbnailWidth, thumbnailHeight);
            
            columnCount = (int)(screenWidth / thumbnailSizeInPx);
            
            double exactColumnCount = (double) screenWidth / thumbnailSizeInPx;
            
            // Round the column count up when the thumbnails don't fill the width
            if (columnCount < exactColumnCount) {
                columnCount++;
            }
            
            // Dividing the width by the rounded-up column count shrinks each thumbnail so the
            // columns fill the width exactly.
            thumbnailSize = (int) (screenWidth / columnCount);

            // Fixed size means adapter changes never alter the RecyclerView's own size, so it can
            // skip a layout of itself.
            recyclerView.setHasFixedSize(true);

            switch (layoutMode)
            {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
    
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
    
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            
            recyclerView.setLayoutManager(layoutManager);

            adapter = new ThumbnailAdapter(this);
            if (layoutMode == 1)
            {
                // Spacing is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
            
            recyclerView.setAdapter(adapter);
        }
        
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadContentAd(this, contentAdLayout);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        // Pairs with the registerReceiver call in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(wallpaperChangeReceiver);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    /**
     * Resumes the deferred wallpaper action once storage permission is granted. A denial or a
     * cancellation does nothing, and other request codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case 2: // apply wallpaper
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Uses the position saved in onContextItemSelected before the request was
                    // made.
                    applyWallpaper(pendingItemPosition);
                }

                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
    }
    
    /**
     * Supplies the layout that holds the recycler and contentAdLayout views looked up in onCreate.
     */
    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_index_main);
    }
    
    /**
     * Supplies one thumbnail per entry of the Gallery116312_photo_index_files array and loads each
     * one through ImageCache by asset path. Its fields are set up from the outer activity's
     * resources when it is constructed.
     */
    public final class ThumbnailAdapter extends RecyclerView.Adapter
    {
        private ImageCache imageCache = null;
        int photoArrayRes = R.array.Gallery116312_photo_index_files;
        Resources resources = getResources();
        /**
         * A separate array from the one getAssetPath reads, so the two arrays must stay in step
         * position by position.
         */
        String[] fileNames = resources.getStringArray(photoArrayRes);
        private Context context;
        private final LayoutInflater inflater;
        
        public ThumbnailAdapter(Context context)
        {
            this.context = context;
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);

        }
        
        @Override
        public int getItemCount()
        {
            return fileNames.length;
        }
        
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            
            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null)
            {
                // Same asset folder that getAssetPath uses for the full-size photos.
                String thumbnailFileName = "Gallery116312/gallery_711637_676161_116312/" + fileNames[position];
                ImageLoadRequest loadRequest = new ImageLoadRequest(thumbnailHolder.thumbnail, thumbnailFileName);
                
                // The tag records which file this view is waiting for; it is cleared below when
                // the cache returns the bitmap at once, so a non-null tag marks a view whose image
                // is still pending.
                thumbnailHolder.thumbnail.setTag(thumbnailFileName);
                BitmapDrawable loadedBitmap = imageCache.loadBitmap(thumbnailFileName, loadRequest);

                // The drawable might be null if the request was
                // enqueued to be loaded later
                if (loadedBitmap != null)
                {
                    thumbnailHolder.thumbnail.setImageDrawable(loadedBitmap);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }
        
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // attachToRoot is false because the RecyclerView adds the item view itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(v);
        }
        
        /**
         * Each holder opens the content activity on tap and builds the long-press menu; the menu
         * listener is attached only if wallpaper or share is enabled.
         */
        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;
            
            public ThumbnailHolder(View view)
            {
                super(view);
                
                view.setOnClickListener(this);
                
                if (wallpaperEnabled || shareEnabled)
                {
                    view.setOnCreateContextMenuListener(this);
                }
                
                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null)
                {
                    // Uses the square size computed in onCreate so columnCount thumbnails span the
                    // screen width, for example 320 px each in six columns on a 1920 px screen.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public void onClick(View view)
            {
                int position = getAdapterPosition();

                try
                {
                    // The content activity is looked up by name at run time; if the lookup fails,
                    // the empty catch leaves the tap without effect.
                    Class<?> clazz = Class.forName("com.aldavel.palastain.Gallery116312_Content");
                    Intent intent = new Intent(Gallery116312.this, clazz);
                    // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance
                    // of the target in the task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The tapped adapter position goes to the content activity as the
                    // "index_position" extra.
                    intent.putExtra("index_position", position);
                    ActivityLauncher.launch(Gallery116312.this, intent);
                } catch (ClassNotFoundException e)
                {
                }
            }
            
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                // The position becomes each menu item's id, and groups 1 and 3 select the
                // wallpaper and share cases in onContextItemSelected, which also handles
                // RecyclerView.NO_POSITION.
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled)
                {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled)
                {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
    
    /**
     * Shows the success toast only while a direct write is pending and then lowers the flag, so
     * each such write gives at most one toast; other wallpaper changes are ignored.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
        
    }
}
