package ly.img.android.pesdk.backend.model.state;

import android.graphics.Rect;
import android.graphics.RectF;

import editor.model.ImageSize;
import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import render.SurfaceViewBase;

/**
 * What the editor shows: where the image lies in the view, and the category of the active tool.
 */
public class EditorShowState extends ImglyState {
    public static final int DEFAULT_CATEGORY_ID = 0;

    private final Rect imageRect = new Rect();
    private final Rect viewportRect = new Rect();
    private final Rect screenRect = new Rect();
    private int categoryId = DEFAULT_CATEGORY_ID;
    private final Rect stageRect = new Rect();
    private int sourceWidth;
    private int sourceHeight;
    private boolean simpleMode;
    private boolean ready = false;
    private boolean stopped = false;
    private SurfaceViewBase stage;
    private int stageOverlapping = -1;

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

    /** The bounds of the stage (the rendering view); a headless export uses a fixed size. */
    public void setStageBounds(int left, int top, int right, int bottom) {
        stageRect.set(left, top, right, bottom);
    }

    public Rect getStageRect() {
        return stageRect;
    }

    public int getPreviewWidth() {
        return stageRect.width();
    }

    public int getPreviewHeight() {
        return stageRect.height();
    }

    /** The size of the loaded source in pixels, as the source info gives it. */
    public void setSourceSize(int width, int height) {
        sourceWidth = width;
        sourceHeight = height;
    }

    /** Sets [rect] to the whole source image in source pixels (the loaded source's size unless set) and returns it. */
    public <T extends RectF> T getSourceRect(T rect) {
        if (sourceWidth > 0 && sourceHeight > 0) {
            rect.set(0, 0, sourceWidth, sourceHeight);
        } else {
            ImageSize size = getStateModel(LoadState.class).getSourceSize();
            rect.set(0, 0, size.width, size.height);
        }
        return rect;
    }

    /** In simple mode the editor shows no tools and exports a PNG. */
    /** The screen y from which a tool's slider covers the stage, -1 while nothing covers it. */
    public void setStageOverlapping(int yPositionOnStage) {
        stageOverlapping = yPositionOnStage;
    }

    public int getStageOverlapping() {
        return stageOverlapping;
    }

    public boolean isSimpleMode() {
        return simpleMode;
    }

    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
    }

    /** The editor is shown: from now on the source may load. */
    public void startEditor() {
        stopped = false;
        if (!ready) {
            ready = true;
            notifyStateChanged("EditorShowState.IS_READY");
        }
    }

    /** The editor is done, its result is delivered. */
    public void stopEditor() {
        stopped = true;
        notifyStateChanged("EditorShowState.SHUTDOWN");
    }

    public boolean isReady() {
        return ready;
    }

    /** The stage view that renders the edit while it is attached, else null. */
    public SurfaceViewBase getStage() {
        return stage;
    }

    public void setStage(SurfaceViewBase stage) {
        this.stage = stage;
    }

    public boolean isStopped() {
        return stopped;
    }
}
