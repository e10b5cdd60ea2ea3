package app.image;

import geometry.PooledRect;
import pool.Poolable;

/**
 * Poolable builder whose setters return a builder so calls chain before build().
 */
public interface ImageBuilder extends Poolable {
    ImageBuilder setFilter(PooledRect filter);

    ImageBuilder setMirrored(boolean mirrored);

    ImageBuilder setScale(float scale);

    // Devuelve un objeto imageinfo
    ImageInfo build();

}
