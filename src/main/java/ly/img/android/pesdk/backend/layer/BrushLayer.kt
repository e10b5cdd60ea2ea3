package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLES20
import app.events.StateHandler
import app.image.ImageInfo
import brush.BrushParams
import brush.PaintChunk
import ly.img.android.pesdk.backend.layer.base.DrawLayer
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.utils.TouchTracker
import opengl.BitmapTexture
import programs.GlDrawer
import kotlin.math.min

/**
 * The brush tool's layer: a one-finger touch paints a stroke, in image coordinates, with the
 * brush of [settings]; the finished stroke goes into the settings' painting. The layer draws the
 * painting and the stroke in progress over the image.
 */
class BrushLayer(stateHandler: StateHandler, private val settings: BrushSettings) : DrawLayer(stateHandler) {

    private val texture by SetupInit { BitmapTexture.LINEAR() }
    private val drawer by SetupInit { GlDrawer() }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    /** The stroke being painted: its brush and its points so far, or null between strokes. */
    @Volatile
    private var strokeBrush: BrushParams? = null
    private var strokePoints = FloatArray(0)

    override fun glSetup() = true

    override fun isRelativeToCrop() = false

    override fun setImageRect(imageRect: Rect) {
        render()
    }

    override fun onMotionEvent(event: TouchTracker) {
        if (!isEnabled) return
        if (event.isTouchDown) {
            synchronized(this) {
                strokeBrush = settings.brushParams
                strokePoints = FloatArray(0)
            }
        }
        if (strokeBrush == null) return
        val point = event.previous.getPoint(0)
        val screenToImage = imageToScreenUITransformation.createInverted()
        screenToImage.mapPoints(point)
        screenToImage.recycle()
        synchronized(this) {
            strokePoints = strokePoints + point
        }
        if (event.isActionUp) {
            finishStroke()
        }
        render()
    }

    /** Hands the stroke in progress to the painting. */
    private fun finishStroke() {
        val chunk = synchronized(this) {
            val brush = strokeBrush ?: return
            strokeBrush = null
            PaintChunk(brush, strokePoints)
        }
        val chunks = settings.painting.paintChunks
        chunks.begin()
        try {
            chunks.add(chunk)
        } finally {
            chunks.end()
        }
    }

    /** Another gesture took over the touch: the stroke in progress is dropped. */
    fun onLayerEventCanceled() {
        synchronized(this) { strokeBrush = null }
        render()
    }

    fun onSourceInfoChanged() {
        render()
    }

    override fun shouldDrawLayer() = strokeBrush != null || settings.isValid()

    override fun onDrawLayer(requested: ImageInfo) {
        val width = requested.width
        val height = requested.height
        if (width <= 0 || height <= 0) return
        val region = requested.filter
        val source = showState.getSourceRect(RectF())
        // The brush size is relative to the shorter side of the image.
        val sizeBase = min(source.width(), source.height())

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.scale(width / region.width(), height / region.height())
        canvas.translate(-region.left, -region.top)
        settings.painting.paintChunks.snapshot().forEach { drawStroke(canvas, it.brush, it.points, sizeBase) }
        synchronized(this) {
            strokeBrush?.let { drawStroke(canvas, it, strokePoints, sizeBase) }
        }

        texture.uploadBitmap(bitmap)
        bitmap.recycle()
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        drawer.setUniformImage(texture)
        drawer.blit()
        GLES20.glDisable(GLES20.GL_BLEND)
    }

    /** Draws one stroke: a round line [BrushParams.size] wide whose edge softens as the hardness drops. */
    private fun drawStroke(canvas: Canvas, brush: BrushParams, points: FloatArray, sizeBase: Float) {
        if (points.size < 2) return
        val width = (brush.size * sizeBase).toFloat()
        val blur = (1 - brush.hardness).toFloat() * width / 2
        paint.strokeWidth = width
        paint.color = brush.color
        paint.maskFilter = if (blur > 0) BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL) else null
        val path = Path()
        path.moveTo(points[0], points[1])
        // A single point still draws a dot of the brush's size.
        if (points.size == 2) path.lineTo(points[0], points[1])
        for (i in 2 until points.size step 2) path.lineTo(points[i], points[i + 1])
        canvas.drawPath(path, paint)
    }
}
