package ly.img.android.pesdk.backend.layer

import Od.k_2
import Sd.d_2
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.pesdk.backend.layer.base.h_2
import ly.img.android.pesdk.backend.layer.base.i_2
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.programs.GlProgramFrameOpacity
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TouchTracker
import ly.img.android.pesdk.utils.BitmapUtils
import kotlin.math.roundToInt

/**
 * Draws the frame image from settings over the image, masks everything outside showState.H0() in
 * the UI, and lets touch gestures reposition the rect in transformSettings.
 */
open class FrameLayer(stateHandler: k_2, private val settings: FrameSettings) : h_2(stateHandler) {
    private val transformSettings by lazy {
        this.stateHandler.m(TransformSettings::class.java)
    }
    private val rectBuffer = RectF()
    private var frameSource: Kd.f_2 = settings.E0()
    private val tempRect = Jd.b_2.q0()
    private val paint = Paint()

    private val frameRectProperty = i_2.a_2 { GlRect() }
    private val frameTextureProperty = i_2.a_2 { GlImageTexture.LINEAR() }
    private val frameDrawProgramProperty = i_2.a_2 { GlProgramFrameOpacity() }
    private val frameRect by frameRectProperty
    private val frameTexture by frameTextureProperty
    private val frameDrawProgram by frameDrawProgramProperty

    private var isTouching = false
    private var touchStartX: Float = 0F
    private var touchStartY: Float = 0F
    private var startRotation: Float = 0F

    /**
     * Re-reads settings.E0() so the newest frame is loaded. frameSource is assigned before
     * createFrame so onDrawLayer never draws a stale source against the new texture.
     */
    private val frameLoadThread = object : ThreadUtils.Task("FrameLoad") {
        @Synchronized
        override fun run() {
            val frame = settings.E0()
            frameSource = frame
            createFrame(frame)
            render()
        }
    }

    override fun glSetup(): Boolean {
        updateFrame()
        return true
    }

    /**
     * Equality depends on the class alone, so two instances of the same class are equal whatever
     * their settings. hashCode matches this.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && javaClass == other.javaClass
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }

    override fun isRelativeToCrop(): Boolean {
        return true
    }

    @Synchronized
    internal fun createFrame(frame: Kd.f_2, region: d_2? = null) {
        // Pooled objects registered here are recycled at the end
        val it = Jd.f_2.d.a() as Jd.f_2
        if (!frame.q()) {
            val frameDestination = if (region == null) showState.H0() else transformSettings.i1()
            it.r().n(frameDestination)
            it.u(frameDestination)

            val sourceRect: RectF = region?.s() ?: frameDestination

            // Each side is capped at half of ld.i_2.j.c(). For example, a 5000 px wide source with
            // c() = 4096 gives a 2048 px wide bitmap.
            val bitmap = Bitmap.createBitmap(
                    sourceRect.width().roundToInt().coerceAtMost(ld.i_2.j.c() / 2),
                    sourceRect.height().roundToInt().coerceAtMost(ld.i_2.j.c() / 2),
                    Bitmap.Config.ARGB_8888
            )

            val canvas = Canvas(bitmap)
            // Shrinks the drawing to fit the capped bitmap, for example 2048 / 5000 ≈ 0.41. When
            // no cap applied, the scale stays 1.
            canvas.scale(
                    (bitmap.width / sourceRect.width()).coerceAtMost(1F),
                    (bitmap.height / sourceRect.height()).coerceAtMost(1F)
            )
            // Clears to transparent so pixels the frame does not cover stay see-through.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

            val rect = frameDestination.m0()
            // This second pooled rect is registered with it, so it.a() recycles it as well.
            val rectRecycler = Jd.f_2.d.a() as Jd.f_2
            rectRecycler.v(rect)
            it.r().n(rectRecycler)
            it.u(rectRecycler)
            Hd.h_2.b(frame, canvas, rect, sourceRect, settings.H0())

            frameTexture.M(bitmap)
        }
        // Runs on both branches, recycling everything registered above.
        it.a()
    }

    override fun onActivated() {
        super.onActivated()
        showState.T(true)
    }

    override fun onDeactivated() {
        super.onDeactivated()
        showState.T(true)
    }

    override fun onDrawLayer(requested: d_2) {
        // A local copy, because frameLoadThread may swap frameSource while this draw runs.
        val frameSource = this.frameSource
        if (!frameSource.q()) {
            val destRect: Jd.b_2
            // When p() is true, the texture built by frameLoadThread is reused. Otherwise a
            // texture for exactly this region is built synchronously.
            if (requested.p()) {
                destRect = transformSettings.j1(requested.h())
            } else {
                createFrame(frameSource, requested)
                destRect = Jd.b_2.e0(requested.s())
            }
            val textureRect = requested.s()

            frameDrawProgram.A(frameTexture.y())

            frameRect.s(destRect, textureRect = textureRect)

            frameRect.i(frameDrawProgram)
            frameDrawProgram.G(frameTexture)
            frameDrawProgram.H(ly.img.android.pesdk.utils.ColorMatrixUtils.opacityMatrix(settings.G0()))
            frameRect.n()

            frameRect.f()
            // destRect comes from a pool in both branches and is returned here.
            destRect.a()
        }
    }

    override fun onDrawUI(canvas: Canvas) {
        super.onDrawUI(canvas)
        if (!isEnabled) {
            return
        }

        paint.color = if (isTouching) activeOverlayColor else inactiveOverlayColor
        paint.style = Paint.Style.FILL
        val w = canvas.width.toFloat()
        val h = canvas.height.toFloat()
        val drawRect = showState.H0()
        val l = 0F
        val t = 0F
        val r = w
        val b = h
        // Four strips (top, left, right, bottom) cover the canvas except drawRect.
        canvas.drawRect(l, t, r, drawRect.Q(), paint)
        canvas.drawRect(l, drawRect.Q(), drawRect.O(), drawRect.I(), paint)
        canvas.drawRect(drawRect.P(), drawRect.Q(), r, drawRect.I(), paint)
        canvas.drawRect(l, drawRect.I(), r, b, paint)
        drawRect.a()
    }

    override fun onMotionEvent(event: TouchTracker) {
        super.onMotionEvent(event)
        if (!isEnabled) {
            return
        }

        val cropRect = transformSettings.i1()
        when {
            event.K() -> {
                isTouching = false
                showState.R(cropRect, false)
            }
            event.H() -> {
                // Snapshots the centre, rotation and rect. Later moves are applied to this
                // snapshot rather than accumulated.
                touchStartX = cropRect.centerX()
                touchStartY = cropRect.centerY()
                startRotation = transformSettings.d1()
                tempRect.D0(cropRect)
                isTouching = true
            }
            isTouching -> {
                val diff = event.P()
                cropRect.D0(tempRect)
                // The factor is inverted: diff.g = 2 gives w0(0.5).
                cropRect.w0(1 / diff.g)
                cropRect.G0(touchStartX - diff.e, touchStartY - diff.f)

                transformSettings.v1(cropRect)
                transformSettings.G1(startRotation + diff.d)

                diff.a()
                showState.T(false)
            }
        }
        // Recycled on every branch, including when no case matches.
        cropRect.a()
    }

    override fun setImageRect(rect: Rect) {
        rectBuffer.set(rect)
        // Before setup the update is skipped, and glSetup calls updateFrame itself.
        if (isSetupDone) {
            updateFrame()
        }

        render()
    }

    companion object {
        // Colors drawn outside the crop area, while touching and while idle
        var activeOverlayColor = 0xCC000000.toInt()
        var inactiveOverlayColor = 0xFF000000.toInt()
    }

    @Synchronized
    internal fun updateFrame() {
        val frame = settings.E0()
        if (!frame.q()) {
            // When q() is false, loading runs on frameLoadThread. Otherwise the texture is reset
            // to the placeholder bitmap on the calling thread.
            frameLoadThread.c()
        } else {
            frameSource = frame
            frameTexture.M(BitmapUtils.placeholderBitmap)
            render()
        }
    }
}
