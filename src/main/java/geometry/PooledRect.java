package geometry;

import android.graphics.Rect;
import android.graphics.RectF;

import core.ObjectPool;
import crop.CropHandle;
import pool.Poolable;
import pooling.PoolScope;

/**
 * A RectF from a pool. Obtained rects go back with recycle(); permanent ones are never pooled. A
 * corner set through a CropHandle keeps the opposite corner and honours the minimum size and the
 * aspect range.
 */
public class PooledRect extends RectF implements Poolable {
    private static final ObjectPool<PooledRect> POOL = new ObjectPool<>(1000, PooledRect::new);

    private Poolable parent;
    private boolean permanent;
    private boolean recycled;
    private float minSize = 0f;
    private float minAspect = 0f;
    private float maxAspect = Float.POSITIVE_INFINITY;

    public static PooledRect obtain() {
        PooledRect rect = POOL.acquire();
        rect.recycled = false;
        return rect;
    }

    public static PooledRect obtain(float left, float top, float right, float bottom) {
        PooledRect rect = obtain();
        rect.set(left, top, right, bottom);
        return rect;
    }

    public static PooledRect obtain(int left, int top, int right, int bottom) {
        return obtain((float) left, (float) top, (float) right, (float) bottom);
    }

    public static PooledRect obtain(RectF source) {
        PooledRect rect = obtain();
        rect.set(source);
        return rect;
    }

    public static PooledRect obtain(Rect source) {
        PooledRect rect = obtain();
        rect.set(source);
        return rect;
    }

    /** A rect that the scope recycles; without a scope, the caller recycles it. */
    public static PooledRect obtainIn(PoolScope scope) {
        return scope != null ? scope.add(obtain()) : obtain();
    }

    public static PooledRect obtainIn(PoolScope scope, float left, float top, float right, float bottom) {
        PooledRect rect = obtain(left, top, right, bottom);
        return scope != null ? scope.add(rect) : rect;
    }

    /** A rect that recycle() leaves alone, for fields. */
    public static PooledRect permanent() {
        PooledRect rect = new PooledRect();
        rect.permanent = true;
        return rect;
    }

    public static PooledRect permanent(float left, float top, float right, float bottom) {
        PooledRect rect = permanent();
        rect.set(left, top, right, bottom);
        return rect;
    }

    /**
     * The largest rect of aspect aspectWidth:aspectHeight that fits a width x height box, centered in
     * it. For example 2:1 in 100 x 100 gives 0, 25, 100, 75; an empty aspect gives an empty rect.
     */
    public static PooledRect generateCenteredRect(double aspectWidth, double aspectHeight, double width, double height) {
        if (!(aspectWidth > 0 && aspectHeight > 0)) return obtain(0f, 0f, 0f, 0f);
        double aspect = aspectWidth / aspectHeight;
        double rectWidth = width;
        double rectHeight = width / aspect;
        if (rectHeight > height) {
            rectHeight = height;
            rectWidth = height * aspect;
        }
        float left = (float) ((width - rectWidth) / 2);
        float top = (float) ((height - rectHeight) / 2);
        return obtain(left, top, left + (float) rectWidth, top + (float) rectHeight);
    }

    public PooledRect setFrom(RectF source) {
        set(source);
        return this;
    }

    public float getLeft() { return left; }
    public float getTop() { return top; }
    public float getRight() { return right; }
    public float getBottom() { return bottom; }
    public float getWidth() { return width(); }
    public float getHeight() { return height(); }
    public int getExactHeight() { return Math.round(height()); }
    public void setLeft(float left) { this.left = left; }
    public void setTop(float top) { this.top = top; }
    public void setRight(float right) { this.right = right; }
    public void setBottom(float bottom) { this.bottom = bottom; }
    /** Keeps left and sets the right edge. */
    public void setWidth(float width) { right = left + width; }
    /** Keeps top and sets the bottom edge. */
    public void setHeight(float height) { bottom = top + height; }
    /** The left side of a padding rect, as a fraction of the width it pads. */
    public float relativeLeft() { return left; }
    /** Grows each side by [distance] (shrinks for a negative one) and returns this rect. */
    public PooledRect expand(float distance) { inset(-distance, -distance); return this; }
    /** Grows each side by its own margin. */
    public void addMargin(float left, float top, float right, float bottom) { set(this.left - left, this.top - top, this.right + right, this.bottom + bottom); }
    public float relativeRight() { return right; }
    /** Multiplies each side by {@code factor}, e.g. insets that are fractions of a width into lengths. */
    public PooledRect scaleSize(float factor) { set(left * factor, top * factor, right * factor, bottom * factor); return this; }

    public void setCenter(float x, float y) {
        offset(x - centerX(), y - centerY());
    }

    /** Resizes to width x height about [center] (x, y), or about its own centre when null. */
    public void setSize(float width, float height, float[] center) {
        float cx = center != null ? center[0] : centerX(), cy = center != null ? center[1] : centerY();
        set(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2);
    }

    /** Scales width and height by the factor around the center. */
    public void scaleCentered(float factor) {
        float halfWidth = width() * factor / 2;
        float halfHeight = height() * factor / 2;
        float x = centerX();
        float y = centerY();
        set(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
    }

    public void setMinSize(float minSize) {
        this.minSize = minSize;
    }

    public void setMinAspect(double aspect) {
        this.minAspect = (float) aspect;
    }

    public void setMaxAspect(double aspect) {
        this.maxAspect = (float) aspect;
    }

    public float[] getCornerPoint(CropHandle handle) {
        return new float[]{handle.right ? right : left, handle.bottom ? bottom : top};
    }

    /**
     * Moves the handle's corner to x, y while the opposite corner stays. The new size is at least
     * the minimum size and its aspect stays in range, shrinking the side that is too long.
     */
    public void setCorner(CropHandle handle, float x, float y) {
        float[] fixed = getCornerPoint(handle.getOpposite());
        float width = Math.max(Math.abs(x - fixed[0]), minSize);
        float height = Math.max(Math.abs(y - fixed[1]), minSize);
        if (width / height > maxAspect) {
            width = height * maxAspect;
        } else if (width / height < minAspect) {
            height = width / minAspect;
        }
        if (handle.right) {
            left = fixed[0];
            right = fixed[0] + width;
        } else {
            right = fixed[0];
            left = fixed[0] - width;
        }
        if (handle.bottom) {
            top = fixed[1];
            bottom = fixed[1] + height;
        } else {
            bottom = fixed[1];
            top = fixed[1] - height;
        }
    }

    public void setCornerPoint(CropHandle handle, float[] point) {
        setCorner(handle, point[0], point[1]);
    }

    /** Moves the rect so that the handle's corner, or the center for null, lies at x, y. */
    public void setPosition(CropHandle handle, float x, float y) {
        if (handle == null) {
            setCenter(x, y);
        } else {
            float[] corner = getCornerPoint(handle);
            offset(x - corner[0], y - corner[1]);
        }
    }

    @Override
    public void cleanup() {
        setEmpty();
        minSize = 0f;
        minAspect = 0f;
        maxAspect = Float.POSITIVE_INFINITY;
    }

    @Override
    public void recycle() {
        if (!permanent && !recycled) {
            recycled = true;
            POOL.release(this);
        }
    }

    @Override
    public Poolable getParent() {
        return parent;
    }

    @Override
    public void setParent(Poolable parent) {
        this.parent = parent;
    }

    /** Turns this rect about its centre by a multiple of 90 degrees; returns this rect. */
    public PooledRect withRotation(int degrees) {
        if (((degrees % 180) + 180) % 180 == 90) {
            float centerX = centerX(), centerY = centerY(), halfWidth = width() / 2f, halfHeight = height() / 2f;
            set(centerX - halfHeight, centerY - halfWidth, centerX + halfHeight, centerY + halfWidth);
        }
        return this;
    }

    /** This rect rounded, as a Rect from the RectPool. */
    /** Width over height. */
    public float aspect() {
        return width() / height();
    }

    public Rect toRect() {
        return RectPool.obtain(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
    }
}
