package ly.img.android.pesdk.utils;

import android.graphics.Rect;

public final class GeometryUtils {
    private GeometryUtils() {
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /** Angle in degrees of the line from the first point to the second: 0 to the right, 90 down. */
    public static float angle(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    /**
     * A drag offset held in range[0]..range[1]. When elastic, an offset past an end is not cut off
     * but approaches that end plus overscroll: past the end by overscroll it stands half way.
     */
    public static float clampOffset(float offset, float[] range, float overscroll, boolean elastic) {
        if (!elastic || overscroll <= 0) {
            return ClampUtils.clamp(offset, range[0], range[1]);
        } else if (offset > range[1]) {
            float over = offset - range[1];
            return range[1] + overscroll * over / (over + overscroll);
        } else if (offset < range[0]) {
            float over = range[0] - offset;
            return range[0] - overscroll * over / (over + overscroll);
        }
        return offset;
    }

    /** The drag offset that {@link #clampOffset} turns into the given value. */
    public static float reverseClampOffset(float value, float[] range, float overscroll, boolean elastic) {
        if (!elastic || overscroll <= 0) {
            return ClampUtils.clamp(value, range[0], range[1]);
        }
        float end = ClampUtils.clamp(value, range[0], range[1]);
        // Past an end by e means a drag past it by overscroll * e / (overscroll - e); e stays below overscroll.
        float over = Math.min(Math.abs(value - end), overscroll * 0.999f);
        return end + Math.signum(value - end) * overscroll * over / (overscroll - over);
    }

    /** Cuts the band top..bottom out of the rect, keeping the larger part above or below it. */
    public static void excludeVerticalRange(Rect rect, float top, float bottom) {
        if (bottom <= rect.top || top >= rect.bottom) {
            return;
        }
        if (top - rect.top >= rect.bottom - bottom) {
            rect.bottom = Math.round(Math.max(top, rect.top));
        } else {
            rect.top = Math.round(Math.min(bottom, rect.bottom));
        }
    }
}
