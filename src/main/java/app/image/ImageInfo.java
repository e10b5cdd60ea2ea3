package app.image;

import geometry.PooledRect;
import pool.Poolable;
import geometry.TransformMatrix;

/**
 * Poolable accessors for an image's size, filter, crop transform and rotation.
 */
public interface ImageInfo extends Poolable {

    // Devuelve el filtro
    PooledRect getFilter();

    // Devuelve la altura
    int getHeight();

    // Igual, pero la anchura
    int getWidth();

    boolean isEmpty();

    TransformMatrix getCropRect();

    float getRotation();
}
