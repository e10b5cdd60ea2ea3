package ly.img.android.pesdk.backend.programs

import android.graphics.ColorMatrix
import android.opengl.GLES20
import gl.GlProgram

/** Draws the frame texture (`u_image`) through a colour matrix, which sets its opacity. */
class GlProgramFrameOpacity : GlProgram(DEFAULT_VERTEX_SHADER, """
    precision mediump float;
    uniform sampler2D u_image;
    uniform mat4 u_colorMatrix;
    uniform vec4 u_colorOffset;
    varying vec2 v_texCoord;
    void main() {
        gl_FragColor = u_colorMatrix * texture2D(u_image, v_texCoord) + u_colorOffset;
    }
""") {

    fun setColorMatrix(matrix: ColorMatrix) {
        // ColorMatrix is 4 rows of 5 (rgba factors, then an offset in 0..255); GL takes columns.
        val m = matrix.array
        val columns = FloatArray(16) { m[(it % 4) * 5 + it / 4] }
        GLES20.glUniformMatrix4fv(uniform("u_colorMatrix"), 1, false, columns, 0)
        GLES20.glUniform4f(uniform("u_colorOffset"), m[4] / 255f, m[9] / 255f, m[14] / 255f, m[19] / 255f)
    }
}
