package geometry;

import android.graphics.Rect;

/**
 * A frame of one size placed into a container of another: it keeps its aspect and fits the
 * container, centered.
 */
public class CropFrame {
    private final float width;
    private final float height;
    private final float containerWidth;
    private final float containerHeight;

    private CropFrame(float width, float height, float containerWidth, float containerHeight) {
        this.width = width;
        this.height = height;
        this.containerWidth = containerWidth;
        this.containerHeight = containerHeight;
    }

    public static CropFrame obtain(float width, float height, float containerWidth, float containerHeight) {
        return new CropFrame(width, height, containerWidth, containerHeight);
    }

    /**
     * The fitted frame in the coordinates of [region], which stands for the whole container. For
     * example 100 x 50 in a 100 x 100 container, with the region -1, -1, 1, 1, gives -1, -0.5, 1, 0.5.
     */
    public PooledRect fitIn(Rect region) {
        PooledRect fitted = PooledRect.generateCenteredRect(width, height, containerWidth, containerHeight);
        float scaleX = region.width() / containerWidth;
        float scaleY = region.height() / containerHeight;
        fitted.set(region.left + fitted.left * scaleX, region.top + fitted.top * scaleY,
                region.left + fitted.right * scaleX, region.top + fitted.bottom * scaleY);
        return fitted;
    }
}
