package android.app.wallpaper;

/**
 * An SDK 36 class that Robolectric's ShadowWallpaperManager names in its methods; SDK 35's android-all
 * lacks it, so without this WallpaperManager cannot load under Robolectric. Only its name is needed.
 */
public final class WallpaperDescription {
}
