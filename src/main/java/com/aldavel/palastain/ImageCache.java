/*
 * Decodes bundled asset images into BitmapDrawables and keeps them in a size-bounded LRU map keyed
 * by asset path. loadBitmap answers from the map on the calling thread, or queues work on a single
 * background thread. That thread decodes the image, stores it, and posts the result through the
 * main-thread Handler to the caller's ImageLoadRequest. The singleton is created on the first
 * getInstance call and keeps the map, the worker and the handler from then on.
 */
package com.aldavel.palastain;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one cache of decoded asset images, shared by all screens so a thumbnail is decoded
 * once. Missing images are decoded in the background and handed back on the main thread.
 */
public class ImageCache
{
    /**
     * Assigned only in getInstance, under the class lock and only while still null, so it is never
     * replaced.
     */
    private static ImageCache instance;

    private final AssetManager assets;
    private final Resources resources;
    private final LruCache<String, BitmapDrawable> cache;
    /**
     * A single worker, so loads run one at a time in the order they were requested.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageCache(Context context)
    {
        assets = context.getAssets();
        resources = context.getResources();
        // An eighth of the heap, counted in kilobytes, leaves the rest to the app.
        int maxKilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, BitmapDrawable>(maxKilobytes)
        {
            @Override
            protected int sizeOf(String key, BitmapDrawable value)
            {
                // Must use the same unit as the budget. For example, a 320x240 ARGB_8888 bitmap is
                // 307200 bytes and counts as 300, while a bitmap under 1024 bytes counts as 0.
                return value.getBitmap().getByteCount() / 1024;
            }
        };
    }

    /**
     * The shared instance. It keeps the application context, so no screen is held after it closes.
     */
    public static synchronized ImageCache getInstance(Context context)
    {
        if (instance == null)
        {
            // Only the first caller's context is used; later calls return the same instance
            // whatever context they pass.
            instance = new ImageCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The cached image at once, or null after queuing a background load whose result goes to the
     * request.
     */
    public BitmapDrawable loadBitmap(final String assetPath, final ImageLoadRequest request)
    {
        BitmapDrawable cached = cache.get(assetPath);
        if (cached != null)
        {
            // A hit returns the drawable without calling the request, so the caller must set it
            // itself.
            return cached;
        }

        loader.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // An earlier request for the same file, queued before this one, may have
                // decoded it already; the loader's one thread keeps that check safe.
                BitmapDrawable decoded = cache.get(assetPath);
                if (decoded == null)
                {
                    decoded = decode(assetPath);
                }
                final BitmapDrawable drawable = decoded;
                // When decoding fails, nothing is cached and the request is never called, so its
                // view keeps its tag and stays empty.
                if (drawable != null)
                {
                    cache.put(assetPath, drawable);
                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            request.onLoaded(drawable);
                        }
                    });
                }
            }
        });
        return null;
    }

    private BitmapDrawable decode(String assetPath)
    {
        try
        {
            InputStream in = assets.open(assetPath);
            try
            {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                return bitmap != null ? new BitmapDrawable(resources, bitmap) : null;
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            // A missing or unreadable asset leaves its view empty.
            e.printStackTrace();
            return null;
        }
    }
}
