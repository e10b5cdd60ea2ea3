package line;

/**
 * Width and height of a text design line; a height of 1 or less is not set yet. A line that shows
 * an image also knows the height of that image at the line's width ({@link #getMaxHeight()}) and
 * the least height it may take ({@link #getMinHeight()}).
 */
public class LineSize {
    private final float width;
    private float height;
    private float maxHeight;
    private float minHeight;

    public LineSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public void setHeight(float height) { this.height = height; }
    public float getMaxHeight() { return maxHeight; }
    public void setMaxHeight(float maxHeight) { this.maxHeight = maxHeight; }
    public float getMinHeight() { return minHeight; }
    public void setMinHeight(float minHeight) { this.minHeight = minHeight; }
}
