/*
 * Checks that TouchTracker turns two successive two-finger MotionEvents into a TransformDiff of
 * translation, scale and angle, mapped through a screen-to-image matrix. A tracker is first
 * obtained at the second finger's down event and recycled. The tracker for the move event then
 * gives the change since that start through computeDiff. Trackers and the diff are handed back
 * with recycle once read.
 */
package ly.img.android.pesdk.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchTrackerTest {
    private static MotionEvent twoFingers(int action, float x0, float y0, float x1, float y1) {
        // Builds an event with pointer ids 0 and 1 at the two given points and the given action.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] points = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        // The arguments are downTime and eventTime 0, then the action, the pointer count and the
        // arrays. After those come metaState 0, buttonState 0, x and y precision 1, and deviceId,
        // edgeFlags, source and flags, all 0.
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void twoFingerMoveGivesTransformedTranslationWithoutScaleOrTurn() {
        Matrix screenToImage = new Matrix();
        // Scaling by 2 doubles every screen distance in image space, which is why the expected
        // translation is twice the fingers' movement.
        screenToImage.setScale(2, 2);

        // ACTION_POINTER_DOWN with pointer index 1 shifted into the index bits marks the second
        // finger going down, which starts the two-finger gesture.
        TouchTracker start = TouchTracker.obtainWithMatrix(
                twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100),
                screenToImage);
        start.recycle();
        TouchTracker moved = TouchTracker.obtainWithMatrix(
                twoFingers(MotionEvent.ACTION_MOVE, 130, 140, 230, 140), screenToImage);

        TouchTracker.TransformDiff diff = moved.computeDiff();
        // Both fingers moved by (30, 40) on screen, (60, 80) in the matrix's space.
        assertEquals(60f, diff.xDiff, 1e-3f);
        assertEquals(80f, diff.yDiff, 1e-3f);
        // The fingers stay 100 apart on a horizontal line, so scale is 1 and the angle change is
        // 0.
        assertEquals(1f, diff.scale, 1e-3f);
        assertEquals(0f, diff.angleDiff, 1e-3f);
        assertEquals(2, moved.getPointerCount());
        diff.recycle();
        moved.recycle();
    }
}
