package ly.img.android.pesdk.backend.model.state;

import android.graphics.Rect;
import android.graphics.RectF;

import editor.model.ImageSize;
import geometry.PooledRect;
import geometry.TransformMatrix;
import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import render.SurfaceViewBase;

/**
 * What the editor shows: where the image lies in the view, and the category of the active tool.
 */
public class EditorShowState extends ImglyState {
    public static final int DEFAULT_CATEGORY_ID = 0;
    public static final int OVERLAY_CATEGORY_ID = 1;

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
    // Taps select sprites and double taps edit them; one and two fingers go to the current layer (a sprite's drag and
    // pinch), and the layer combine draws the source under the GL layers itself (no 16).
    private int canvasMode = 4 | 8;
    private final TransformMatrix zoomTransform = TransformMatrix.permanent();
    private float zoomScale = 1f;
    private volatile boolean previewRendered = false;

    /** The image's (crop's) bounds in view coordinates, as the world transform places it; empty until the source's size is known. */
    public Rect getImageRect() {
        PooledRect rect = getSourceRect(PooledRect.obtain());
        if (rect.isEmpty()) {
            rect.recycle();
            imageRect.setEmpty();
            return imageRect;
        }
        rect.recycle();
        rect = getStateModel(TransformSettings.class).obtainCropRect();
        TransformMatrix transform = obtainImageTransformation();
        transform.mapRect(rect);
        transform.recycle();
        rect.round(imageRect);
        rect.recycle();
        return imageRect;
    }

    /** Sets [rect] to the image's (crop's) bounds mapped through [transform] and returns it. */
    public PooledRect getTransformedRect(TransformMatrix transform, PooledRect rect) {
        PooledRect crop = getStateModel(TransformSettings.class).obtainCropRect();
        transform.mapRect(rect, crop);
        crop.recycle();
        return rect;
    }

    /**
     * The transformation from source pixels to stage pixels (the caller recycles it): the crop rect
     * fitted into the stage and centred, or the zoom that {@link #zoomToPoint} set.
     */
    public TransformMatrix obtainImageTransformation() {
        TransformMatrix transform = TransformMatrix.obtain();
        if (zoomScale != 1f) {
            transform.set(zoomTransform);
        } else {
            PooledRect crop = getStateModel(TransformSettings.class).obtainCropRect();
            float scale = fitScale(crop);
            transform.setScale(scale, scale);
            transform.postTranslate(stageRect.exactCenterX() - crop.centerX() * scale, stageRect.exactCenterY() - crop.centerY() * scale);
            crop.recycle();
        }
        return transform;
    }

    private float fitScale(RectF crop) {
        if (crop.isEmpty() || stageRect.isEmpty()) return 1f;
        return Math.min(stageRect.width() / crop.width(), stageRect.height() / crop.height());
    }

    /** The zoom relative to the crop fitted into the stage (1 = fitted). */
    public float getScale() {
        return zoomScale;
    }

    /** The gestures the stage allows, as bits (2 is zoom); the host configuration may clear some. */
    public static int gestureFlags = 7;

    /**
     * Zooms to [scale] stage pixels per source pixel, with [imagePoint] (source pixels) at [screenPoint];
     * does nothing while zooming is turned off (bit 2 of gestureFlags).
     */
    public void zoomToPoint(float scale, float[] imagePoint, float[] screenPoint) {
        if ((gestureFlags & 2) == 0) return;
        PooledRect crop = getStateModel(TransformSettings.class).obtainCropRect();
        float fit = fitScale(crop);
        crop.recycle();
        zoomTransform.setScale(scale, scale);
        zoomTransform.postTranslate(screenPoint[0] - imagePoint[0] * scale, screenPoint[1] - imagePoint[1] * scale);
        zoomScale = scale / fit;
        notifyStateChanged("EditorShowState.TRANSFORMATION");
    }

    /** Goes back to the crop fitted into the stage. */
    public void resetZoom(boolean animated) {
        zoomScale = 1f;
        notifyStateChanged("EditorShowState.TRANSFORMATION");
    }

    /** Zooms so that [rect] (source pixels) fills [visibleStage] (stage pixels), centred; the tool that edits the crop keeps its history, [addHistory] adds none here. */
    public void zoomToRect(RectF rect, RectF visibleStage, boolean addHistory) {
        float scale = Math.min(visibleStage.width() / rect.width(), visibleStage.height() / rect.height());
        zoomToPoint(scale, new float[]{rect.centerX(), rect.centerY()}, new float[]{visibleStage.centerX(), visibleStage.centerY()});
    }

    /** Whether the outline of the whole source is drawn: while the crop leaves part of it out (the stage renders only the crop). */
    public boolean isImageBorderVisible() {
        PooledRect crop = getStateModel(TransformSettings.class).obtainCropRect();
        PooledRect source = getSourceRect(PooledRect.obtain());
        boolean visible = !source.equals(crop);
        crop.recycle();
        source.recycle();
        return visible;
    }

    /** Sets [rect] to the part of the stage the image may fill and returns it. */
    public PooledRect getVisibleStage(PooledRect rect) {
        rect.set(stageRect);
        return rect;
    }

    /** The canvas mode: flags for the touch input the stage handles (1 one finger, 2 two fingers, 4 layer selection, 8 double tap) and 16 to draw GL layers over their source. */
    public void setCanvasMode(int canvasMode) {
        this.canvasMode = canvasMode;
        notifyStateChanged("EditorShowState.CANVAS_MODE");
    }

    /**
     * Whether the stage handles [flag]; taps select sprites (4) and double taps reach them (8) unless the current
     * layer is a tool's (an interactive one, like the brush or the crop), which takes every touch itself.
     */
    public boolean hasCanvasMode(int flag) {
        AbsLayerSettings current = getStateModel(LayerListSettings.class).getCurrentLayer();
        int mode = current != null && current.isInteractive() ? canvasMode & ~(4 | 8) : canvasMode;
        return (mode & flag) == flag;
    }

    /** Asks for a new frame of the preview. */
    public void requestRender() {
        notifyStateChanged("EditorShowState.PREVIEW_DIRTY");
    }

    /** Turns preview rendering on or off; either way a frame is asked for, which ends in PREVIEW_RENDERED. */
    public void setPreviewRendering(boolean enabled) {
        requestRender();
    }

    /** Asks for a preview frame to wait for (PREVIEW_RENDERED). */
    public void waitForPreview() {
        requestRender();
    }

    /** Redraws the UI the layers draw over the stage. */
    public void invalidateUi() {
        if (stage != null) stage.postInvalidate();
    }

    /** A preview frame is on the stage. */
    public void notifyPreviewRendered() {
        previewRendered = true;
        notifyStateChanged("EditorShowState.PREVIEW_RENDERED");
    }

    public boolean isPreviewRendered() {
        return previewRendered;
    }

    /** A layer's touch gesture was taken over by the canvas. */
    public void cancelLayerEvent() {
        notifyStateChanged("EditorShowState.CANCELED_LAYER_EVENT");
    }

    public void notifyLayerTouchStart() {
        notifyStateChanged("EditorShowState.LAYER_TOUCH_START");
    }

    public void notifyLayerTouchEnd() {
        notifyStateChanged("EditorShowState.LAYER_TOUCH_END");
    }

    public void notifyLayerDoubleTapped() {
        notifyStateChanged("EditorShowState.LAYER_DOUBLE_TAPPED");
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
        notifyStateChanged("EditorShowState.TRANSFORMATION");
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
