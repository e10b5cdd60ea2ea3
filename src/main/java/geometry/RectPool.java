/*
 * Reuses Rect objects through one shared deque: obtain() pops a spare or allocates one, and
 * recycle() zeroes a rect and keeps it while fewer than 100 are held; each deque access locks the
 * deque.
 */
package geometry;

import android.graphics.Rect;

import java.util.ArrayDeque;

/** A pool of android.graphics.Rect, which is final and so cannot be Poolable itself. */
public final class RectPool {
    private static final int CAPACITY = 100;
    private static final ArrayDeque<Rect> FREE = new ArrayDeque<>();

    private RectPool() {
    }

    public static Rect obtain() {
        synchronized (FREE) {
            Rect rect = FREE.poll();
            return rect != null ? rect : new Rect();
        }
    }

    public static Rect obtain(int left, int top, int right, int bottom) {
        Rect rect = obtain();
        rect.set(left, top, right, bottom);
        return rect;
    }

    public static void recycle(Rect rect) {
        rect.setEmpty();
        synchronized (FREE) {
            // Past the cap the rect is not kept and is left to the garbage collector.
            if (FREE.size() < CAPACITY) {
                FREE.push(rect);
            }
        }
    }
}
