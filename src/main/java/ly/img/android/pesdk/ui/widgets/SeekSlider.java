/*
 * A custom-drawn horizontal slider. It maps a float in [min, max] to a normalized position from 0
 * to 1, and that position to an x pixel. The track is inset on each side by half the thumb width.
 * When snapValue is set, the mapping is piecewise: a dead zone of snapThreshold pixels on each
 * side of the snap point maps exactly to the snap position, and the rest of the track is stretched
 * on either side. A drag starts only when the press lands on the thumb. It then follows the active
 * pointer, reports values to the OnSeekListener and, when a ValueFormatter is set, shows a
 * SpeechBubbleView. onDraw paints the track split at the snap point, the progress from the neutral
 * start point to the thumb, and the thumb.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowInsets;

import java.util.ArrayList;
import java.util.List;

import drawable.DrawableState;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.utils.ClampUtils;

import res.DrawableIds;
import res.StyleableIds;
import ui.state.StateView;

public class SeekSlider extends StateView {
    //region Public classes
    public interface ValueFormatter {
        public String format(float value);
    }

    public interface OnSeekListener {
        /**
         * Called every time the value changes while dragging and once on touch up.
         */
        public void onValueChanged(SeekSlider seekSlider, float value);

        /**
         * Called once on touch up.
         */
        public void onSeekFinished(SeekSlider seekSlider, float value);
    }
    //endregion

    public static final int DEFAULT_COLOR = Color.argb(255, 51, 181, 229);
    /**
     * Reused for every rectangle drawn in onDraw, so drawing allocates no new rects.
     */
    public final RectF trackRect = new RectF();
    public final float thumbHalfWidth;
    public final float thumbHalfHeight;
    public final float trackHeight;
    /**
     * Equal to half the thumb width, so the thumb stays fully inside the view at both ends of the
     * track.
     */
    public final float trackInset;
    public final int disabledColor;
    public final int progressColor;
    public int touchSlop;
    public boolean dragging;
    public boolean touchStarted;
    /**
     * Half-width in pixels of the dead zone around the snap point, 10 times density.
     */
    public int snapThreshold = Math.round(10 * density);
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Bitmap thumbBitmap;
    public Bitmap pressedThumbBitmap;
    public OnSeekListener seekListener;
    public float min;
    public float max;
    /**
     * Thumb position along the track from 0 to 1, not the user-facing value.
     */
    public float normalizedValue = 0;
    public float touchX;
    /**
     * Holds 255 until the first ACTION_DOWN replaces it with a real pointer id.
     */
    public int activePointerId = 255;
    public int steps = -1;
    /**
     * null turns snapping off. It is clamped into [min, max] before use.
     */
    public Float snapValue = null;
    /**
     * Value from which the progress bar is drawn towards the thumb, in either direction.
     */
    public float neutralStartPoint = 0.0f;

    //region Layout Members
    public Rect leftGestureRect = new Rect();
    public Rect rightGestureRect = new Rect();
    /**
     * Reused list handed to the system on each layout.
     */
    public List gestureExclusionRects = new ArrayList();
    //endregion

    public ValueFormatter valueFormatter = null;
    public SpeechBubbleView bubble = null;

    public SeekSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(
                attrs, StyleableIds.SEEK_SLIDER,
                defStyle, 0
        );
        // Both thumb bitmaps come from one drawable resource, one for the enabled state and one
        // for enabled plus pressed.
        ImageSource source = ImageSource.create(array.getResourceId(StyleableIds.THUMB_SRC, DrawableIds.DEFAULT_THUMB));
        thumbBitmap = source.getBitmap(new DrawableState(new int[]{android.R.attr.state_enabled}));
        pressedThumbBitmap = source.getBitmap(new DrawableState(android.R.attr.state_enabled, android.R.attr.state_pressed));
        // The range defaults to -100 to 100 when the attributes are not given.
        min = array.getFloat(StyleableIds.MIN_VALUE, -100);
        max = array.getFloat(StyleableIds.MAX_VALUE, 100);
        disabledColor = array.getColor(StyleableIds.DISABLED_COLOR, Color.GRAY);
        progressColor = array.getColor(StyleableIds.PROGRESS_COLOR, DEFAULT_COLOR);
        array.recycle();

        thumbHalfWidth = thumbBitmap.getWidth() * 0.5f;
        thumbHalfHeight = thumbBitmap.getHeight() * 0.5f;
        trackHeight = 2 * density;
        trackInset = thumbHalfWidth;

        setFocusable(true);
        setFocusableInTouchMode(true);

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    public final void disallowParentIntercept() {
        if (getParent() != null) {
            // Stops a scrolling parent from taking over the gesture once a drag has begun.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    public final void drawThumb(float x, boolean pressed, Canvas canvas) {
        // The bitmap is centered on x horizontally and on the canvas vertically.
        canvas.drawBitmap(
                pressed ? pressedThumbBitmap : thumbBitmap,
                x - thumbHalfWidth,
                canvas.getHeight() * 0.5f - thumbHalfHeight,
                paint
        );
    }

    private float getNormalizedSnapValue() {
        // Precondition: snapValue must be non-null, because it is unboxed here.
        return valueToNormalized(ClampUtils.clamp(snapValue, min, max));
    }

    private void handlePointerUp(MotionEvent ev) {
        // Extracts the index of the pointer going up from the packed action value.
        int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            //region Choose new active pointer and adjust accordingly.
            int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            touchX = ev.getX(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            //endregion
        }
    }

    private void setNormalizedValue(float normalizedValue) {
        // Only negatives are clamped here; xToNormalized already caps its result at 1.
        this.normalizedValue = Math.max(0, normalizedValue);
        invalidate();
    }

    public final boolean isTouchOnThumb(float x) {
        return isNearValue(x, normalizedValue);
    }

    public final boolean isNearValue(float x, float normalizedValuePerc) {
        // A press counts as on the thumb when it is within half the thumb width of the thumb
        // center.
        return Math.abs(x - valueToX(normalizedValuePerc)) <= thumbHalfWidth;
    }

    public final int valueToX(float normalizedValue) {
        // For example, width 300 and inset 20 give a track width of 260, so 0.5 without snapping
        // maps to 20 + 130 = 150.
        int trackWidth = Math.round(getWidth() - 2 * trackInset);

        if (snapValue == null) {
            return (int) (trackInset + normalizedValue * trackWidth);
        } else {
            float perc = getNormalizedSnapValue();

            float snapX = trackWidth * perc;

            float percRelativeToSnap = normalizedValue - perc;

            // Past the snap, the value spreads over the track right of the dead zone. With snap at
            // 0.5, snapX is 130 and the threshold 10, so the range is 260 - 130 - 10 = 120. Then
            // 0.75 maps to 20 + 130 + 10 + 60 = 220, and 1 maps to 280.
            if (percRelativeToSnap > 0) {
                float pastSnapRange = trackWidth - snapX - snapThreshold;
                float percOfPastSnapRange = (percRelativeToSnap / (1 - perc) * pastSnapRange);
                return (int) (trackInset + snapX + snapThreshold + percOfPastSnapRange);
            } else if (percRelativeToSnap < 0 && perc > 0) {
                float preSnapRange = snapX - snapThreshold;

                float percOfPreSnapRange = (percRelativeToSnap / perc * preSnapRange);
                return (int) (trackInset + snapX - snapThreshold + percOfPreSnapRange);
            } else {
                // Values exactly at the snap are drawn at the snap pixel. So are values below it
                // when the snap is at the left end.
                return (int) (trackInset + snapX);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // One density unit of gap is left on each side of the snap mark.
        float separatorWidth = 1 * density;

        int xNeutralStartPos = valueToX(valueToNormalized(neutralStartPoint));
        int xZeroPos = valueToX(valueToNormalized(0));
        // Without a snap value, the track splits at zero with no gap.
        int xSnapPos = snapValue == null ? xZeroPos : valueToX(valueToNormalized(snapValue));
        int xMinPos = valueToX(valueToNormalized(min));
        int xMaxPos = valueToX(valueToNormalized(max));

        //region Draw Disabled Track (Left Side)
        float leftTrackEndSeparatorWidth = snapValue != null && xSnapPos < xMaxPos - 2 * separatorWidth ? separatorWidth : 0;
        trackRect.set(
                trackInset,
                (int) (getHeight() * 0.5f - trackHeight * 0.5f),
                xSnapPos - leftTrackEndSeparatorWidth,
                (int) (getHeight() * 0.5f + trackHeight * 0.5f)
        );
        paint.setColor(disabledColor);
        canvas.drawRect(trackRect, paint);
        //endregion

        //region Draw Disabled Track (Right Side)
        float rightTrackStartSeparatorWidth = snapValue != null && xSnapPos > xMinPos + 2 * separatorWidth ? separatorWidth : 0;
        trackRect.set(
                xSnapPos + rightTrackStartSeparatorWidth,
                (int) (getHeight() * 0.5f - trackHeight * 0.5f),
                getWidth() - trackInset,
                (int) (getHeight() * 0.5f + trackHeight * 0.5f)
        );
        canvas.drawRect(trackRect, paint);
        //endregion

        //region Draw Progress
        if (xNeutralStartPos < valueToX(normalizedValue)) {
            trackRect.left = xNeutralStartPos + (snapValue != null && xSnapPos > xMinPos + 2 * separatorWidth ? separatorWidth : 0);
            trackRect.right = valueToX(normalizedValue);
        } else {
            trackRect.right = xNeutralStartPos - (snapValue != null && xSnapPos < xMaxPos - 2 * separatorWidth ? separatorWidth : 0);
            trackRect.left = valueToX(normalizedValue);
        }

        paint.setColor(progressColor);
        canvas.drawRect(trackRect, paint);
        //endregion

        drawThumb(valueToX(normalizedValue), touchStarted, canvas);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // System gesture insets and exclusion rects exist only from API 29 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WindowInsets rootWindowInsets = getRootView().getRootWindowInsets();

            Insets systemGestureInsets = rootWindowInsets.getSystemGestureInsets();

            //region Exclude the left and right system gesture areas of this view
            leftGestureRect.set(0, 0, systemGestureInsets.left, getHeight());
            rightGestureRect.set(getWidth() - systemGestureInsets.right, 0, getWidth(), getHeight());

            gestureExclusionRects.clear();
            gestureExclusionRects.add(leftGestureRect);
            gestureExclusionRects.add(rightGestureRect);

            this.setSystemGestureExclusionRects(gestureExclusionRects);
            //endregion
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Defaults are 200 px wide and one thumb tall when the parent leaves a dimension
        // unspecified.
        int width = 200;
        int height = thumbBitmap.getHeight();

        int widthSize;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightSize;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (widthMode != MeasureSpec.UNSPECIFIED) {
            widthSize = MeasureSpec.getSize(widthMeasureSpec);
            width = widthSize;
        }

        if (heightMode != MeasureSpec.UNSPECIFIED) {
            heightSize = MeasureSpec.getSize(heightMeasureSpec);
            // Height never grows past the thumb height. For example, a 60 px thumb offered 48 px
            // measures at 48, and offered 100 px stays at 60.
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false lets a disabled slider's touches go to other views.
            return false;
        }

        final int action = event.getAction();

        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // On ACTION_DOWN there is one pointer, so the last index is that pointer.
                activePointerId = event.getPointerId(event.getPointerCount() - 1);
                int pointerIndex = event.findPointerIndex(activePointerId);
                touchX = event.getX(pointerIndex);

                touchStarted = isTouchOnThumb(touchX);

                // A press away from the thumb is left to the superclass and does not start a drag.
                if (!touchStarted) {
                    return super.onTouchEvent(event);
                }

                setPressed(true);
                invalidate();
                startDragging();
                updateFromEvent(event);
                disallowParentIntercept();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                int lastIndex = event.getPointerCount() - 1;
                touchX = event.getX(lastIndex);
                // A new finger takes over as the active pointer from where it touched.
                activePointerId = event.getPointerId(lastIndex);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchStarted) {
                    if (dragging) {
                        updateFromEvent(event);
                    } else if (Math.abs(event.getX(event.findPointerIndex(activePointerId)) - touchX) > touchSlop) {
                        setPressed(true);
                        invalidate();
                        startDragging();
                        updateFromEvent(event);
                        disallowParentIntercept();
                    }

                    // Reported on every move once the press started on the thumb, even before the
                    // slop is crossed.
                    if (seekListener != null) {
                        seekListener.onValueChanged(this, normalizedToValue(normalizedValue));
                    }
                }

                updateBubble(true);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(event);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // The up position is applied before the drag ends, so the final value matches
                    // where the finger lifted.
                    updateFromEvent(event);
                    stopDragging();
                    setPressed(false);
                } else {
                    // Touch up when we never crossed the touch slop threshold should be
                    // interpreted as a tap-seek to that location.
                    startDragging();
                    updateFromEvent(event);
                    stopDragging();
                }
                touchStarted = false;
                updateBubble(false);
                invalidate();
                // The final value is reported twice, first as a change and then as the finish.
                if (seekListener != null) {
                    float value = normalizedToValue(normalizedValue);
                    seekListener.onValueChanged(this, value);
                    seekListener.onSeekFinished(this, value);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the drag without moving the value or calling the listener.
                if (dragging) {
                    stopDragging();
                    setPressed(false);
                }
                touchStarted = false;
                updateBubble(false);
                invalidate();
                break;
        }
        return true;
    }

    public final float normalizedToValue(float normalized) {
        // For example, with min -100 and max 100, 0.75 gives 50.
        return min + normalized * (max - min);
    }

    public final float valueToNormalized(float value) {
        // Clamped first, so out-of-range values pin to 0 or 1. For example, 50 in -100 to 100
        // gives 0.75.
        value = ClampUtils.clamp(value, min, max);

        if (0 == max - min) {
            // prevent dividing by zero
            return 0f;
        }

        return (value - min) / (max - min);
    }

    public final float xToNormalized(final float screenCoord) {
        // With no track width left, any position maps to 0.
        if (getWidth() <= 2 * trackInset) {
            return 0f;
        }

        if (snapValue == null) {
            int trackWidth = Math.round(getWidth() - trackInset * 2);

            return Math.min(1.0f, Math.max(0.0f, (screenCoord - trackInset) / trackWidth));
        } else {
            int trackWidth = Math.round(getWidth() - trackInset * 2);
            float xSnap;

            float offsetFromSnap = screenCoord - trackInset;

            float perc = getNormalizedSnapValue();
            float snapX = trackWidth * perc;

            float xDiff = offsetFromSnap - snapX;

            // Any x within snapThreshold of the snap pixel returns exactly the snap, so the dead
            // zone is 2 * snapThreshold wide.
            if (Math.abs(xDiff) < snapThreshold) {
                return perc;
            } else if (xDiff > 0) {
                float pastSnapRange = trackWidth - snapX - snapThreshold;

                float xClamped = xDiff - snapThreshold;
                // Inverse of valueToX. With the earlier numbers, x 220 gives an offset of 200 and
                // xDiff 70, and 0.5 + 60 / 120 * 0.5 returns 0.75.
                xSnap = perc + xClamped / pastSnapRange * (1 - perc);
            } else {
                float preSnapRange = snapX - snapThreshold;

                float xClamped = xDiff + snapThreshold;
                xSnap = perc + xClamped / preSnapRange * perc;
            }

            // Results outside 0 to 1 are clamped.
            return Math.min(1.0f, Math.max(0.0f, xSnap));
        }
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        // Range setters neither redraw nor re-clamp normalizedValue. Set the range before calling
        // setValue, because the conversion uses the current range.
        this.max = max;
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public void setRange(float min, float max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Getter for the neutral starting point of the slider.
     *
     * @return neutral starting point
     */
    public float getNeutralStartPoint() {
        return neutralStartPoint;
    }

    /**
     * Setter for the neutral starting point of the slider.
     *
     * @param f neutral starting point
     */
    public void setNeutralStartPoint(float f) {
        this.neutralStartPoint = f;
    }

    public float getPercentageProgress() {
        return normalizedValue;
    }

    public void setPercentageProgress(float percentageProgress) {
        // Stored as is, without clamping and without invalidate.
        this.normalizedValue = percentageProgress;
    }

    public Float getSnapValue() {
        return snapValue;
    }

    public void setSnapValue(Float snapValue) {
        // Passing null turns snapping off for later mappings and drawing.
        this.snapValue = snapValue;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public float getValue() {
        return normalizedToValue(normalizedValue);
    }

    public void setValue(float value) {
        // Clamped into the current range through valueToNormalized, then redrawn.
        normalizedValue = valueToNormalized(value);
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnSeekListener seekSliderListener) {
        this.seekListener = seekSliderListener;
    }

    public void startDragging() {
        dragging = true;
    }

    public void stopDragging() {
        dragging = false;
    }


    public final void updateFromEvent(MotionEvent ev) {
        int pointerIndex = ev.findPointerIndex(activePointerId);
        // Takes the x of the tracked pointer, not necessarily the pointer at index 0.
        float newNormalizedX = ev.getX(pointerIndex);
        setNormalizedValue(xToNormalized(newNormalizedX));
    }

    public void updateBubble(boolean visible) {
        SpeechBubbleView localBubble = bubble;
        // Text is produced only when the bubble should be shown and a formatter is set. Otherwise
        // the bubble is removed.
        String shownText = visible && this.valueFormatter != null
                ? this.valueFormatter.format(getValue())
                : null;
        if (shownText != null) {
            if (localBubble == null) {
                // Created lazily on the first shown value and placed above the thumb's x position.
                bubble = localBubble = SpeechBubbleView.from(this);
            }

            localBubble.showText(shownText, valueToX(normalizedValue), 0);

        } else {
            if (localBubble != null) {
                // Detached and dropped, so the next shown value creates a new bubble.
                localBubble.detach();
                bubble = null;
            }
        }
    }
}
