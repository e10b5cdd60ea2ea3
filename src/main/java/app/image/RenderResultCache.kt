/*
 * Holds one render result, a texture reference plus a loading flag, and serves both as the loader
 * that is handed a texture and as the result read from it. Instances come from the companion
 * object pool, and cleanup clears the texture and the flag. getBitmap reads pixels straight from a
 * framebuffer texture; any other texture is first drawn into a temporary framebuffer texture.
 */
package app.image

import android.graphics.Bitmap
import core.ObjectPool
import opengl.GlFrameBufferTexture
import opengl.GlTexture
import pool.Poolable

/**
 * The result of rendering a request: the texture an operation produced and whether it is still
 * loading. An operation keeps one as its cache of the last preview result.
 */
class RenderResultCache : ImageLoader, ImageResult {

    private var texture: GlTexture? = null
    private var loading = false
    private var parentLink: Poolable? = null

    override fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    override fun setSource(source: GlTexture?): ImageLoader {
        texture = source
        return this
    }

    override fun getImage(): ImageResult = this

    /**
     * A texture set while loading is still true does not count as ready.
     */
    override fun isReady(): Boolean = !loading && texture != null

    override fun getResultType(): ImageResult.ResultType =
        if (texture == null) ImageResult.ResultType.None else ImageResult.ResultType.GlTexture

    override fun getBitmap(): Bitmap {
        // Reading a bitmap from an empty cache is an error rather than an empty bitmap.
        val source = texture ?: throw IllegalStateException("No render result")
        if (source is GlFrameBufferTexture) return source.toBitmap()
        // Draws the texture at its own width and height, so the bitmap keeps the source size.
        return GlFrameBufferTexture().let {
            it.drawTexture(source, source.width, source.height)
            // The GL context is released only after toBitmap has read the pixels.
            it.toBitmap().also { _ -> it.releaseGlContext() }
        }
    }

    override fun getSourceInfo(): GlTexture? = texture

    fun isEmpty() = texture == null

    /**
     * Only the reference is assigned, so both caches then point at the same texture object.
     */
    fun copyFrom(other: RenderResultCache) {
        texture = other.texture
        loading = other.loading
    }

    override fun getParent(): Poolable? = parentLink

    override fun setParent(parent: Poolable?) {
        parentLink = parent
    }

    override fun cleanup() {
        texture = null
        loading = false
    }

    /**
     * recycle and release both end in the companion pool's release for this instance.
     */
    override fun recycle() = release(this)

    override fun release() = recycle()

    companion object : ObjectPool<RenderResultCache>(32, { RenderResultCache() }) {
        @JvmStatic
        override fun acquire(): RenderResultCache = super.acquire()
    }
}
