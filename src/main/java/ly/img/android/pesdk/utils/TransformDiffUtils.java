package ly.img.android.pesdk.utils;

public final class TransformDiffUtils {
    private TransformDiffUtils() {
    }

    /**
     * How much farther from the center (centerX, centerY) the touch is now than at the start of the
     * move: a handle dragged from 100 px to 130 px away gives 30.
     */
    public static float radiusDelta(TouchTracker.TransformDiff diff, float centerX, float centerY) {
        return GeometryUtils.distance(centerX, centerY, diff.currentX, diff.currentY)
                - GeometryUtils.distance(centerX, centerY, diff.startX, diff.startY);
    }
}
