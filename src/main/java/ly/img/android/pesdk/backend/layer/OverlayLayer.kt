/*
 * Blends an overlay image over the rendered photo as a GL render layer, using the blend mode and
 * intensity from OverlaySettings. onDraw fits the overlay's size over the crop rect with
 * computeFittedRect and loads a bitmap into overlayTexture through loadOverlayBitmap. It then
 * draws the overlay, clipped by a scissor to the crop area. For the preview the bitmap loads once,
 * until glSetup clears overlayLoaded; a non-empty request loads it again for that region every
 * time. The layer draws no UI and ignores touches and image rect changes.
 */
package ly.img.android.pesdk.backend.layer

import app.events.StateHandler
import app.image.ImageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import ly.img.android.opengl.canvas.GlClearScissor
import canvas.GlRect
import geometry.PooledRect
import ly.img.android.opengl.programs.GlProgramLayerDraw
import opengl.BitmapTexture
import opengl.GlTexture
import pooling.PoolScope
import assets.OverlayAsset
import ly.img.android.pesdk.backend.layer.base.GlRenderLayer
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.utils.TouchTracker
import ly.img.android.pesdk.utils.BitmapUtils

open class OverlayLayer(stateHandler: StateHandler, private val settings: OverlaySettings) : GlRenderLayer(stateHandler) {
    /**
     * glSetup sets this to false so that a fresh GL setup uploads the texture again; it becomes
     * true once a bitmap is uploaded.
     */
    private var overlayLoaded = false
    private val transformSettings by lazy {
        this.stateHandler.getStateModel(TransformSettings::class.java)
    }

    private val scissorProperty = SetupInit { GlClearScissor() }
    private val layerRectProperty = SetupInit { GlRect() }
    private val overlayTextureProperty = SetupInit { BitmapTexture.LINEAR() }
    private val programLayerDrawProperty = SetupInit { GlProgramLayerDraw() }
    private val scissor by scissorProperty
    private val layerRect by layerRectProperty
    private val overlayTexture by overlayTextureProperty
    private val programLayerDraw by programLayerDrawProperty

    init {
        willDrawUi = false
    }

    override fun doRespondOnClick(event: TouchTracker): Boolean {
        return false
    }

    override fun glSetup(): Boolean {
        super.glSetup()
        overlayLoaded = false
        return true
    }

    override fun isRelativeToCrop(): Boolean {
        return false
    }

    override fun shouldDraw(): Boolean {
        return OverlayAsset.NONE != settings.overlayAsset
    }

    override fun onDraw(requested: ImageInfo, texture: GlTexture?) {
        // Pooled objects registered here are recycled at the end
        val it = PoolScope.obtain()
        val overlayAsset = settings.overlayAsset
        if (OverlayAsset.NONE != overlayAsset) {
            // Every pooled rect goes into the scope, so the single recycle at the end frees them
            // on every path.
            val rect = transformSettings.getCropRect(requested.cropRect)
            it.add(rect)

            val overlaySize = overlayAsset.overlaySource!!.size
            var bitmapRect = computeFittedRect(rect, overlaySize.width, overlaySize.height)
            it.add(bitmapRect)

            val textureRect = requested.filter

            // Non-empty requests load the region each time and draw straight into the filter rect;
            // the fitted rect is already in the scope, so replacing the variable still recycles
            // it.
            if (!requested.isEmpty) {
                loadOverlayBitmap(requested, bitmapRect)
                bitmapRect = textureRect
            } else if (!overlayLoaded) {
                loadOverlayBitmap(requested, bitmapRect)
            }

            // The scissor limits drawing to the crop rect, so any part of the fitted overlay that
            // runs past it is cut off.
            scissor.set(rect, textureRect)
            scissor.enable()

            layerRect.setShape(bitmapRect, null, textureRect)

            layerRect.enable(programLayerDraw)
            programLayerDraw.setUniformImage(overlayTexture)
            programLayerDraw.setBlendMode(settings.blendMode)
            programLayerDraw.setIntensity(settings.intensity)
            // The layer's input texture is passed as the background that the program blends the
            // overlay with.
            programLayerDraw.setUniformBackground(texture)
            layerRect.draw()
            layerRect.disable()

            scissor.disable()
            scissor.disable()
        }
        it.recycle()
    }

    override fun setImageRect(rect: Rect) {

    }

    override fun onDrawUI(canvas: Canvas) {

    }

    private fun loadOverlayBitmap(requested: ImageInfo, pooledRect: PooledRect) {
        val overlayAsset = settings.overlayAsset
        if (OverlayAsset.NONE != overlayAsset) {
            val overlayBundle = overlayAsset.overlaySource!!
            // An empty request asks for a whole bitmap near the requested pixel size; other
            // requests ask only for the part of the fitted rect inside the filter region.
            val bitmap: Bitmap = if (requested.isEmpty) {
                // Both branches fall back to a placeholder bitmap when getBitmap returns null.
                overlayBundle.getBitmap(requested.width, requested.height, false) ?: BitmapUtils.placeholderBitmap
            } else {
                overlayBundle.getBitmap(pooledRect, requested.filter) ?: BitmapUtils.placeholderBitmap
            }
            overlayTexture.uploadBitmap(bitmap)
            overlayLoaded = true

            render()
        }
    }

    override fun onMotionEvent(event: TouchTracker) {

    }

    companion object {
        /**
         * The returned rect comes from PooledRect.obtain(); the caller recycles it.
         */
        fun computeFittedRect(contextRect: PooledRect, width: Int, height: Int): PooledRect {
            // The result keeps the overlay's aspect ratio, starts at contextRect's top-left corner
            // and covers contextRect fully; it matches the width when the overlay is relatively
            // narrower, and the height otherwise.
            val dstRect = PooledRect.obtain()
            // width / height is float division. For example, 1920 × 1080 gives about 1.78. When the first
            // branch is taken with contextRect.width() = 960, scale = 2 and the right edge is O()
            // + 960.
            val scale: Float = if (width.toFloat() / height < contextRect.width().toFloat() / contextRect.height()) {
                width.toFloat() / contextRect.width()
            } else {
                height.toFloat() / contextRect.height()
            }
            // In the 1920 × 1080 example with a 960 × 400 context, the bottom lands at top + 540,
            // which is 140 past the context bottom; the scissor in onDraw hides that part.
            dstRect.top = contextRect.top
            dstRect.left = contextRect.left
            dstRect.right = contextRect.left + width / scale
            dstRect.bottom = contextRect.top + height / scale
            return dstRect
        }
    }
}
