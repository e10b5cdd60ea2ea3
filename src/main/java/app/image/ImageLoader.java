package app.image;

import pool.Poolable;
import opengl.GlTexture;

/**
 * Poolable loader; setSource returns a loader so it chains into getImage().
 */
public interface ImageLoader extends Poolable {
    void setLoading(boolean loading);

    // Setea la textura y devuelve un imageloader
    ImageLoader setSource(GlTexture source);

    // Devuelve un objeto ImageResult
    ImageResult getImage();

    /** Returns this object to its pool. */
    default void release() {
        recycle();
    }

}
