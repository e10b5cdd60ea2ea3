/*
 * Wraps a MotionEvent and a transform matrix so gesture code can read mapped touch points and get
 * pooled TransformDiff values for movement, pinch distance, rotation and scale since the gesture's
 * start. On init, each primary tracker pulls a secondary tracker for the same event with the
 * identity matrix, and the two kinds feed separate static TouchHistory objects. A TouchHistory
 * keeps a snapshot from the last reset and a chained snapshot refreshed while the pointer count
 * matches; computeDiff compares them and low-pass filters the result. Static flags, updated in
 * init, carry double-tap state across trackers, and trackers and diffs are recycled into small
 * fixed pools.
 */
package ly.img.android.pesdk.utils;

import android.graphics.Matrix;
import android.view.MotionEvent;

import pool.Poolable;
import geometry.PooledRect;
import geometry.TransformMatrix;

public class TouchTracker implements Poolable {
    /**
     * Six slots; acquire reuses an instance only if it was marked recycled, and recycle drops the
     * instance when every slot is taken.
     */
    public static final TouchTracker[] pool = new TouchTracker[6];
    public static final Matrix identityMatrix = new Matrix();
    /**
     * Wall-clock milliseconds of the last ACTION_DOWN, or 0 after a multi-pointer event, so the
     * next tap window check fails.
     */
    public static long lastTouchTime = 0;
    /**
     * Shared by every primary tracker, as secondaryHistory is by every secondary tracker, so diffs
     * depend on the order events pass through init.
     */
    public static final TouchHistory primaryHistory = new TouchHistory();
    public static final TouchHistory secondaryHistory = new TouchHistory();
    /**
     * Set by a quick secondary ACTION_UP. doubleTapCandidate records at ACTION_DOWN whether that
     * earlier tap qualifies, and wasDoubleTap takes the candidate value at the following
     * qualifying up.
     */
    public static boolean doubleTapDetected = false;
    public static boolean wasDoubleTap = false;
    public static boolean doubleTapCandidate = false;
    public boolean secondary = false;
    /**
     * For a primary tracker, this is the secondary tracker acquired in init for the same event; a
     * secondary tracker points to itself.
     */
    public TouchTracker previous;
    public MotionEvent event;
    public TransformMatrix transform;
    public Poolable owner = null;
    /**
     * Set by resetHistory; setFocusPoint records the history again only once this is set.
     */
    public boolean dirty;
    /**
     * When set, TouchHistory.record stores the first pointer plus this point and counts the pair
     * as one pointer.
     */
    public float[] focusPoint;
    public boolean recycled;

    public TouchTracker(final MotionEvent event, final Matrix transform, final boolean secondary) {
        // init runs here too, so constructing a primary tracker also acquires its secondary and
        // updates the static tap state.
        this.init(event, transform, secondary);
    }

    /**
     * Applies a simple low-pass filter to an array of floats to reduce high-frequency noise.
     */
    public static float[] lowPassFilter(float[] input, float[] cache) {
        // On the first call the cache is absent, so the raw input is returned and the caller keeps
        // it as the next cache.
        if (cache == null || cache.length != input.length) {
            return input;
        }

        final float ALPHA = 0.1f;
        // Each value moves a tenth of the way toward the input, in place; a cache value of 10 with
        // input 20 becomes 11.
        for (int i = 0; i < input.length; i++) {
            cache[i] += ALPHA * (input[i] - cache[i]);
        }

        return cache;
    }

    public static TouchTracker obtain(final MotionEvent event) {
        return acquire(event, identityMatrix, false);
    }

    public static TouchTracker obtainWithMatrix(final MotionEvent event, Matrix matrix) {
        return acquire(event, matrix, false);
    }

    public static TouchTracker acquire(final MotionEvent event, Matrix matrix, boolean secondary) {
        // Every non-null slot visited is emptied; the first one marked recycled is reinitialized
        // and returned, otherwise a new tracker is built.
        synchronized (pool) {
            for (int i = 0; i < pool.length; i++) {
                TouchTracker instance = pool[i];
                if (instance != null) {
                    pool[i] = null;
                    if (instance.recycled) {
                        instance.init(event, matrix, secondary);
                        return instance;
                    }
                }
            }
        }
        return new TouchTracker(event, matrix, secondary);
    }

    /**
     * Writes the current, transformed touch center into the supplied array.
     */
    public float[] transformPoints(float[] fs) {
        // computeDiff refreshes the shared history as a side effect; the pooled diff is recycled
        // here once its current center is copied out.
        TransformDiff diff = computeDiff();
        TransformDiff.copyCurrentTo(diff, fs);
        diff.recycle();
        return fs;
    }

    public int getPointerCount() {
        return event.getPointerCount();
    }

    /**
     * Returns input coordinates after applying the transformation matrix.
     */
    public float[] getPoint(int n) {
        float[] out = new float[2];
        fillPoint(n, out);
        return out;
    }

    /**
     * Transforms the input coordinate using the contained transformation matrix and
     * copies the result into the supplied array.
     */
    public float[] fillPoint(int n, float[] out) {
        out[0] = event.getX(n);
        out[1] = event.getY(n);

        // The coordinates come straight from the event, so the point is mapped through this
        // tracker's matrix.
        transform.mapPoints(out);
        return out;
    }

    /**
     * Difference between two touch states.
     */
    public static class TransformDiff implements Poolable {
        /**
         * Up to twenty spare diffs; a diff returns to the pool only through recycle.
         */
        public static final TransformDiff[] pool = new TransformDiff[20];
        @SuppressWarnings("FieldCanBeLocal")
        public float distance;
        public float distanceDiff;
        public float angleDiff;
        public float xDiff;
        public float yDiff;
        public float scale;
        public float currentX;
        public float currentY;
        public float startX;
        public float startY;
        public float previousX;
        public float previousY;
        public volatile boolean recycled = false;
        public Poolable next = null;

        /**
         * Writes the current x,y values to the specified array.
         */
        public final void fillCurrentPoint(float[] out) {
            out[0] = currentX;
            out[1] = currentY;
        }

        public final TransformDiff set(float distance, float distanceDiff, float angleDiff, float dx, float dy, float scale,
                                  float currentX, float currentY, float startX, float startY, float previousX, float previousY) {
            this.distance = distance;
            this.distanceDiff = distanceDiff;
            this.angleDiff = angleDiff;
            this.xDiff = dx;
            this.yDiff = dy;
            this.scale = scale;
            this.currentX = currentX;
            this.currentY = currentY;
            this.startX = startX;
            this.startY = startY;
            this.previousX = previousX;
            this.previousY = previousY;
            return this;
        }

        public static void copyCurrentTo(final TransformDiff c, final float[] out) {
            c.fillCurrentPoint(out);
        }

        public static TransformDiff obtain(float distance, float distanceDiff, float angle, float xDiff,
                                            float yDiff, float scale, float currentX, float currentY,
                                            float startX, float startY, float previousX, float previousY) {
            return acquire(distance, distanceDiff, angle, xDiff, yDiff, scale, currentX, currentY,
                    startX, startY, previousX, previousY);
        }

        public static TransformDiff acquire(float distance, float distanceDiff, float angle, float xDiff,
                                             float yDiff, float scale, float currentX, float currentY,
                                             float startX, float startY, float previousX, float previousY) {
            // Same scan as TouchTracker.acquire: visited slots are emptied, and the first recycled
            // diff has its flag cleared and is refilled.
            synchronized (pool) {
                for (int i = 0; i < pool.length; i++) {
                    TransformDiff instance = pool[i];
                    if (instance != null) {
                        pool[i] = null;
                        if (instance.recycled) {
                            instance.recycled = false;
                            return instance.set(distance, distanceDiff, angle, xDiff, yDiff, scale,
                                    currentX, currentY, startX, startY, previousX, previousY);
                        }
                    }
                }
            }
            return new TransformDiff().set(distance, distanceDiff, angle, xDiff, yDiff, scale, currentX, currentY,
                    startX, startY, previousX, previousY);
        }

        @Override
        public void recycle() {
            // The guard stops a diff from occupying two slots when recycle is called twice.
            if (recycled) {
                return;
            }

            recycled = true;
            synchronized (pool) {
                // If all twenty slots are full, the diff is left to the garbage collector.
                for (int i = 0; i < pool.length; i++) {
                    if (pool[i] == null) {
                        pool[i] = this;
                        return;
                    }
                }
            }
        }

        @Override
        public Poolable getParent() {
            return this.next;
        }

        @Override
        public void detach() {
        }

        @Override
        public void setParent(Poolable parent) {
            next = parent;
        }

        @Override
        public String toString() {
            return "TransformDiff{" +
                    "isRecycled=" + recycled +
                    ", distanceDiff=" + distanceDiff +
                    ", angleDiff=" + angleDiff +
                    ", xDiff=" + xDiff +
                    ", yDiff=" + yDiff +
                    ", scale=" + scale +
                    ", currentX=" + currentX +
                    ", currentY=" + currentY +
                    ", startX=" + startX +
                    ", startY=" + startY +
                    '}';
        }
    }

    public TouchTracker getPrevious() {
        return previous;
    }

    public boolean isDoubleTap() {
        // A primary tracker asks its paired secondary tracker, which reads the same static flag.
        return secondary ? doubleTapDetected : previous.isDoubleTap();
    }

    public boolean wasDoubleTap() {
        return wasDoubleTap;
    }

    public boolean hasFocusPoint() {
        return focusPoint != null;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public boolean isPointerInside(int nr, PooledRect viewport, TransformMatrix transformation) {
        // The pooled vector is returned in the finally block on every path.
        TransformedVector tv = TransformedVector.obtain();
        try {
            tv.setTransformationInt(transformation, 1, 1);
            tv.setDestination(event.getX(nr), event.getY(nr), 0, 0);
            return viewport.contains(tv.getSourcePositionRawX(), tv.getSourcePositionRawY());
        } finally {
            tv.recycle();
        }
    }

    public boolean isFirstPointerInside(PooledRect rect) {
        return isPointerInside(0, rect, null);
    }

    public boolean isActionUp() {
        return this.getAction() == MotionEvent.ACTION_UP;
    }

    /** The start of a gesture, or a finger added to it. */
    public boolean isTouchDown() {
        // getAction masks off the pointer index, so a second finger's ACTION_POINTER_DOWN matches
        // here too.
        return this.getAction() == MotionEvent.ACTION_DOWN || this.getAction() == MotionEvent.ACTION_POINTER_DOWN;
    }

    public TransformDiff computeDiff() {
        if (secondary) {
            return secondaryHistory.computeDiff(this);
        } else {
            return primaryHistory.computeDiff(this);
        }
    }

    /**
     * Represents a touch history; allows diff computation between the previous and the current touch-positions.
     */
    public static class TouchHistory {
        /**
         * Smoothing caches shared by all histories of each kind; resetHistory clears the matching
         * one.
         */
        public static float[] primaryResult;
        public static float[] secondaryResult;
        public boolean singlePointer = false;
        /**
         * Raw event coordinates, one x,y pair per stored point; this is a single zero point until
         * the first record.
         */
        public float[][] points = new float[1][2];
        public TransformMatrix matrix = TransformMatrix.obtain();
        public TouchHistory previous;

        /**
         * Returns a TransformDiff representing a comparison between the previous touch state and the current.
         */
        public TransformDiff computeDiff(TouchTracker current) {
            // previous holds the latest snapshot and this object the snapshot from the last reset.
            // resetHistory records into both, so right after a reset the differences are zero and
            // the scale is 1.
            TouchHistory c = previous;
            if (c == null) {
                previous = c = new TouchHistory();
                c.record(current);
            } else {
                // When the pointer count changed, the latest snapshot is left as it was; init then
                // resets both snapshots unless the event is an up.
                if (current.getPointerCount() == c.getPointCount()) {
                    c.record(current);
                }
            }
            // Points are stored raw, so this tracker's matrix is applied to the centers, the
            // angles and the distance change.
            matrix.set(getTransform(current));

            float[] x = getCenter();
            float[] y = c.getCenter();

            float currentDistance = getDistance();
            float previousDistance = c.getDistance();

            float curr = getAngle(matrix);
            float prev = c.getAngle(matrix);

            // Latest value minus reset value: fingers 100 apart at reset and 150 now give a
            // distanceDiff of 50 before mapping and a scale of 1.5. angleDiff is likewise the
            // latest angle minus the reset angle.
            float distanceDiff = previousDistance - currentDistance;
            float angleDiff = prev - curr;
            matrix.mapPoints(y);
            matrix.mapPoints(x);
            // mapRadius yields a length without sign, so copySign restores whether the fingers
            // moved apart or together.
            distanceDiff = Math.copySign(matrix.mapRadius(distanceDiff), distanceDiff);
            float[] values = {previous.getDistance(), distanceDiff, previous.getDistance() / currentDistance};

            // Focus-point histories skip smoothing. The others keep the filtered array in the
            // static result for their tracker kind, so later calls blend into it.
            if (!singlePointer) {
                if (isSecondary(current)) {
                    values = smoothArray(values, secondaryResult);
                    secondaryResult = values;
                } else {
                    values = smoothArray(values, primaryResult);
                    primaryResult = values;
                }
            }

            // currentX/Y is the mapped latest center and startX/Y the mapped reset center.
            // previousX/Y is the unmapped first pointer when a focus point is set, otherwise the
            // unmapped second pointer, or NaN when fewer than two points are stored.
            TransformDiff diff = TransformDiff.obtain(values[0], values[1], angleDiff,
                    y[0] - x[0], y[1] - x[1], values[2],
                    y[0], y[1], x[0], x[1],
                    c.points.length > 1 ? (c.singlePointer ? c.points[0][0] : c.points[1][0]) : Float.NaN,
                    c.points.length > 1 ? (c.singlePointer ? c.points[0][1] : c.points[1][1]) : Float.NaN
            );
            return diff;
        }

        /**
         * Returns the angle in degrees (0 to 360) of the line between the two touch-points.
         */
        public float getAngle(Matrix myMatrix) {
            float angle = 0;
            // Points (0,0) and (10,10) give atan2(-10, -10), which is -135 degrees and becomes
            // 225; with any other point count the angle stays 0.
            if (points.length == 2) {
                float[] c = points[0];
                float[] c1 = points[1];
                float[] points2 = {c[0], c[1], c1[0], c1[1]};
                myMatrix.mapPoints(points2);
                angle = (float) Math.toDegrees(Math.atan2(points2[1] - points2[3], points2[0] - points2[2]));
                if (angle < 0) {
                    angle = 360 + angle;
                }
            }
            return angle;
        }

        /**
         * Returns the x,y coordinates of the center of the current touch-state.
         */
        public float[] getCenter() {
            // With a focus point the center is that point, and two pointers give their midpoint,
            // e.g. (0,0) and (10,20) give (5,10). Any other count gives the first pointer.
            if (singlePointer) {
                return new float[]{points[1][0], points[1][1]};
            } else {
                if (points.length == 2) {
                    return new float[]{(points[0][0] + points[1][0]) * 0.5f, (points[0][1] + points[1][1]) * 0.5f};
                } else {
                    return new float[]{points[0][0], points[0][1]};
                }
            }
        }

        /**
         * Returns the pixel distance between two touch-points within the current history, at least 1.
         */
        public float getDistance() {
            if (points.length == 2) {
                float[] first = points[0];
                float[] second = points[1];
                float dist = (float) Math.sqrt((first[0] - second[0]) * (first[0] - second[0]) + (first[1] - second[1]) * (first[1] - second[1]));
                // The floor of 1 keeps the scale ratio in computeDiff from dividing by zero when
                // the fingers coincide.
                return Math.max(dist, 1);
            } else {
                return 1f;
            }
        }

        public int getPointCount() {
            // A pointer plus a focus point is stored as two entries yet counts as one, matching a
            // single-finger event.
            if (singlePointer) {
                return 1;
            }

            return points.length;
        }

        public void record(TouchTracker history) {
            // Recording passes down the chain first, so a reset of the static history also resets
            // its latest snapshot.
            if (previous != null) {
                previous.record(history);
            }

            singlePointer = history.hasFocusPoint();
            // A fresh array each time keeps earlier snapshots untouched. With a focus point only
            // two slots exist, and slot 1 takes the focus point below even if a second pointer was
            // copied there.
            float[][] temp2 = new float[singlePointer ? 2 : history.getPointerCount()][];
            int min = Math.min(history.getPointerCount(), temp2.length);
            for (int i = 0; i < min; i++) {
                float[] point = temp2[i];
                if (point == null) {
                    temp2[i] = point = new float[2];
                }
                point[0] = getEvent(history).getX(i);
                point[1] = getEvent(history).getY(i);
            }
            if (singlePointer) {
                temp2[1] = new float[]{getFocusPoint(history)[0], getFocusPoint(history)[1]};
            }
            points = temp2;
        }
    }

    public void setFocusPoint(float x, float y) {
        // The focus point is stored as given, like the recorded touches: computeDiff maps both
        // through the tracker's transform.
        this.focusPoint = new float[]{x, y};
        // Only a tracker that has already recorded the history re-records it, so the stored reset
        // snapshot now includes the focus point.
        if (isDirty()) {
            resetHistory();
        }
    }

    @Override
    public void recycle() {
        // The guard also ends the recursion for a secondary tracker, whose previous is itself.
        if (recycled) {
            return;
        }
        recycled = true;
        // Recycling a primary tracker returns its paired secondary tracker as well.
        TouchTracker p = previous;
        if (p != null) {
            p.recycle();
        }

        synchronized (pool) {
            for (int i = 0; i < pool.length; i++) {
                if (pool[i] == null) {
                    pool[i] = this;
                    break;
                }
            }
        }
    }

    @Override
    public Poolable getParent() {
        return owner;
    }

    @Override
    public void detach() {
    }

    @Override
    public void setParent(Poolable newParent) {
        this.owner = newParent;
    }

    public final void resetHistory() {
        if (secondary) {
            // Clearing the smoothing cache makes the next diff start from raw values instead of
            // blending with the previous gesture.
            TouchHistory.secondaryResult = null;
            secondaryHistory.record(this);
            this.dirty = true;
        } else {
            TouchHistory.primaryResult = null;
            primaryHistory.record(this);
            this.dirty = true;
        }
    }

    public int getAction() {
        return (event.getAction() & MotionEvent.ACTION_MASK);
    }

    public static TransformMatrix getTransform(TouchTracker history) {
        return history.transform;
    }

    public static MotionEvent getEvent(TouchTracker history) {
        return history.event;
    }

    public static boolean isSecondary(TouchTracker history) {
        return history.secondary;
    }

    public static float[] getFocusPoint(TouchTracker history) {
        return history.focusPoint;
    }

    public static float[] smoothArray(float[] value, float[] cached) {
        return lowPassFilter(value, cached);
    }

    public final void init(MotionEvent event, Matrix matrix, boolean secondary) {
        this.recycled = false;
        this.dirty = false;
        this.focusPoint = null;
        this.secondary = secondary;
        if (secondary) {
            previous = this;
        } else {
            // The secondary tracker is fully initialized here, before this tracker's transform is
            // set. So on ACTION_DOWN it computes doubleTapCandidate before the primary pass clears
            // the tap flags again.
            previous = TouchTracker.acquire(event, identityMatrix, true);
        }

        this.event = event;
        // The TransformMatrix survives recycling; it is created only the first time and then
        // overwritten by set.
        if (transform == null) {
            transform = TransformMatrix.obtain();
        }

        transform.set(matrix);
        // Track double-tap state: a quick down/up with little movement counts as a tap.
        TransformDiff diff = computeDiff();
        // Measured from the last ACTION_DOWN: a down at 0 ms and an up at 120 ms counts as a tap.
        // A second down at 180 ms then makes a candidate, and an up 100 ms later sets
        // wasDoubleTap.
        final long lastEventTime = System.currentTimeMillis() - lastTouchTime;
        switch (this.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (secondary) {
                    doubleTapCandidate = doubleTapDetected && !wasDoubleTap && lastEventTime < 200 &&
                            diff.distanceDiff < 15;
                }
                // Reset tap state for every down event.
                doubleTapDetected = false;
                wasDoubleTap = false;
                // Since a new gesture has begun, reset the smoothing buffer.
                this.resetHistory();
                TouchTracker.lastTouchTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                if (secondary && lastEventTime < 200.0 && diff.distanceDiff < 15) {
                    doubleTapDetected = true;
                    wasDoubleTap = doubleTapCandidate;
                }
                // fall-through intention
            default:
                // no-op
        }
        diff.recycle();

        // Multi-touch events never count towards a tap
        if (getPointerCount() != 1) {
            TouchTracker.lastTouchTime = 0;
        }

        TouchHistory compare = secondary ? secondaryHistory : primaryHistory;
        // A second finger landing leaves the history at one point while the event has two, so both
        // snapshots restart from the two-finger state; an up keeps the last snapshot.
        if (compare.getPointCount() != getPointerCount() && !isActionUp()) {
            // A pointer was added or removed from the touch event, reset.
            this.resetHistory();
        }
    }
}
