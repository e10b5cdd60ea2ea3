package ly.img.android.pesdk.utils;

/** Number helpers: clamping, bounds, range mapping and rounding. */
public final class ClampUtils {
    private ClampUtils() {
    }

    /** Numbers are equal when they differ by less than a millionth; other values never are. */
    public static boolean areEqual(Object a, Object b) {
        return a instanceof Number && b instanceof Number
                && Math.abs(((Number) a).doubleValue() - ((Number) b).doubleValue()) < 1e-6;
    }

    /** The value held within min and max; below min gives min, above max gives max. */
    public static float clamp(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static long clamp(long value, long min, long max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static float clampFloat(float value, float min, float max) {
        return clamp(value, min, max);
    }

    public static double clampDouble(double value, double min, double max) {
        return clamp(value, min, max);
    }

    public static int clampInt(int value, int min, int max) {
        return clamp(value, min, max);
    }

    public static long clampLong(long value, long min, long max) {
        return clamp(value, min, max);
    }

    /** Maps value linearly from inMin..inMax to outMin..outMax; 0.5 in 0..1 gives 0 in -1..1. */
    public static float mapRange(float value, float inMin, float inMax, float outMin, float outMax) {
        return outMin + (value - inMin) * (outMax - outMin) / (inMax - inMin);
    }

    /** The value wrapped into 0 until size, also for negative values: -1 in 3 gives 2. */
    public static int wrapInt(int value, int size) {
        return ((value % size) + size) % size;
    }

    /** The nearest multiple of step: 1499 to a multiple of 1000 gives 1000, 1500 gives 2000. */
    public static long roundToMultiple(long value, long step) {
        return Math.round((double) value / step) * step;
    }

    /** The nearest int: 2.5 gives 3, -2.5 gives -2. */
    public static int roundToInt(float value) {
        return Math.round(value);
    }

    public static int atLeast(int value, int min) {
        return Math.max(value, min);
    }

    public static float atLeast(float value, float min) {
        return Math.max(value, min);
    }

    /** The value raised to the limit where it is smaller. */
    public static float limit(float value, float limit) {
        return Math.max(value, limit);
    }

    public static float min(float a, float b) {
        return Math.min(a, b);
    }

    public static int minInt(int a, int b) {
        return Math.min(a, b);
    }

    public static int maxInt(int a, int b) {
        return Math.max(a, b);
    }

    public static float maxFloat(float a, float b) {
        return Math.max(a, b);
    }
}
