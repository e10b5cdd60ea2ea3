package canvas

import android.graphics.RectF
import android.opengl.GLES20
import geometry.TransformMatrix
import gl.GlProgram
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * A rectangle mesh: four positions in clip space and the texture coordinates that go with them,
 * drawn as a triangle strip by the program it is enabled with.
 */
class GlRect @JvmOverloads constructor(shape: FloatArray = GlProgram.DEFAULT_SHAPE) {

    private val positions: FloatBuffer = floatBuffer(8).apply { put(shape, 0, 8).position(0) }
    private val textureCoordinates: FloatBuffer = floatBuffer(8).apply { put(FULL_TEXTURE, 0, 8).position(0) }
    private var program: GlProgram? = null

    /** Places [rect] (with [matrix] applied, if any) inside [container], which fills the viewport. */
    fun setShape(rect: RectF, matrix: TransformMatrix?, container: RectF) {
        val points = floatArrayOf(rect.left, rect.bottom, rect.right, rect.bottom, rect.left, rect.top, rect.right, rect.top)
        matrix?.mapPoints(points)
        for (i in 0 until 4) {
            points[i * 2] = (points[i * 2] - container.left) / container.width() * 2f - 1f
            points[i * 2 + 1] = 1f - (points[i * 2 + 1] - container.top) / container.height() * 2f
        }
        positions.put(points).position(0)
    }

    /** Sets the four corners as clip-space [positions] and their [textureCoordinates], as x, y pairs in strip order. */
    fun setShape(positions: FloatArray, textureCoordinates: FloatArray) {
        this.positions.put(positions, 0, 8).position(0)
        this.textureCoordinates.put(textureCoordinates, 0, 8).position(0)
    }

    /** Sets the corners from [vertices] of x, y, u, v each, in strip order. */
    fun setVertexData(vertices: FloatArray) =
        setShape(FloatArray(8) { vertices[it / 2 * 4 + it % 2] }, FloatArray(8) { vertices[it / 2 * 4 + 2 + it % 2] })

    /** Samples only [region] of a texture of [width] x [height], or all of it when null. */
    fun setTextureRegion(region: RectF?, width: Float, height: Float) {
        val coordinates = if (region == null) FULL_TEXTURE else floatArrayOf(
            region.left / width, region.top / height, region.right / width, region.top / height,
            region.left / width, region.bottom / height, region.right / width, region.bottom / height
        )
        textureCoordinates.put(coordinates).position(0)
    }

    fun enable(program: GlProgram) {
        this.program = program
        program.useProgram()
        bind(program.attribute("a_position"), positions)
        bind(program.attribute("a_texCoord"), textureCoordinates)
    }

    private fun bind(location: Int, buffer: FloatBuffer) {
        if (location < 0) return
        GLES20.glEnableVertexAttribArray(location)
        GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, buffer)
    }

    fun draw() {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    }

    fun disable() {
        program?.let {
            GLES20.glDisableVertexAttribArray(it.attribute("a_position"))
            GLES20.glDisableVertexAttribArray(it.attribute("a_texCoord"))
        }
        program = null
    }

    private companion object {
        val FULL_TEXTURE = floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)

        fun floatBuffer(size: Int): FloatBuffer =
            ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
    }
}
