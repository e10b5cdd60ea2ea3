/*
 * Draws a picture frame asset over the image as a GL layer, and lets the user pan, pinch and
 * rotate the crop while the layer is enabled. createFrame paints the frame into a bitmap and
 * uploads it to frameTexture. updateFrame starts that work on the FrameLoad task for a real frame,
 * or uploads a placeholder when the frame is none. onDrawLayer draws the texture at the frame
 * opacity, and paints the frame again for the requested region when it gets a non-empty ImageInfo.
 * Touch handling writes the crop rect and rotation into TransformSettings, and onDrawUI masks
 * everything outside the image rect.
 */
package ly.img.android.pesdk.backend.layer

import app.events.StateHandler
import app.image.ImageInfo
import assets.FrameAsset
import geometry.PooledRect
import opengl.GlTexture
import pooling.PoolScope
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import canvas.GlRect
import opengl.BitmapTexture
import ly.img.android.pesdk.backend.layer.base.DrawLayer
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.programs.GlProgramFrameOpacity
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TouchTracker
import ly.img.android.pesdk.utils.BitmapUtils
import kotlin.math.roundToInt

open class FrameLayer(stateHandler: StateHandler, private val settings: FrameSettings) : DrawLayer(stateHandler) {
    private val transformSettings by lazy {
        this.stateHandler.getStateModel(TransformSettings::class.java)
    }
    private val rectBuffer = RectF()
    /**
     * The load task sets this just before it paints the frame, and updateFrame sets it when the
     * frame is none.
     */
    private var frameSource: FrameAsset = settings.frameConfig
    /**
     * Holds a copy of the crop rect taken at touch down, and every move rebuilds the crop from it.
     */
    private val tempRect = PooledRect.permanent()
    private val paint = Paint()

    private val frameRectProperty = SetupInit { GlRect() }
    private val frameTextureProperty = SetupInit { BitmapTexture.LINEAR() }
    private val frameDrawProgramProperty = SetupInit { GlProgramFrameOpacity() }
    private val frameRect by frameRectProperty
    private val frameTexture by frameTextureProperty
    private val frameDrawProgram by frameDrawProgramProperty

    private var isTouching = false
    private var touchStartX: Float = 0F
    private var touchStartY: Float = 0F
    private var startRotation: Float = 0F

    /**
     * run is synchronized on this task object, not on the layer, so it does not exclude
     * updateFrame; createFrame still locks the layer while it paints.
     */
    private val frameLoadThread = object : ThreadUtils.Task("FrameLoad") {
        @Synchronized
        override fun run() {
            val frame = settings.frameConfig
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
     * Any two layers of the same runtime class compare equal, and hashCode matches by class, so a
     * set or map keeps at most one layer of each class.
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
    internal fun createFrame(frame: FrameAsset, region: ImageInfo? = null) {
        // Pooled objects registered here are recycled at the end
        val it = PoolScope.obtain()
        if (!frame.isNone()) {
            // With no region the frame fits the on-screen image rect; with a region it uses the
            // crop rect from TransformSettings.
            val frameDestination = if (region == null) PooledRect.obtain(showState.imageRect) else transformSettings.obtainCropRect()
            it.add(frameDestination)

            // The source falls back to the destination, so when there is no region both are the
            // same rect.
            val sourceRect: RectF = region?.filter ?: frameDestination

            // Each side is capped at half of GlTexture.maxTextureSize. For example, a 5000 px wide source with
            // maxTextureSize = 4096 gives a 2048 px wide bitmap.
            val bitmap = Bitmap.createBitmap(
                    sourceRect.width().roundToInt().coerceAtMost(GlTexture.maxTextureSize / 2),
                    sourceRect.height().roundToInt().coerceAtMost(GlTexture.maxTextureSize / 2),
                    Bitmap.Config.ARGB_8888
            )

            val canvas = Canvas(bitmap)
            // The scale shrinks drawing to fit the capped bitmap and never enlarges it: a 5000 px
            // source in a 2048 px bitmap draws at 0.4096, while an 800 px source stays at 1.
            canvas.scale(
                    (bitmap.width / sourceRect.width()).coerceAtMost(1F),
                    (bitmap.height / sourceRect.height()).coerceAtMost(1F)
            )
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

            // frame.draw gets its own pooled copy, which the nested scope frees when the outer
            // scope recycles.
            val rect = PooledRect.obtain(frameDestination as RectF)
            val rectRecycler = PoolScope.obtain()
            rectRecycler.add(rect)
            it.add(rectRecycler)
            frame.draw(canvas, rect, sourceRect, settings.frameScale)

            frameTexture.uploadBitmap(bitmap)
        }
        // Runs on both branches, so a none frame leaves the texture as it was.
        it.recycle()
    }

    override fun onActivated() {
        super.onActivated()
        showState.invalidateUi()
    }

    override fun onDeactivated() {
        super.onDeactivated()
        showState.invalidateUi()
    }

    override fun onDrawLayer(requested: ImageInfo) {
        // A local copy, so a load task that changes the field cannot swap the asset partway
        // through the draw.
        val frameSource = this.frameSource
        if (!frameSource.isNone()) {
            val destRect: PooledRect
            // An empty request reuses the texture already uploaded; any other request paints the
            // frame again for its filter region on this thread, replacing the texture.
            if (requested.isEmpty) {
                destRect = transformSettings.getCropRect(requested.cropRect)
            } else {
                createFrame(frameSource, requested)
                destRect = PooledRect.obtain(requested.filter as RectF)
            }
            val textureRect = requested.filter

            frameRect.setShape(destRect, null, textureRect)

            frameRect.enable(frameDrawProgram)
            frameDrawProgram.setUniformImage(frameTexture)
            frameDrawProgram.setColorMatrix(ly.img.android.pesdk.utils.ColorMatrixUtils.opacityMatrix(settings.frameOpacity))
            frameRect.draw()

            frameRect.disable()
            // Both branches give a pooled rect, so it is recycled here once the draw is done.
            destRect.recycle()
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
        val drawRect = PooledRect.obtain(showState.imageRect)
        val l = 0F
        val t = 0F
        val r = w
        val b = h
        // The four rects cover the bands above, left of, right of and below the image rect; the
        // side bands span only its height, so no area is painted twice.
        canvas.drawRect(l, t, r, drawRect.top, paint)
        canvas.drawRect(l, drawRect.top, drawRect.left, drawRect.bottom, paint)
        canvas.drawRect(drawRect.right, drawRect.top, r, drawRect.bottom, paint)
        canvas.drawRect(l, drawRect.bottom, r, b, paint)
        drawRect.recycle()
    }

    override fun onMotionEvent(event: TouchTracker) {
        super.onMotionEvent(event)
        if (!isEnabled) {
            return
        }

        val cropRect = transformSettings.obtainCropRect()
        when {
            // Release is checked first; a touch-down event is only ever treated as a start, never
            // as a move.
            event.isActionUp -> {
                isTouching = false
                showState.resetZoom(false)
            }
            event.isTouchDown -> {
                // The crop centre, rotation and rect at touch down are the baseline that every
                // later move is measured from.
                touchStartX = cropRect.centerX()
                touchStartY = cropRect.centerY()
                startRotation = transformSettings.rotation
                tempRect.set(cropRect)
                isTouching = true
            }
            isTouching -> {
                val diff = event.computeDiff()
                // Starting from the saved rect each time keeps moves from adding up, because the
                // diff is measured from touch down and not from the previous event.
                cropRect.set(tempRect)
                // Dividing by the pinch scale shrinks the crop as the fingers spread: a scale of 2
                // halves its width and height, so the image shows larger.
                cropRect.scaleCentered(1 / diff.scale)
                // The centre moves against the finger: a drag of 50 to the right moves the crop
                // centre 50 to the left, so the image follows the finger.
                cropRect.setCenter(touchStartX - diff.xDiff, touchStartY - diff.yDiff)

                transformSettings.setCropRect(cropRect)
                transformSettings.rotation = startRotation + diff.angleDiff

                diff.recycle()
                showState.invalidateUi()
            }
        }
        // Recycled on every branch, including when no branch matches.
        cropRect.recycle()
    }

    override fun setImageRect(rect: Rect) {
        rectBuffer.set(rect)
        // Before setup the GL texture does not exist yet, so glSetup starts the first load.
        if (isSetupDone) {
            updateFrame()
        }

        render()
    }

    companion object {
        // Colors drawn outside the crop area, while touching and while idle
        var activeOverlayColor = 0xCC000000.toInt()
        /**
         * The 0xCC alpha lets the image show through the mask during a gesture, while 0xFF hides
         * it fully when idle.
         */
        var inactiveOverlayColor = 0xFF000000.toInt()
    }

    @Synchronized
    internal fun updateFrame() {
        // For a real frame, painting and upload leave the calling thread; for none, the field and
        // texture are reset at once so the preview drops the old frame.
        val frame = settings.frameConfig
        if (!frame.isNone()) {
            // When q() is false, loading runs on frameLoadThread. Otherwise the texture is reset
            // to the placeholder bitmap on the calling thread.
            frameLoadThread.start()
        } else {
            frameSource = frame
            frameTexture.uploadBitmap(BitmapUtils.placeholderBitmap)
            render()
        }
    }
}
