package ly.img.android.pesdk.backend.model.state;

import android.graphics.Rect;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;

/**
 * What the editor shows: where the image lies in the view, and the category of the active tool.
 */
public class EditorShowState extends ImglyState {
    public static final int DEFAULT_CATEGORY_ID = 0;

    private final Rect imageRect = new Rect();
    private final Rect viewportRect = new Rect();
    private final Rect screenRect = new Rect();
    private int categoryId = DEFAULT_CATEGORY_ID;

    /** The image's bounds in view coordinates. */
    public Rect getImageRect() {
        return imageRect;
    }

    /** The bounds of the view that shows the image. */
    public Rect getViewportRect() {
        return viewportRect;
    }

    /** The bounds of the whole editor screen. */
    public Rect getScreenRect() {
        return screenRect;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategory(int categoryId) {
        setCategoryId(categoryId);
    }
}
