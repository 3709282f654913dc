// For the host only: Robolectric 4.18.1's WallpaperManager shadow refers to this Android 16 class, which the
// SDK 35 jar lacks; without it WallpaperManager fails to load under Robolectric. Nothing uses it.
package android.app.wallpaper;

/**
 * Only the class's presence matters. It has no members.
 */
public final class WallpaperDescription {
}
