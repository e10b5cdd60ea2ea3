package app.image;

import pool.Poolable;
import render.Texture;

/**
 * Poolable loader; setSource returns a loader so it chains into getImage().
 */
public interface ImageLoader extends Poolable {
    void setLoading(boolean loading);

    // Setea la textura y devuelve un imageloader
    ImageLoader setSource(Texture source);

    // Devuelve un objeto ImageResult
    ImageResult getImage();

}
