/*
 * Draws a watermark image over the source texture as one render step. A task sized from the crop
 * area makes the watermark bitmap. For an empty request it is launched with start(); otherwise it
 * runs inline so this render can use its result. A bitmap made off the GL thread waits in
 * pendingBitmap until doOperation uploads it. doOperation places the watermark by alignment and
 * inset, copies the source into a frame buffer and draws the watermark on top. The flags and last
 * sizes decide when the bitmap is rebuilt, and glSetup resets them.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Bitmap
import android.graphics.RectF
import android.opengl.GLES20
import canvas.GlRect
import crop.CropHandle
import kotlin.math.abs
import kotlin.math.min
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.WatermarkSettings
import ly.img.android.pesdk.utils.ThreadUtils
import editor.model.ImageSize
import pooling.PoolScope as ObjectPool2
import geometry.PooledRect
import programs.GlDrawer
import app.image.ImageInfo
import app.image.RenderRequestScope
import opengl.BitmapTexture
import opengl.GlFrameBufferTexture
import opengl.GlTexture
import threads.GlThread
import utils.ColorUtils

class RoxWatermarkOperation : RoxGlOperation() {
    val watermarkSettingsHandler: WatermarkSettings by lazy { stateHandler.getStateModel(WatermarkSettings::class.java) }
    private val transformSettingsHandler: TransformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }

    private val shapeDrawProgram: GlDrawer by SetupInit { GlDrawer() }
    val watermarkTexture: BitmapTexture by SetupInit { BitmapTexture.LINEAR() }
    val watermarkRect: GlRect by SetupInit { GlRect() }
    private val frameBufferTexture: GlFrameBufferTexture by SetupInit { GlFrameBufferTexture().apply { setFilter(GLES20.GL_LINEAR) } }

    var watermarkReady: Boolean = false
    var renderScheduled: Boolean = false
    /**
     * -1 means no bitmap has been sized yet, so isOutdated reports true until the first schedule.
     */
    var lastWidth: Float = -1f
    var lastHeight: Float = -1f
    var sourceSize: ImageSize? = null
    var needsRebuild: Boolean = false
    /** A watermark bitmap made off the render thread, uploaded by the next render. */
    private var pendingBitmap: Bitmap? = null

    /**
     * Forces the next doOperation to make the bitmap again even if the crop size has not changed
     * enough.
     */
    fun markForRebuild() {
        needsRebuild = true
        flagAsDirty()
    }

    /**
     * Clearing sourceSize makes the task read the aspect ratio from the image again, and
     * watermarkReady false keeps renders incomplete until a new bitmap exists.
     */
    fun resetState() {
        sourceSize = null
        watermarkReady = false
        markForRebuild()
    }

    fun invalidate() {
        flagAsDirty()
    }

    /**
     * With lastWidth 1000, a bounds width of 1100 differs by 100, below 128, so it is not
     * outdated; 1200 differs by 200 and is.
     */
    fun isOutdated(bounds: PooledRect): Boolean {
        return lastWidth == -1f || lastHeight == -1f ||
                abs(bounds.width() - lastWidth) >= minSizeChange ||
                abs(bounds.height() - lastHeight) >= minSizeChange
    }

    private inner class WatermarkRenderer
        : ThreadUtils.Task("WatermarkRenderer" + System.identityHashCode(this@RoxWatermarkOperation)) {

        override fun run() {
            val image = watermarkSettingsHandler.image ?: return

            // The first run caches the image size, so later runs keep that aspect ratio until
            // resetState.
            val aspectRatio: Float = this@RoxWatermarkOperation.sourceSize?.aspectRatio
                ?: image.size.also { this@RoxWatermarkOperation.sourceSize = it }.aspectRatio

            // The longer side is size times the shorter crop side: size 0.2 on 1000x800 gives
            // w=160, and aspect 2 gives h=80, while aspect 0.5 gives w=80, h=160.
            var w = watermarkSettingsHandler.size * min(lastWidth, lastHeight)
            var h: Float = w
            if (aspectRatio > 1) {
                h = w / aspectRatio
            } else {
                w = aspectRatio * w
            }
            val bitmap = image.getBitmap(ColorUtils.toPixelSize(w), ColorUtils.toPixelSize(h), true)
            if (bitmap != null) {
                // Only the GL thread may upload; other threads hand the bitmap over under the same
                // lock doOperation reads with.
                if (Thread.currentThread() is GlThread) {
                    watermarkTexture.uploadBitmap(bitmap)
                } else {
                    synchronized(this@RoxWatermarkOperation) { pendingBitmap = bitmap }
                }
                watermarkReady = true
                flagAsDirty()
            }
            // Clearing this lets doOperation schedule the next rebuild.
            renderScheduled = false
        }
    }

    private val renderTask: ThreadUtils.Task = WatermarkRenderer()

    /**
     * Inset and scale both scale with the shorter side, so on 1000x800 with inset 0.05 a TOP_LEFT
     * watermark is anchored at left+40, top+40.
     */
    fun calculateWatermarkRectInternal(bounds: PooledRect): PooledRect {
        val size = min(bounds.width(), bounds.height())
        val inset = watermarkSettingsHandler.inset * size
        val scale = watermarkSettingsHandler.size.toDouble() * size

        // Before the task has cached the image size, the uploaded texture size stands in for it.
        val imageWidth = sourceSize?.width?.toDouble() ?: watermarkTexture.width.toDouble()
        val imageHeight = sourceSize?.height?.toDouble() ?: watermarkTexture.height.toDouble()

        val watermarkRect = PooledRect.generateCenteredRect(imageWidth, imageHeight, scale, scale)

        val cropHandle: CropHandle?
        val x: Float
        val y: Float
        val alignment = watermarkSettingsHandler.alignment

        // CENTER passes no handle and the crop center; each corner passes its matching handle and
        // a point moved inward by inset on both axes.
        when (alignment) {
            WatermarkSettings.Alignment.CENTER -> {
                cropHandle = null
                x = bounds.centerX()
                y = bounds.centerY()
            }
            WatermarkSettings.Alignment.TOP_LEFT -> {
                cropHandle = CropHandle.TOP_LEFT
                x = bounds.left + inset
                y = bounds.top + inset
            }
            WatermarkSettings.Alignment.TOP_RIGHT -> {
                cropHandle = CropHandle.TOP_RIGHT
                x = bounds.right - inset
                y = bounds.top + inset
            }
            WatermarkSettings.Alignment.BOTTOM_LEFT -> {
                cropHandle = CropHandle.BOTTOM_LEFT
                x = bounds.left + inset
                y = bounds.bottom - inset
            }
            WatermarkSettings.Alignment.BOTTOM_RIGHT -> {
                cropHandle = CropHandle.BOTTOM_RIGHT
                x = bounds.right - inset
                y = bounds.bottom - inset
            }
        }

        watermarkRect.setPosition(cropHandle, x, y)
        return watermarkRect
    }

    override fun doOperation(requested: ImageInfo): GlTexture {
        val pooledResources = ObjectPool2.obtain()

        val createScope = RenderRequestScope.obtain(requested)
        var glTexture: GlTexture = requestSourceAsTexture(createScope)
        // The scope is only needed to fetch the source, so it is released at once.
        createScope.release()

        val drawableImage = watermarkSettingsHandler.image
        if (drawableImage != null) {
            val cropArea = transformSettingsHandler.getCropRect(requested.cropRect)
            // Pooled objects are recycled together before returning.
            pooledResources.add(cropArea)

            val width = cropArea.width()
            val height = cropArea.height()

            // renderScheduled stops a second start while one is running. The sizes are stored
            // first because the task reads lastWidth and lastHeight.
            if (!renderScheduled && (needsRebuild || isOutdated(cropArea))) {
                renderScheduled = true
                needsRebuild = false
                lastWidth = width
                lastHeight = height
                // A non-empty request runs the task synchronously, so its bitmap can be drawn in
                // this same call.
                if (requested.isEmpty) {
                    renderTask.start()
                } else {
                    renderTask.run()
                }
            }

            if (!watermarkReady) {
                // Without a bitmap the result is marked incomplete and the source is returned
                // unchanged.
                flagAsIncomplete()
            } else {
                val drawArea = requested.filter
                val targetWatermarkRect = pooledResources.add(calculateWatermarkRectInternal(cropArea))
                // Taking and clearing under the lock uploads each pending bitmap once.
                synchronized(this) { pendingBitmap.also { pendingBitmap = null } }?.let { watermarkTexture.uploadBitmap(it) }

                val intersects = RectF.intersects(
                    drawArea, targetWatermarkRect
                )
                // A watermark outside the requested area is skipped and the source texture passes
                // through.
                if (intersects) {
                    watermarkRect.setShape(targetWatermarkRect, null, drawArea)

                    // The watermark is drawn over a copy of the source.
                    frameBufferTexture.drawTexture(glTexture, glTexture.width, glTexture.height)
                    val frameBuffer = frameBufferTexture
                    try {
                        frameBuffer.bind(false, 0)
                        watermarkRect.enable(shapeDrawProgram)
                        shapeDrawProgram.setUniformImage(watermarkTexture)
                        watermarkRect.draw()
                        watermarkRect.disable()

                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // Unbinding in finally keeps the frame buffer from staying bound if
                        // drawing throws.
                        frameBuffer.unbind()
                    }
                    glTexture = frameBufferTexture
                }
            }
        }
        pooledResources.recycle()
        return glTexture
    }

    override fun glSetup(): Boolean {
        // A fresh GL setup drops all cached state. The -1 sizes make the next doOperation rebuild
        // the bitmap.
        watermarkReady = false
        renderScheduled = false
        lastWidth = -1f
        lastHeight = -1f
        sourceSize = null
        return true
    }

    companion object {
        /**
         * Smallest change, in crop-rect units, of either side that triggers a rebuild.
         */
        var minSizeChange: Long = 128
    }

    override val estimatedMemoryConsumptionFactor: Float
        get() = 1.5f
}
