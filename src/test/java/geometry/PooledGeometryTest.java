/*
 * Checks the pooled geometry helpers against numbers worked out by hand. A rect goes through a
 * rotate, scale and move matrix and back through its inverse, and both objects are then recycled
 * into the shared pool. A transformed vector turns a destination point, radius and angle into
 * source values and back. A corner drag is held by minimum size and aspect limits. Every test
 * obtains its objects from the pools and recycles them at the end, so that later obtains get reset
 * instances.
 */
package geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import crop.CropHandle;
import ly.img.android.pesdk.utils.TransformedVector;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PooledGeometryTest {
    /**
     * The post calls apply after the rotation, so a point (x, y) turns into (-y, x), is doubled
     * and is then moved by (30, -10). For example, (10, 20) becomes (-20, 10), then (-40, 20),
     * then (-10, 10).
     */
    private static TransformMatrix rotateScaleMove() {
        TransformMatrix matrix = TransformMatrix.obtain();
        matrix.setRotate(90);
        matrix.postScale(2, 2);
        matrix.postTranslate(30, -10);
        return matrix;
    }

    @Test
    public void rectMapsThroughMatrixAndInverseBack() {
        TransformMatrix matrix = rotateScaleMove();
        TransformMatrix inverse = matrix.createInverted();
        PooledRect rect = PooledRect.obtain(10f, 20f, 110f, 70f);

        matrix.mapRect(rect);
        // The result is the bounding box of the four mapped corners. (10, 20) maps to (-10, 10)
        // and (110, 70) maps to (-110, 210), so the rotation swaps which side is left and which is
        // right.
        assertEquals(new RectF(-110, 10, -10, 210), new RectF(rect));
        inverse.mapRect(rect);
        // Inverting and mapping in floats adds rounding, so the way back is compared with a
        // tolerance.
        assertEquals(10f, rect.left, 1e-4f);
        assertEquals(20f, rect.top, 1e-4f);
        assertEquals(110f, rect.right, 1e-4f);
        assertEquals(70f, rect.bottom, 1e-4f);

        rect.recycle();
        matrix.recycle();
        inverse.recycle();
        // The pool is shared with the render threads of earlier tests, which may take the rect first.
        assertTrue("a recycled rect is emptied for the next obtain", PooledRect.obtain().isEmpty());
        assertTrue("a recycled matrix comes back as identity", TransformMatrix.obtain().isIdentity());
    }

    @Test
    public void vectorMapsDestinationToSourceAndBack() {
        TransformMatrix matrix = rotateScaleMove();
        TransformedVector vector = TransformedVector.obtain();
        vector.setTransformationFloat(matrix, 1f, 1f);
        // The inverse takes the radius 40 and angle 135 back to the source values checked below.
        vector.setDestination(30f, 10f, 40f, 135f);

        // The inverse maps screen point (30, 10) to (10, 0), halves the radius and turns back 90 degrees.
        assertEquals(10f, vector.getSourcePositionRawX(), 1e-3f);
        assertEquals(0f, vector.getSourcePositionRawY(), 1e-3f);
        assertEquals(20f, vector.getSourceRadiusRaw(), 1e-3f);
        assertEquals(45f, vector.getSourceRotationRaw(), 1e-3f);

        // Feeding the source values back in runs the forward matrix. (10, 0) turns into (0, 10),
        // scales to (0, 20) and moves to (30, 10), and 45 plus the 90 degree turn gives 135.
        vector.setSource(10f, 0f, 45f);
        assertEquals(30f, vector.getDestinationPositionRawX(), 1e-3f);
        assertEquals(10f, vector.getDestinationPositionRawY(), 1e-3f);
        assertEquals(135f, vector.getDestinationRotationRaw(), 1e-3f);
        vector.recycle();
    }

    @Test
    public void cornerMovesAgainstFixedOppositeCornerWithinLimits() {
        PooledRect rect = PooledRect.obtain(0f, 0f, 100f, 100f);
        // The limits are set before the drag so that setCorner has to respect them.
        rect.setMinSize(20f);
        rect.setMinAspect(1.0);
        rect.setMaxAspect(1.0);

        rect.setCorner(CropHandle.TOP_LEFT, 60f, 90f);
        // The bottom right corner stays; a 40 x 10 drag is held square and at least 20 wide.
        assertEquals(new RectF(80f, 80f, 100f, 100f), new RectF(rect));
        // getOpposite pairs corners across the diagonal.
        assertEquals(CropHandle.BOTTOM_LEFT, CropHandle.TOP_RIGHT.getOpposite());
        rect.recycle();
    }
}
