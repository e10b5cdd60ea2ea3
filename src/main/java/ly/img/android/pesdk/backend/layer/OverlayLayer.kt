package ly.img.android.pesdk.backend.layer

import Od.k_2
import Sd.d_2
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.opengl.programs.GlProgramLayerDraw
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.pesdk.backend.layer.base.g_2
import ly.img.android.pesdk.backend.layer.base.i_2
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.utils.TouchTracker
import ly.img.android.pesdk.utils.BitmapUtils

/**
 * Draws the overlay asset from settings, clipped by a scissor. It draws no UI and ignores touch
 * and clicks.
 */
open class OverlayLayer(stateHandler: k_2, private val settings: OverlaySettings) : g_2(stateHandler) {
    private var overlayLoaded = false
    private val transformSettings by lazy {
        this.stateHandler.m(TransformSettings::class.java)
    }

    private val scissorProperty = i_2.a_2 { GlClearScissor() }
    private val layerRectProperty = i_2.a_2 { GlLayerRect() }
    private val overlayTextureProperty = i_2.a_2 { GlImageTexture.LINEAR() }
    private val programLayerDrawProperty = i_2.a_2 { GlProgramLayerDraw() }
    private val scissor by scissorProperty
    private val layerRect by layerRectProperty
    private val overlayTexture by overlayTextureProperty
    private val programLayerDraw by programLayerDrawProperty

    init {
        isWillDrawUi = false
    }

    override fun doRespondOnClick(event: TouchTracker): Boolean {
        return false
    }

    override fun glSetup(): Boolean {
        super.glSetup()
        // Forces loadOverlayBitmap on the next l() call where requested.p() is true.
        overlayLoaded = false
        return true
    }

    override fun isRelativeToCrop(): Boolean {
        return false
    }

    override fun k(): Boolean {
        return Kd.i_2.e != settings.G0()
    }

    override fun l(requested: d_2, texture: ld.i_2) {
        // Pooled objects registered here are recycled at the end
        val it = Jd.f_2.d.a() as Jd.f_2
        val overlayAsset = settings.G0()
        if (Kd.i_2.e != overlayAsset) {
            val rect = transformSettings.j1(requested.h())
            it.r().n(rect)
            it.u(rect)

            val overlaySize = overlayAsset.e().size
            var bitmapRect = computeFittedRect(rect, overlaySize.a, overlaySize.b)
            it.r().n(bitmapRect)
            it.u(bitmapRect)

            val textureRect = requested.s()

            // When p() is false, the bitmap is loaded for each call's region and drawn over
            // textureRect. When p() is true it is loaded once until glSetup resets overlayLoaded.
            if (!requested.p()) {
                loadOverlayBitmap(requested, bitmapRect)
                bitmapRect = textureRect
            } else if (!overlayLoaded) {
                loadOverlayBitmap(requested, bitmapRect)
            }

            scissor.l(rect, textureRect)
            scissor.j()

            layerRect.q(bitmapRect, textureRect = textureRect)
            layerRect.o(bitmapRect, textureRect = textureRect)

            layerRect.i(programLayerDraw)
            programLayerDraw.H(overlayTexture)
            programLayerDraw.E(settings.F0())
            programLayerDraw.I(settings.E0())
            programLayerDraw.F(texture)
            layerRect.m()
            layerRect.f()

            scissor.i()
            scissor.i()
        }
        // Returns rect and bitmapRect, which were both registered with it.
        it.a()
    }

    override fun setImageRect(rect: Rect) {

    }

    override fun onDrawUI(canvas: Canvas) {

    }

    private fun loadOverlayBitmap(requested: d_2, pooledRect: Jd.b_2) {
        val overlayAsset = settings.G0()
        if (Kd.i_2.e != overlayAsset) {
            val overlayBundle = overlayAsset.e()
            val bitmap: Bitmap = if (requested.p()) {
                // Both branches fall back to a placeholder bitmap when getBitmap returns null.
                overlayBundle.getBitmap(requested.width, requested.height, false) ?: BitmapUtils.getPlaceholder()
            } else {
                overlayBundle.getBitmap(pooledRect, requested.s()) ?: BitmapUtils.placeholderBitmap
            }
            overlayTexture.K(bitmap)
            overlayLoaded = true

            render()
        }
    }

    override fun onMotionEvent(event: TouchTracker) {

    }

    companion object {
        /**
         * The returned rect comes from Jd.b_2.h0(); the caller recycles it.
         */
        fun computeFittedRect(contextRect: Jd.b_2, width: Int, height: Int): Jd.b_2 {
            val dstRect = Jd.b_2.h0()
            // width / height is integer division. For example, 1920 × 1080 gives 1. When the first
            // branch is taken with contextRect.width() = 960, scale = 2 and the right edge is O()
            // + 960.
            val scale: Float = if (width / height < contextRect.H()) {
                width.toFloat() / contextRect.width()
            } else {
                height.toFloat() / contextRect.height()
            }
            dstRect.T0(contextRect.Q())
            dstRect.M0(contextRect.O())
            dstRect.R0(contextRect.O() + width / scale)
            dstRect.F0(contextRect.Q() + height / scale)
            return dstRect
        }
    }
}
