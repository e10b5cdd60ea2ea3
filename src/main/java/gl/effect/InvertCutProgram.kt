package gl.effect

import android.opengl.GLES20
import gl.GlProgram
import gl.GlProgram.Companion.DEFAULT_VERTEX_SHADER

/**
 * Fills its shape with one colour: the background that an inverted text design is cut out of.
 */
class InvertCutProgram : GlProgram(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER) {

    fun setBackgroundColor(red: Float, green: Float, blue: Float, alpha: Float) {
        GLES20.glUniform4f(uniform("u_color"), red * alpha, green * alpha, blue * alpha, alpha)
    }

    private companion object {
        const val FRAGMENT_SHADER = """
            precision mediump float;
            uniform vec4 u_color;
            void main() {
                gl_FragColor = u_color;
            }
        """
    }
}
