package utils;

/** Pixel and colour-channel conversions. */
public final class ColorUtils {
    private ColorUtils() {
    }

    /** A size already scaled by the density, rounded to whole pixels: 127.6 gives 128. */
    public static int dpToPx(float scaledSize) {
        return Math.round(scaledSize);
    }

    /** A computed size rounded to whole pixels, as {@link #dpToPx(float)}. */
    public static int toPixelSize(float size) {
        return dpToPx(size);
    }

    /** An alpha channel value from 0 to 255: 64.2 gives 64, 300 gives 255. */
    public static int toAlpha(float alpha) {
        return Math.max(0, Math.min(255, Math.round(alpha)));
    }
}
