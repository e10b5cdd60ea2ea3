package ly.img.android.pesdk.utils;

import android.graphics.ColorMatrix;

/**
 * Colour matrices of the adjustments. Each value is an offset from neutral (0, opacity 1): 0 gives
 * the identity, -1 and 1 the strongest change. Channel offsets are in 0..255 units, as
 * {@link ColorMatrix} applies them.
 */
public final class ColorMatrixUtils {
    private ColorMatrixUtils() {
    }

    /** Saturation 1 + value: -1 gives grey, 1 doubles the saturation. */
    public static ColorMatrix saturationMatrix(float saturation) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(1f + saturation);
        return matrix;
    }

    /** Scales the colours by 1 + value around mid grey, which stays as it is. */
    public static ColorMatrix contrastMatrix(float contrast) {
        float scale = 1f + contrast;
        return scaleAndShift(scale, 127.5f * (1f - scale));
    }

    /** Adds value times 255 to each colour: 0.5 moves black to mid grey. */
    public static ColorMatrix brightnessMatrix(float brightness) {
        return scaleAndShift(1f, 255f * brightness);
    }

    /** Raises (or, below 0, deepens) the dark tones while white stays white. */
    public static ColorMatrix shadowsMatrix(float shadows) {
        return scaleAndShift(1f - shadows, 255f * shadows);
    }

    /** Scales the alpha channel by the opacity. */
    public static ColorMatrix opacityMatrix(float opacity) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(1f, 1f, 1f, opacity);
        return matrix;
    }

    private static ColorMatrix scaleAndShift(float scale, float shift) {
        return new ColorMatrix(new float[]{
                scale, 0, 0, 0, shift,
                0, scale, 0, 0, shift,
                0, 0, scale, 0, shift,
                0, 0, 0, 1, 0});
    }
}
