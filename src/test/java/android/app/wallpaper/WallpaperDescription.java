package android.app.wallpaper;

/**
 * Test-host stand-in: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in
 * its methods, and android-all for SDK 35 lacks it, so WallpaperManager cannot load without it.
 * The shadow only keeps it (always null on SDK 35); nothing here is called.
 */
public final class WallpaperDescription {
}
