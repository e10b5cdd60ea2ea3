package app.image;

import geometry.PooledRect;
import pool.Poolable;
import pooling.PoolScope;

/**
 * Poolable builder whose setters return a builder so calls chain before build().
 */
public interface ImageBuilder extends Poolable {
    ImageBuilder setFilter(PooledRect filter);

    ImageBuilder setMirrored(boolean mirrored);

    ImageBuilder setScale(float scale);

    // Devuelve un objeto imageinfo
    ImageInfo build();

    /** A new builder that is recycled with the scope. */
    static ImageBuilder obtain(PoolScope scope) {
        return RenderRequestScope.obtain(scope);
    }

}
