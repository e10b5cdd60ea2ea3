/*
 * Draws the crop frame over the editor image and turns touches into crop changes. onDrawUI maps
 * the crop rect from TransformSettings through lastTransform into screen space. It then paints the
 * dim area, a circle mask for circular aspects, corner handles, a thirds grid and the edge lines.
 * A touch start records the gesture's start state and the grabbed corner, if any. Later moves
 * either drag that corner, clamped to imageRect, or move and scale the whole rect. Release zooms
 * the view to the crop.
 */
package ly.img.android.pesdk.backend.layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import app.events.StateHandler;

import crop.CropHandle;
import ly.img.android.pesdk.backend.layer.base.ShowStateLayer;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateModel;
import ly.img.android.pesdk.utils.LineUtils;
import ly.img.android.pesdk.utils.TouchTracker;
import geometry.PooledRect;
import geometry.TransformMatrix;

/**
 * Displays the CropRect as OverLay.
 */
public class CropOverlayLayer extends ShowStateLayer {
    /**
     * Size constants are in density-independent units and are multiplied by uiDensity when used.
     * For example, 14 at uiDensity 2 gives 28 px.
     */
    public static float cornerLengthY = 2f * 7f;
    /**
     * Grab radius for corner handles. At uiDensity 2 a touch must land within 80 px of a corner.
     */
    public static float touchRadius = 20f * 2;
    /**
     * Used by buildCropRect as the minimum crop size: 8 * uiDensity, so 16 px at density 2.
     */
    public static float gridInset = 8f;
    public static int guideColor = 0x99FFFFFF;
    public static int dimColor = 0xAA000000;
    public static int borderColor = 0x66FFFFFF;
    public static int cornerColor = 0xffffffff;
    public static float cornerStrokeWidth = 2f;
    public static float frameStrokeWidth = 2f;
    public static float gridStrokeWidth = 1f;
    public static float cornerLengthX = 2f * 7f;
    /**
     * Computed once during static initialisation from the current values: 14 + 2 = 16. Changing
     * cornerLengthX or frameStrokeWidth later does not update it.
     */
    public static float frameCornerX = cornerLengthX + frameStrokeWidth;
    public static float frameCornerY = cornerLengthY + frameStrokeWidth;
    public Paint linePaint;
    public Paint borderPaint;
    public Paint dimPaint;
    public final TransformSettings transformSettings;
    /**
     * Copy of lastTransform taken at gesture start. Every move of that gesture maps through it, so
     * view zooming during the drag does not shift the handle math.
     */
    public TransformMatrix touchMatrix = TransformMatrix.obtain();
    public float touchStartX;
    public float touchStartY;
    /**
     * View scale at the moment a corner was grabbed, from mapRadius(1f). It is passed to
     * zoomToPoint on each move.
     */
    public float startScale = 1f;
    public float scale = 1f;
    public float[] offsetPoint = new float[]{0f, 0f};
    /**
     * Crop rect snapshot at gesture start. Whole-rect moves rebuild from it on every event so that
     * changes don't compound. It is permanent and is not recycled.
     */
    public PooledRect startRect = PooledRect.permanent();
    /**
     * Null means the gesture moves and scales the whole rect instead of one corner.
     */
    public CropHandle activeHandle = null;
    /**
     * Source rect in source pixels. CropSide clamping and the image border drawing use it.
     */
    public Rect imageRect;
    /**
     * Lets only the first resetHandles call, or any call while disabled, skip the history entry.
     */
    public boolean initialRun = true;
    /**
     * Scratch rect for moveActiveHandle, so a failed move leaves the caller's rect unchanged.
     */
    public PooledRect tmpRect = PooledRect.permanent();
    public Path edgePath = new Path();

    /**
     * linePaint is shared by all draw helpers; each helper sets its own color, style and width
     * first.
     */
    public CropOverlayLayer(StateHandler stateModel) {
        super(stateModel);
        this.transformSettings = getStateHandler().getStateModel(TransformSettings.class);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Stroke width of one density unit.
        borderPaint.setStrokeWidth(uiDensity);

        dimPaint = new Paint();
        dimPaint.setAntiAlias(true);
        // CLEAR erases pixels rather than painting them. drawCircleMask uses this to cut a
        // transparent circle out of its dark fill.
        dimPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public static boolean isFinite(float value) {
        // value == value is false only for NaN, and the abs check rejects both infinities. So NaN
        // gives false, Infinity gives false, and 3.5f gives true.
        return value == value && Math.abs(value) <= Float.MAX_VALUE;
    }

    /**
     * Crop rect mapped through the given matrix. A fixed aspect sets min and max aspect to the
     * same ratio, which locks the shape. The caller must recycle the result.
     */
    private PooledRect buildCropRect(TransformMatrix transformationMatrix) {
        PooledRect cropRect = transformSettings.getCropRect(transformationMatrix);
        if (transformSettings.hasFixedAspect()) {
            cropRect.setMinAspect(transformSettings.getAspectRatio());
            cropRect.setMaxAspect(transformSettings.getAspectRatio());
        }
        cropRect.setMinSize(gridInset * uiDensity);
        return cropRect;
    }

    public final void refreshCropRect(boolean animate, boolean addHistory) {
        // The handles keep to the whole source, in source pixels.
        PooledRect source = getShowState().getSourceRect(PooledRect.obtain());
        imageRect = source.toRect();
        source.recycle();
        // Nothing to fit yet, for example before layout or before a source is known. The zoom is
        // skipped entirely.
        if (imageRect == null
                || imageRect.width() <= 0
                || imageRect.height() <= 0
                || bounds.width() <= 0
                || bounds.height() <= 0) {
            return;
        }

        scale = 1f;
        offsetPoint[0] = 0f;
        offsetPoint[1] = 0f;

        // Zooms the view to the stored crop, then lets TransformSettings update its crop.
        PooledRect imageToTextureSpaceRect = transformSettings.obtainCropRect();
        applyRect(imageToTextureSpaceRect, animate, addHistory);

        imageToTextureSpaceRect.recycle();
        transformSettings.updateCrop();
    }

    public final float distance(float[] transCoords, float[] textHandlePoint) {
        float dx = transCoords[0] - textHandlePoint[0];
        float dy = transCoords[1] - textHandlePoint[1];
        // Euclidean distance. For (3,4) and (0,0) it gives 5.
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Draws the four edge segments, each stopping short of the corners by frameCorner * uiDensity
     * so they don't overlap the handles. The Math.max keeps a segment from reversing on small
     * rects. At density 2 deltaX is 32, so with left 0 and right 50 the top line runs from 32 to
     * max(18, 32) = 32, which is zero length.
     */
    public final void drawCorners(Canvas canvas, RectF cropRect) {
        linePaint.setColor(guideColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(uiDensity * frameStrokeWidth);

        final float deltaX = uiDensity * frameCornerX;
        final float deltaY = uiDensity * frameCornerY;
        final float left = cropRect.left;
        final float top = cropRect.top;
        final float right = cropRect.right;
        final float bottom = cropRect.bottom;

        canvas.drawLines(new float[]{
                left + deltaX, top, //TL
                Math.max(right - deltaX, left + deltaX), top, //TR

                left, top + deltaY, //TL
                left, Math.max(bottom - deltaY, top + deltaY),

                right, top + deltaY, //TR
                right, Math.max(bottom - deltaY, top + deltaY),

                left + deltaX, bottom,
                Math.max(right - deltaX, left + deltaX), bottom,

        }, linePaint);
    }

    /**
     * Two horizontal and two vertical lines at thirds. With top 0 and height 300, the horizontal
     * lines sit at y 100 and 200.
     */
    public final void drawGrid(Canvas canvas, RectF cropRect) {
        linePaint.setColor(guideColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(uiDensity * gridStrokeWidth);

        float[] lines = {
                cropRect.left, cropRect.top + 1f * cropRect.height() / 3,
                cropRect.right, cropRect.top + 1f * cropRect.height() / 3,

                cropRect.left, cropRect.top + 2f * cropRect.height() / 3,
                cropRect.right, cropRect.top + 2f * cropRect.height() / 3,

                cropRect.left + 1f * cropRect.width() / 3, cropRect.top,
                cropRect.left + 1f * cropRect.width() / 3, cropRect.bottom,

                cropRect.left + 2f * cropRect.width() / 3, cropRect.top,
                cropRect.left + 2f * cropRect.width() / 3, cropRect.bottom,
        };
        canvas.drawLines(lines, linePaint);
    }

    public final void drawCircleMask(Canvas canvas, RectF cropRect) {
        // Radius comes from the width only and is floored. Width 301 at density 2 gives floor((301
        // - 4) / 2) = 148.
        final float radius = (float) Math.floor((cropRect.width() - uiDensity * frameStrokeWidth) / 2);
        final float centerX = cropRect.centerX();
        final float centerY = cropRect.centerY();

        // Darkens the whole canvas first, then clears the circle with dimPaint so the crop area
        // shows through. drawOutsideDim later adds its own dim on top outside the rect.
        canvas.drawColor(Color.parseColor("#99000000"));
        canvas.drawCircle(centerX, centerY, radius, dimPaint);
    }

    /**
     * Four non-overlapping bands (full-width top, left, right, full-width bottom) cover everything
     * outside the rect, so the dim alpha is uniform.
     */
    public final void drawOutsideDim(Canvas canvas, RectF cropRect) {
        linePaint.setColor(dimColor);
        linePaint.setStyle(Paint.Style.FILL);

        final int width = canvas.getWidth();
        final int height = canvas.getHeight();
        final float top = cropRect.top;
        final Paint linePaint = this.linePaint;

        // fill the screen outside the crop rect
        canvas.drawRect(0, 0, width, top, linePaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, linePaint);
        canvas.drawRect(cropRect.right, cropRect.top, width, cropRect.bottom, linePaint);
        canvas.drawRect(0, cropRect.bottom, width, height, linePaint);
    }

    /**
     * Builds an L shape at the origin for the given corner, then shifts it onto that corner. Each
     * arm is capped at half the rect's width or height. At height 20 the vertical arm is at most
     * 10, so arms from adjacent corners never cross.
     */
    public final void drawCornerHandle(Canvas canvas, PooledRect cropRect, CropHandle handle) {
        linePaint.setColor(cornerColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(uiDensity * cornerStrokeWidth);

        edgePath.reset();

        final float lengthX = Math.min(uiDensity * cornerLengthX, cropRect.getWidth() / 2f);
        final float lengthY = Math.min(uiDensity * cornerLengthY, cropRect.getHeight() / 2f);

        switch (handle) {
            case TOP_LEFT:
                edgePath.moveTo(0f, lengthY);
                edgePath.lineTo(0f, 0f);
                edgePath.lineTo(lengthX, 0f);
                break;
            case TOP_RIGHT:
                edgePath.moveTo(0f, lengthY);
                edgePath.lineTo(0f, 0f);
                edgePath.lineTo(-lengthX, 0f);
                break;
            case BOTTOM_RIGHT:
                edgePath.moveTo(0f, -lengthY);
                edgePath.lineTo(0f, 0f);
                edgePath.lineTo(-lengthX, 0f);
                break;
            case BOTTOM_LEFT:
                edgePath.moveTo(0f, -lengthY);
                edgePath.lineTo(0f, 0f);
                edgePath.lineTo(lengthX, 0f);
                break;

            // Any handle other than the four corners is rejected here.
            default:
                throw new RuntimeException("EDGE unknown");
        }

        // apply offset to shape
        float[] cornerPos = cropRect.getCornerPoint(handle);
        edgePath.offset(cornerPos[0], cornerPos[1]);

        canvas.drawPath(edgePath, linePaint);
    }

    @Override
    public boolean doRespondOnClick(TouchTracker event) {
        // Clicks are never consumed by this layer.
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances of this class compare equal, whatever their state.
        return o != null && getClass() == o.getClass();
    }

    @Override
    public void onActivated() {
        super.onActivated();
        // On activation the view zooms to the crop with animation and a history entry.
        refreshCropRect(true, true);
        requestRedraw();
    }

    @Override
    public void onAttachedToUI(StateHandler stateHandler) {
        super.onAttachedToUI(stateHandler);
    }

    @Override
    public void updateTransform(EditorShowState editorShowState) {
        super.updateTransform(editorShowState);
    }

    @Override
    public void onDeactivated() {
        super.onDeactivated();
        // The crop is updated before the refresh, so the final zoom works from the updated crop.
        // The zoom is not animated.
        transformSettings.updateCrop();
        refreshCropRect(false, true);
        requestRedraw();
    }

    @Override
    public void onDetachedFromUI(StateHandler stateHandler) {
        super.onDetachedFromUI(stateHandler);
    }

    @Override
    public boolean isRelativeToCrop() {
        return false;
    }

    @Override
    public void onDrawUI(Canvas canvas) {
        // Nothing is drawn while disabled.
        if (isEnabled) {
            if (getShowState().isImageBorderVisible()) {
                canvas.save();
                // The border is drawn in image space through lastTransform. restore returns to
                // screen space before the crop rect is drawn.
                canvas.concat(lastTransform);
                canvas.drawRect(imageRect, borderPaint);
                canvas.restore();
            }

            // The crop rect is rebuilt from lastTransform on every frame and recycled at the end.
            PooledRect cropRect = buildCropRect(lastTransform);
            if (transformSettings.getCropAspect().isCircle()) {
                drawCircleMask(canvas, cropRect);
            }
            drawOutsideDim(canvas, cropRect);

            drawCornerHandle(canvas, cropRect, CropHandle.TOP_LEFT);
            drawCornerHandle(canvas, cropRect, CropHandle.TOP_RIGHT);
            drawCornerHandle(canvas, cropRect, CropHandle.BOTTOM_RIGHT);
            drawCornerHandle(canvas, cropRect, CropHandle.BOTTOM_LEFT);

            drawGrid(canvas, cropRect);

            drawCorners(canvas, cropRect);

            cropRect.recycle();
        }
    }

    @Override
    public void onMotionEvent(TouchTracker event) {
        super.onMotionEvent(event);
        // The previous event is read before the enabled check; a disabled layer still forwards to
        // super.
        TouchTracker prevEvent = event.getPrevious();
        if (!isEnabled) return;

        // This is the stored crop rect without the view transform, unlike the screen-space rects
        // from buildCropRect.
        PooledRect cropRect = transformSettings.obtainCropRect();
        // On release the view zooms to the final crop with animation and adds a history entry.
        if (event.isActionUp()) {
            PooledRect imageToTextureSpaceRect = transformSettings.obtainCropRect();
            applyRect(imageToTextureSpaceRect, true, true);
            imageToTextureSpaceRect.recycle();
        } else if (event.isDirty()) {
            touchMatrix.set(lastTransform);

            final PooledRect bounds = buildCropRect(touchMatrix);

            activeHandle = event.getPointerCount() == 1
                    ? findNearestCorner(bounds, prevEvent.getPoint(0)) : null;

            if (activeHandle != null) {
                // A corner grab records that corner's screen position and the current view scale
                // as the drag origin.
                float[] handlePoint = bounds.getCornerPoint(activeHandle);
                touchStartX = handlePoint[0];
                touchStartY = handlePoint[1];
                startScale = lastTransform.mapRadius(1f);
                touchMatrix.set(lastTransform);
                startRect.setFrom(cropRect);
            } else {
                // A whole-rect gesture records the center of the unmapped crop rect instead.
                touchStartX = cropRect.centerX();
                touchStartY = cropRect.centerY();
                startRect.setFrom(cropRect);
            }
            bounds.recycle();
        } else {
            final PooledRect bounds = buildCropRect(touchMatrix);

            if (activeHandle != null) {
                final TouchTracker.TransformDiff transformDiff = prevEvent.computeDiff();

                // New handle position = start position plus the finger offset from
                // prevEvent.computeDiff. For a start of (100, 50) and a diff of (10, -5), coord is
                // (110, 45).
                float[] coord = new float[]{
                        touchStartX + transformDiff.xDiff,
                        touchStartY + transformDiff.yDiff
                };
                transformDiff.recycle();

                // The fixed-aspect flag selects moveActiveHandle's diagonal clamping mode.
                // commitMatrix then stores the moved rect back through touchMatrix.
                boolean partialUpdateActive = moveActiveHandle(touchMatrix, bounds, coord, transformSettings.hasFixedAspect());
                commitMatrix(touchMatrix, bounds);

                // With a fixed aspect the zoom runs only when moveActiveHandle reports a clamp.
                // Otherwise the view zooms so the image point under the handle sits at the finger
                // position.
                if (!transformSettings.hasFixedAspect() || partialUpdateActive) {

                    // Calculate the point on the Image where the active handle was located
                    float[] imageCoord = bounds.getCornerPoint(activeHandle);
                    // The inverse of touchMatrix turns the handle's screen position back into
                    // image coordinates for zoomToPoint.
                    TransformMatrix offsetMatrix = touchMatrix.createInverted();
                    offsetMatrix.mapPoints(imageCoord);
                    offsetMatrix.recycle();
                    getShowState().zoomToPoint(startScale, imageCoord, coord);
                }

            } else {
                final TouchTracker.TransformDiff transformDiff = event.computeDiff();

                // Restart from startRect each event. A pinch scale of 2 halves the rect, and a
                // drag of +10 in x moves the center 10 to the left.
                cropRect.setFrom(startRect);
                cropRect.scaleCentered(1 / transformDiff.scale);
                cropRect.setCenter(touchStartX - transformDiff.xDiff, touchStartY - transformDiff.yDiff);
                transformDiff.recycle();

                commitRect(cropRect);

                PooledRect imageToTextureSpaceRect = transformSettings.obtainCropRect();
                // The view follows the moved rect at once, without adding history, since history
                // is added on release.
                applyRect(imageToTextureSpaceRect, true, false);
                imageToTextureSpaceRect.recycle();
            }
            bounds.recycle();
        }
        cropRect.recycle();

        requestRedraw();
    }

    /**
     * Fits the given rect into the visible stage. The caller keeps ownership of the rect and
     * recycles it.
     */
    public final void applyRect(PooledRect imageToTextureSpaceRect, boolean animate, boolean addHistory) {
        try {
            PooledRect stage = getShowState().getVisibleStage(PooledRect.obtain());
            getShowState().zoomToRect(imageToTextureSpaceRect, stage, addHistory);
            stage.recycle();
        } catch (StateModel.NotAttachedException e) {
            // ignore
        }
    }

    /**
     * Threshold starts at touchRadius * uiDensity (80 px at density 2) and shrinks to each closer
     * corner. The result is the nearest corner strictly inside the radius, or null. On a tie the
     * corner first in CORNERS wins.
     */
    public CropHandle findNearestCorner(PooledRect textureRect, float[] textHandlePoint) {
        float dist = touchRadius * uiDensity;
        CropHandle handle = null;

        for (CropHandle cropHandle : CropHandle.CORNERS) {
            float[] p = textureRect.getCornerPoint(cropHandle);
            float ndist = distance(textHandlePoint, p);
            if (ndist < dist) {
                dist = ndist;
                handle = cropHandle;
            }
        }
        return handle;
    }

    /**
     * Each side tests the first point of a four-value point pair against one imageRect edge.
     * clampToSide sets that coordinate to the edge and takes the other one from LineUtils for the
     * pair at that edge value.
     */
    public enum CropSide {
        TOP {
            @Override
            public boolean isOutside(float[] points, Rect imageRect) {
                return points[1] < imageRect.top;
            }

            @Override
            public void clampToSide(float[] points, Rect imageRect) {
                points[0] = LineUtils.getXAtY(points, imageRect.top);
                points[1] = imageRect.top;
            }
        },
        BOTTOM {
            @Override
            public boolean isOutside(float[] points, Rect imageRect) {
                return points[1] > imageRect.bottom;
            }

            @Override
            public void clampToSide(float[] points, Rect imageRect) {
                points[0] = LineUtils.getXAtY(points, imageRect.bottom);
                points[1] = imageRect.bottom;
            }
        },
        LEFT {
            @Override
            public boolean isOutside(float[] points, Rect imageRect) {
                return points[0] < imageRect.left;
            }

            @Override
            public void clampToSide(float[] points, Rect imageRect) {
                // The y value is computed before points[0] is overwritten, so LineUtils still sees
                // the original pair. The same order holds in RIGHT.
                points[1] = LineUtils.getYAtX(points, imageRect.left);
                points[0] = imageRect.left;
            }
        },
        RIGHT {
            @Override
            public boolean isOutside(float[] points, Rect imageRect) {
                return points[0] > imageRect.right;
            }

            @Override
            public void clampToSide(float[] points, Rect imageRect) {
                points[1] = LineUtils.getYAtX(points, imageRect.right);
                points[0] = imageRect.right;
            }
        };

        public abstract boolean isOutside(float[] points, Rect bounds);

        public abstract void clampToSide(float[] values, Rect bounds);
    }

    @Override
    public void setImageRect(Rect imageRect) {
        this.imageRect = imageRect;
    }

    public void resetHandles() {
        if (initialRun || !isEnabled) {
            initialRun = false;
            // Refreshes without a history entry. The zoom animates only when the layer is enabled.
            refreshCropRect(isEnabled, false);
        } else {
            refreshCropRect(isEnabled, true);
        }

        requestRedraw();
    }

    public void invalidateLayer() {
        requestRedraw();
    }

    public void commitRect(PooledRect cropRect) {
        // Stores an untransformed rect, unlike commitMatrix, which maps through a matrix.
        transformSettings.setCropRect(cropRect);
    }

    /**
     * Maps activeHandle and next from screen into image space and checks the active corner against
     * all four sides in enum order. When it lies outside a side, it is slid onto that edge using
     * the pair, mapped back and written into the rect. Corners are re-read on each pass, so later
     * sides see earlier clamps. Returns true if any clamp was applied.
     */
    public boolean clampToBounds(TransformMatrix totalTransformationMatrix, CropHandle activeHandle, CropHandle next, PooledRect cropRect) {
        //alter order => other result
        boolean changed = false;
        TransformMatrix imageToTextureSpace = totalTransformationMatrix.createInverted();

        float[] clampArray = new float[4];

        for (CropSide side : CropSide.values()) {
            float[] coords = cropRect.getCornerPoint(activeHandle);
            float[] coords2 = cropRect.getCornerPoint(next);
            clampArray[0] = coords[0];
            clampArray[1] = coords[1];
            clampArray[2] = coords2[0];
            clampArray[3] = coords2[1];

            imageToTextureSpace.mapPoints(clampArray);

            if (side.isOutside(clampArray, imageRect)) {
                side.clampToSide(clampArray, imageRect);

                // A non-finite clamp result is skipped and leaves the corner unchanged.
                if (isFinite(clampArray[0]) && isFinite(clampArray[1])) {
                    totalTransformationMatrix.mapPoints(clampArray);

                    cropRect.setCorner(activeHandle, clampArray[0], clampArray[1]);
                    changed = true;
                }
            }
        }

        imageToTextureSpace.recycle();

        return changed;
    }

    public void commitMatrix(TransformMatrix transformationMatrix, PooledRect cropRect) {
        transformSettings.setCropRectTransformed(transformationMatrix, cropRect);
    }

    /**
     * Moves one corner of a copy and copies the result back only if it is finite. With
     * forceRoundCrop, a touch outside the image clamps the corner's current position along the
     * pair formed with its opposite corner; otherwise the corner goes to the touch point. Without
     * it, the corner goes to the touch point first. Then each neighbour is clamped with its own
     * neighbour, and finally the corner with its opposite.
     */
    public final boolean moveActiveHandle(TransformMatrix totalTransformationMatrix,
                                          PooledRect touchEventRect, // The rect manipulated
                                          float[] touchPointFromImage,
                                          boolean forceRoundCrop) {
        boolean changed = false;
        tmpRect.setFrom(touchEventRect);

        if (forceRoundCrop) {
            TransformMatrix imageToTextureSpace = totalTransformationMatrix.createInverted();

            float[] calcPoints = new float[4];

            for (CropSide side : CropSide.values()) {
                calcPoints[0] = touchPointFromImage[0];
                calcPoints[1] = touchPointFromImage[1];

                imageToTextureSpace.mapPoints(calcPoints);
                // The touch point sits in calcPoints[0..1]; entries 2 and 3 still hold earlier
                // values and are not used by isOutside.
                if (side.isOutside(calcPoints, imageRect)) {
                    float[] coordsCurrent = tmpRect.getCornerPoint(activeHandle);
                    float[] coordsOpposite = tmpRect.getCornerPoint(activeHandle.getOpposite());

                    calcPoints[0] = coordsCurrent[0];
                    calcPoints[1] = coordsCurrent[1];
                    calcPoints[2] = coordsOpposite[0];
                    calcPoints[3] = coordsOpposite[1];

                    imageToTextureSpace.mapPoints(calcPoints);

                    side.clampToSide(calcPoints, imageRect);

                    if (isFinite(calcPoints[0]) && isFinite(calcPoints[1])) {
                        totalTransformationMatrix.mapPoints(calcPoints);

                        tmpRect.setCorner(activeHandle, calcPoints[0], calcPoints[1]);
                        changed = true;
                    }
                }
            }

            // No side clamped anything, so the corner goes straight to the touch point.
            if (!changed) {
                tmpRect.setCornerPoint(activeHandle, touchPointFromImage);
            }

            imageToTextureSpace.recycle();
        } else {
            tmpRect.setCornerPoint(activeHandle, touchPointFromImage);

            changed |= clampToBounds(totalTransformationMatrix, activeHandle.getHorizontalNeighbor(), activeHandle.getHorizontalNeighbor().getVerticalNeighbor(), tmpRect);
            changed |= clampToBounds(totalTransformationMatrix, activeHandle.getVerticalNeighbor(), activeHandle.getVerticalNeighbor().getHorizontalNeighbor(), tmpRect);
            changed |= clampToBounds(totalTransformationMatrix, activeHandle, activeHandle.getOpposite(), tmpRect);
        }

        float[] point = tmpRect.getCornerPoint(activeHandle);
        // A NaN or infinite corner leaves touchEventRect unchanged and reports no change.
        if (isFinite(point[0]) && isFinite(point[1])) {
            touchEventRect.setCornerPoint(activeHandle, point);
            return changed;
        } else {
            return false;
        }
    }
}
