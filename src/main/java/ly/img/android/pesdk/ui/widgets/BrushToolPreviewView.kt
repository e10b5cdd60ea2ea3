package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

/**
 * Shows the brush tip while its size or hardness is changed: a dot [size] pixels wide that is solid
 * up to [hardness] of its radius and fades out beyond.
 */
class BrushToolPreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var size = 0f
    private var hardness = 1f

    fun setSize(size: Float) {
        this.size = size
    }

    fun setHardness(hardness: Float) {
        this.hardness = hardness
    }

    override fun onDraw(canvas: Canvas) {
        val radius = size / 2f
        if (radius <= 0f) return
        val solid = hardness.coerceIn(0f, 0.999f)
        paint.shader = RadialGradient(width / 2f, height / 2f, radius, intArrayOf(Color.WHITE, Color.WHITE, Color.TRANSPARENT),
            floatArrayOf(0f, solid, 1f), Shader.TileMode.CLAMP)
        canvas.drawCircle(width / 2f, height / 2f, radius, paint)
    }
}
