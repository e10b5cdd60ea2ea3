package ly.img.android.pesdk.utils;

/** Points on the line through (line[0], line[1]) and (line[2], line[3]). */
public final class LineUtils {
    private LineUtils() {
    }

    public static float getXAtY(float[] line, float y) {
        return line[0] + (y - line[1]) * (line[2] - line[0]) / (line[3] - line[1]);
    }

    public static float getYAtX(float[] line, float x) {
        return line[1] + (x - line[0]) * (line[3] - line[1]) / (line[2] - line[0]);
    }
}
