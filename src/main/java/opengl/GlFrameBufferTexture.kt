package opengl

import android.graphics.Bitmap
import android.graphics.RectF
import android.opengl.GLES20
import canvas.GlRect
import java.nio.ByteBuffer
import java.nio.ByteOrder
import programs.GlDrawer

/**
 * A texture with its own frame buffer: between [bind] and [unbind] every draw goes into the
 * texture; [readPixels] and [toBitmap] read it back.
 */
class GlFrameBufferTexture @JvmOverloads constructor(width: Int = 0, height: Int = 0) : GlTexture() {

    private var fboHandle = 0
    private var allocated = false
    private val previousFrameBuffer = IntArray(1)
    val viewport = Viewport()

    init {
        this.width = width
        this.height = height
    }

    /** The GL name of the frame buffer, made (with the texture attached) on first use. */
    val frameBufferHandle: Int
        get() {
            if (fboHandle == 0) {
                allocate()
                val ids = IntArray(1)
                GLES20.glGenFramebuffers(1, ids, 0)
                fboHandle = ids[0]
                GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFrameBuffer, 0)
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboHandle)
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, textureTarget, textureHandle, 0)
                val status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFrameBuffer[0])
                if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) throw IllegalStateException("Frame buffer incomplete: $status")
            }
            return fboHandle
        }

    private fun allocate() {
        if (allocated) return
        allocated = true
        GLES20.glBindTexture(textureTarget, textureHandle)
        GLES20.glTexImage2D(textureTarget, 0, GLES20.GL_RGBA, width.coerceAtLeast(1), height.coerceAtLeast(1), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
    }

    /** Resizes the texture; its content is undefined afterwards. */
    fun setSize(width: Int, height: Int) {
        if (width != this.width || height != this.height) {
            this.width = width
            this.height = height
            allocated = false
            if (isCreated) allocate()
        }
    }

    /** Resizes to the size of [texture]. */
    fun changeSize(texture: GlTexture) = setSize(texture.width, texture.height)

    /** Directs the following draws into this texture, cleared to [clearColor] when [clear]. */
    @JvmOverloads
    fun bind(clear: Boolean = false, clearColor: Int = 0) {
        val handle = frameBufferHandle
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFrameBuffer, 0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, handle)
        viewport.enable(width, height)
        if (clear) {
            GLES20.glClearColor(
                (clearColor shr 16 and 0xff) / 255f, (clearColor shr 8 and 0xff) / 255f,
                (clearColor and 0xff) / 255f, (clearColor ushr 24) / 255f
            )
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        }
    }

    /** Ends drawing into this texture and restores the frame buffer and viewport before [bind]. */
    fun unbind() {
        viewport.disable()
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFrameBuffer[0])
        if (hasMipMaps) {
            GLES20.glBindTexture(textureTarget, textureHandle)
            GLES20.glGenerateMipmap(textureTarget)
        }
    }

    /** The pixels (of the [w] x [h] region at [x], [y], or all) as ARGB colours, first row first. */
    fun readPixels(x: Int = 0, y: Int = 0, w: Int = width, h: Int = height): IntArray {
        val buffer = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder())
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFrameBuffer, 0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferHandle)
        GLES20.glReadPixels(x, y, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFrameBuffer[0])
        val argb = IntArray(w * h)
        for (i in argb.indices) {
            val r = buffer.get(i * 4).toInt() and 0xff
            val g = buffer.get(i * 4 + 1).toInt() and 0xff
            val b = buffer.get(i * 4 + 2).toInt() and 0xff
            val a = buffer.get(i * 4 + 3).toInt() and 0xff
            argb[i] = a shl 24 or (r shl 16) or (g shl 8) or b
        }
        return argb
    }

    fun toBitmap(): Bitmap = Bitmap.createBitmap(readPixels(), width, height, Bitmap.Config.ARGB_8888)

    /** Resizes to [width] x [height] and draws [texture] into the whole of it. */
    fun drawTexture(texture: GlTexture, width: Int, height: Int) = drawTexture(texture, null, width, height)

    /** Resizes to [width] x [height] and draws the [sourceRect] part (in source pixels) of [texture] into it. */
    fun drawTexture(texture: GlTexture, sourceRect: RectF?, width: Int, height: Int) {
        setSize(width, height)
        val drawer = drawers.get()
        val shape = shapes.get()
        if (sourceRect != null) {
            shape.setTextureRegion(sourceRect, texture.width.toFloat(), texture.height.toFloat())
        } else {
            shape.setTextureRegion(null, 1f, 1f)
        }
        bind(true, 0)
        try {
            shape.enable(drawer)
            drawer.setUniformImage(texture)
            shape.draw()
            shape.disable()
        } finally {
            unbind()
        }
    }

    override fun handleLost() {
        super.handleLost()
        fboHandle = 0
        allocated = false
    }

    override fun onRelease() {
        if (fboHandle != 0) GLES20.glDeleteFramebuffers(1, intArrayOf(fboHandle), 0)
        super.onRelease()
    }

    /** Sets the GL viewport to a size and puts the one before it back. */
    class Viewport {
        private val saved = IntArray(4)

        fun enable(width: Int, height: Int) {
            GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, saved, 0)
            GLES20.glViewport(0, 0, width, height)
        }

        fun disable() {
            GLES20.glViewport(saved[0], saved[1], saved[2], saved[3])
        }
    }

    companion object {
        private val drawers = ThreadLocal.withInitial { GlDrawer() }
        private val shapes = ThreadLocal.withInitial { GlRect() }

        @JvmStatic
        fun create(width: Int, height: Int) = GlFrameBufferTexture(width, height)
    }
}
