package geometry;

import android.graphics.Matrix;

import core.ObjectPool;
import pool.Poolable;
import pooling.PoolScope;

/**
 * A Matrix from a pool. Obtained matrices go back with recycle(); permanent ones are never pooled.
 */
public class TransformMatrix extends Matrix implements Poolable {
    private static final ObjectPool<TransformMatrix> POOL = new ObjectPool<>(1000, TransformMatrix::new);

    private Poolable parent;
    private boolean permanent;
    private boolean recycled;

    /** An identity matrix from the pool. */
    public static TransformMatrix obtain() {
        TransformMatrix matrix = POOL.acquire();
        matrix.recycled = false;
        return matrix;
    }

    public static TransformMatrix obtainIn(PoolScope scope) {
        return scope.add(obtain());
    }

    /** A matrix that recycle() leaves alone, for fields. */
    public static TransformMatrix permanent() {
        TransformMatrix matrix = new TransformMatrix();
        matrix.permanent = true;
        return matrix;
    }

    /** A pooled copy of this matrix. */
    public TransformMatrix copy() {
        TransformMatrix matrix = obtain();
        matrix.set(this);
        return matrix;
    }

    /** A pooled inverse of this matrix. */
    public TransformMatrix createInverted() {
        TransformMatrix matrix = obtain();
        invert(matrix);
        return matrix;
    }

    /** The direction at the given angle in degrees after mapping, in degrees. */
    public float mapRotation(float degrees) {
        double radians = Math.toRadians(degrees);
        float[] vector = {(float) Math.cos(radians), (float) Math.sin(radians)};
        mapVectors(vector);
        return (float) Math.toDegrees(Math.atan2(vector[1], vector[0]));
    }

    /** The angle in degrees that [degrees] after mapping comes from, through the inverse of this matrix. */
    public float inverseAngle(float degrees) {
        TransformMatrix inverse = createInverted();
        float angle = inverse.mapRotation(degrees);
        inverse.recycle();
        return angle;
    }

    /** Whether this matrix flips the plane (a negative determinant). */
    public boolean isMirrored() {
        float[] v = new float[9];
        getValues(v);
        return v[MSCALE_X] * v[MSCALE_Y] - v[MSKEW_X] * v[MSKEW_Y] < 0;
    }

    @Override
    public void cleanup() {
        reset();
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
}
