package ly.img.android.opengl.canvas

import android.graphics.RectF
import android.opengl.GLES20
import canvas.GlRect
import geometry.TransformMatrix
import gl.GlProgram
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * The rectangle a layer draws with: a [GlRect] (the layer's rect in the viewport, the whole texture
 * over it) plus where each corner lies inside a region of the image, 0..1 ("a_backgroundTexCoord"),
 * so a program can tell inside from outside the region.
 */
class GlLayerRect {

    private val rect = GlRect()
    private val regionCoordinates = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
    private var program: GlProgram? = null

    /** Places [rect] (with [matrix] applied, if any) inside [container], which fills the viewport. */
    fun setShape(rect: RectF, matrix: TransformMatrix?, container: RectF) = this.rect.setShape(rect, matrix, container)

    /** Sets where the corners of [rect] (with [matrix] applied, if any) lie inside [region], 0..1. */
    fun setTexturePosition(rect: RectF, matrix: TransformMatrix?, region: RectF) {
        val points = floatArrayOf(rect.left, rect.bottom, rect.right, rect.bottom, rect.left, rect.top, rect.right, rect.top)
        matrix?.mapPoints(points)
        for (i in 0 until 4) {
            points[i * 2] = (points[i * 2] - region.left) / region.width()
            points[i * 2 + 1] = (points[i * 2 + 1] - region.top) / region.height()
        }
        regionCoordinates.put(points).position(0)
    }

    /** Makes [program] current; its uniforms can be set before [bind]. */
    fun useProgram(program: GlProgram) {
        this.program = program
        program.useProgram()
    }

    /** Hands the rect's coordinates to the attributes of the current program. */
    fun bind() {
        val program = program ?: return
        rect.enable(program)
        val location = program.attribute(REGION_ATTRIBUTE)
        if (location >= 0) {
            GLES20.glEnableVertexAttribArray(location)
            GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, regionCoordinates)
        }
    }

    fun enable(program: GlProgram) {
        useProgram(program)
        bind()
    }

    fun draw() = rect.draw()

    /** Makes [program] current with the rect bound and draws. */
    fun draw(program: GlProgram) {
        enable(program)
        draw()
    }

    fun unbind() {
        val location = program?.attribute(REGION_ATTRIBUTE) ?: -1
        if (location >= 0) GLES20.glDisableVertexAttribArray(location)
        rect.disable()
    }

    fun disable() {
        unbind()
        program = null
    }

    private companion object {
        const val REGION_ATTRIBUTE = "a_backgroundTexCoord"
    }
}
