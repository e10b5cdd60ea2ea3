package ly.img.android.pesdk.utils;

public final class ClampUtils {
    private ClampUtils() {
    }

    /** Numbers are equal when they differ by less than a millionth; other values never are. */
    public static boolean areEqual(Object a, Object b) {
        return a instanceof Number && b instanceof Number
                && Math.abs(((Number) a).doubleValue() - ((Number) b).doubleValue()) < 1e-6;
    }
}
