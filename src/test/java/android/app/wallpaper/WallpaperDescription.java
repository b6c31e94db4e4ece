// Host shim for the tests: Robolectric 4.18.1's wallpaper shadow names this Android 16 class, which
// the SDK 35 jar lacks, so WallpaperManager (behind getWallpaper()) could not load without it.
package android.app.wallpaper;

/**
 * Has no members, because its presence on the test classpath is all that is needed.
 */
public final class WallpaperDescription {
}
