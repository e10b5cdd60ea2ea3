package opengl

import android.opengl.GLES11Ext
import android.opengl.GLES20
import gl.BackgroundExecutor

/** A GL texture object: its handle, size and sampling parameters. */
open class GlTexture @JvmOverloads constructor(val textureTarget: Int = GLES20.GL_TEXTURE_2D) : BackgroundExecutor() {

    private var handle = 0

    /** The GL name of the texture, made on first use. */
    val textureHandle: Int
        get() {
            if (handle == 0) {
                handle = createHandle()
                applyParameters(handle)
            }
            return handle
        }

    val isCreated: Boolean get() = handle != 0

    /** Whether the texture is an external image (a camera's frames), sampled with samplerExternalOES. */
    open fun isExternalTexture() = textureTarget == GLES11Ext.GL_TEXTURE_EXTERNAL_OES

    var width = 0
        protected set
    var height = 0
        protected set

    private var minFilter = GLES20.GL_LINEAR
    private var magFilter = GLES20.GL_LINEAR
    private var wrapS = GLES20.GL_CLAMP_TO_EDGE
    private var wrapT = GLES20.GL_CLAMP_TO_EDGE

    private fun createHandle(): Int {
        val ids = IntArray(1)
        GLES20.glGenTextures(1, ids, 0)
        return ids[0]
    }

    private fun applyParameters(handle: Int) {
        GLES20.glBindTexture(textureTarget, handle)
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, minFilter)
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, magFilter)
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, wrapS)
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, wrapT)
    }

    /**
     * Sets the minifying and magnifying filter and the wrap mode of both axes; magnifying reads no
     * mip-maps, so by default it is linear unless the minifying filter is nearest.
     */
    @JvmOverloads
    fun setFilter(
        minFilter: Int, magFilter: Int = if (minFilter == GLES20.GL_NEAREST) minFilter else GLES20.GL_LINEAR,
        wrapS: Int = this.wrapS, wrapT: Int = this.wrapT
    ) {
        this.minFilter = minFilter
        this.magFilter = magFilter
        this.wrapS = wrapS
        this.wrapT = wrapT
        if (isCreated) applyParameters(textureHandle)
    }

    fun setFilterAndWrap(filter: Int, wrap: Int) = setFilter(filter, filter, wrap, wrap)

    /** Whether the minifying filter reads mip-maps (a frame buffer texture makes them after each recording). */
    protected val hasMipMaps: Boolean get() = minFilter != GLES20.GL_LINEAR && minFilter != GLES20.GL_NEAREST

    /** Binds the texture to [slot] and points the sampler uniform at [uniformLocation] to it. */
    fun bindTexture(uniformLocation: Int, slot: Int) {
        GLES20.glUniform1i(uniformLocation, bindTexture(slot))
    }

    /** Binds the texture to texture unit [slot] and returns the slot. */
    fun bindTexture(slot: Int): Int {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + slot)
        GLES20.glBindTexture(textureTarget, textureHandle)
        return slot
    }

    override fun onRebound() {
        super.onRebound()
        handleLost()
    }

    /** The old context took the texture with it: the next use makes a new one. */
    protected open fun handleLost() {
        handle = 0
    }

    override fun onRelease() {
        if (isCreated) GLES20.glDeleteTextures(1, intArrayOf(handle), 0)
        handleLost()
    }

    companion object {
        private var maxSizeValue = 0

        /** The largest texture side the GL driver allows. */
        @JvmStatic
        val maxTextureSize: Int
            get() {
                if (maxSizeValue <= 0) {
                    val values = IntArray(1)
                    GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, values, 0)
                    maxSizeValue = values[0]
                }
                return if (maxSizeValue > 0) maxSizeValue else 2048
            }
    }
}
