package shader

import android.graphics.ColorMatrix
import android.opengl.GLES20
import gl.GlProgram
import opengl.GlTexture

/**
 * Draws a sticker texture through its colour matrix; with mask mode 1 the mask's red channel
 * becomes the alpha (background removal). Parts of the sticker outside the texture rect (the
 * visible image, given by its centre and size in 0..1 of the viewport) take the outside colour.
 */
class StickerProgram : GlProgram(VERTEX_SHADER, FRAGMENT_SHADER) {

    fun setUseAlpha(useAlpha: Boolean) {
        useProgram()
        GLES20.glUniform1i(uniform("u_useAlpha"), if (useAlpha) 1 else 0)
    }

    fun setTexture(texture: GlTexture) = setUniformImage(texture)

    fun setMaskTexture(texture: GlTexture) {
        texture.bindTexture(uniform("u_mask"), 1)
    }

    fun setMaskMode(mode: Int) {
        GLES20.glUniform1i(uniform("u_maskMode"), mode)
    }

    /** Takes the 4x5 matrix of [matrix]; its offsets are in 0..255 as on a Canvas. */
    fun setColorMatrix(matrix: ColorMatrix) {
        val m = matrix.array
        val columns = FloatArray(16) { m[(it % 4) * 5 + it / 4] }
        GLES20.glUniformMatrix4fv(uniform("u_colorMatrix"), 1, false, columns, 0)
        GLES20.glUniform4f(uniform("u_colorOffset"), m[4] / 255f, m[9] / 255f, m[14] / 255f, m[19] / 255f)
    }

    fun setOutsideColor(rgba: FloatArray) {
        GLES20.glUniform4f(uniform("u_outsideColor"), rgba[0], rgba[1], rgba[2], rgba[3])
    }

    fun setTextureRect(centerX: Float, centerY: Float, width: Float, height: Float) {
        GLES20.glUniform4f(uniform("u_textureRect"), centerX, centerY, width, height)
    }

    private companion object {
        const val VERTEX_SHADER = """
            attribute vec4 a_position;
            attribute vec2 a_texCoord;
            varying vec2 v_texCoord;
            varying vec2 v_viewCoord;
            void main() {
                gl_Position = a_position;
                v_texCoord = a_texCoord;
                v_viewCoord = vec2(a_position.x * 0.5 + 0.5, 0.5 - a_position.y * 0.5);
            }
        """

        const val FRAGMENT_SHADER = """
            precision mediump float;
            uniform sampler2D u_image;
            uniform sampler2D u_mask;
            uniform int u_maskMode;
            uniform int u_useAlpha;
            uniform mat4 u_colorMatrix;
            uniform vec4 u_colorOffset;
            uniform vec4 u_outsideColor;
            uniform vec4 u_textureRect;
            varying vec2 v_texCoord;
            varying vec2 v_viewCoord;
            void main() {
                vec4 color = texture2D(u_image, v_texCoord);
                if (u_useAlpha == 0) color.a = 1.0;
                if (u_maskMode == 1) color.a *= texture2D(u_mask, v_texCoord).r;
                color = clamp(u_colorMatrix * color + u_colorOffset, 0.0, 1.0);
                vec2 d = abs(v_viewCoord - u_textureRect.xy) * 2.0;
                if (d.x > u_textureRect.z || d.y > u_textureRect.w) color.rgb = u_outsideColor.rgb;
                gl_FragColor = vec4(color.rgb * color.a, color.a);
            }
        """
    }
}
