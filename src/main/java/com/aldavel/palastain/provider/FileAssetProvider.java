/*
 * Serves the APK's asset files to other apps through content URIs. openAssetFile maps the URI path
 * to an asset path and returns its file descriptor, and getType guesses the MIME type from the
 * file name. The query and change methods do nothing, and no state is kept, so onCreate has
 * nothing to prepare and reports success.
 */
package com.aldavel.palastain.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;

/**
 * Hands other apps the bundled assets read-only, so a shared photo needs no copy in storage.
 * content://com.aldavel.palastain.provider.FileAssetProvider/<asset path> opens that asset.
 */
public class FileAssetProvider extends ContentProvider
{
    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException
    {
        // The URI path starts with a slash, so dropping it turns /Gallery116312/x/sea.png into the
        // asset path Gallery116312/x/sea.png.
        String assetPath = uri.getPath().substring(1);
        try
        {
            // openFd needs the asset stored uncompressed, as aapt stores images.
            return getContext().getAssets().openFd(assetPath);
        }
        catch (IOException e)
        {
            // openAssetFile may only throw FileNotFoundException, so the IOException is wrapped
            // with the path as the message and kept as the cause.
            FileNotFoundException notFound = new FileNotFoundException(assetPath);
            notFound.initCause(e);
            throw notFound;
        }
    }

    @Override
    public String getType(Uri uri)
    {
        // A last segment ending in .png gives image/png; an unknown extension gives null.
        return URLConnection.guessContentTypeFromName(uri.getLastPathSegment());
    }

    // The assets are read-only and are only ever opened, never queried or changed.

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
