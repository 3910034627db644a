// Stand-in for the platform's WallpaperDescription (API 36), which the SDK 35 android-all jar lacks.
// Robolectric 4.18.1's ShadowWallpaperManager names it in method signatures, so without it any use of
// WallpaperManager in the host fails with NoClassDefFoundError. The type is all that is needed.
package android.app.wallpaper;

/**
 * Must keep this exact package and simple name so the class lookup by name succeeds.
 */
public final class WallpaperDescription {
}
