package android.app.wallpaper;

/**
 * Host repair, not app code: Robolectric 4.18.1's own WallpaperManager shadow names this SDK 36
 * class in its method signatures, so on SDK 35, whose android-all lacks it, the shadow cannot load.
 * This empty placeholder lets the host's shadow load; it is never used on SDK 35.
 */
public final class WallpaperDescription
{
}
