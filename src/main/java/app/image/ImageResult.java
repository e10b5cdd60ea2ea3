/*
 * Read side of a pooled image result: a readiness flag, a result type, and getters for a bitmap
 * and a texture. release hands the object back through recycle.
 */
package app.image;

import android.graphics.Bitmap;

import pool.Poolable;
import opengl.GlTexture;

public interface ImageResult extends Poolable {

    enum ResultType {
        None,
        Bitmap,
        GlTexture;

        ResultType() {
        }

        /**
         * Builds a new array on each call, in declaration order, so a caller that changes it
         * affects no other caller.
         */
        public static final ResultType[] allValues() {
            return new ResultType[]{
                    None,
                    Bitmap,
                    GlTexture
            };
        }
    }

    boolean isReady();

    ImageResult.ResultType getResultType();

    Bitmap getBitmap();

    GlTexture getSourceInfo();

    /** Returns this object to its pool. */
    default void release() {
        recycle();
    }

}
