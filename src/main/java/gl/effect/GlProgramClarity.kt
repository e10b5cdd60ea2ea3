package gl.effect

import android.graphics.ColorMatrix
import android.opengl.GLES20
import gl.GlProgram

/**
 * Local contrast: the difference between a pixel and the average of a wide ring of neighbours is
 * added back by the clarity (negative clarity softens), then the colour matrix is applied.
 * Input and output are premultiplied.
 */
class GlProgramClarity : GlProgram(DEFAULT_VERTEX_SHADER, """
    precision mediump float;
    uniform sampler2D u_image;
    uniform vec2 u_texelSize;
    uniform float u_clarity;
    uniform mat4 u_colorMatrix;
    uniform vec4 u_colorOffset;
    varying vec2 v_texCoord;

    const float EPSILON = 0.000001;

    vec3 straight(vec4 color) {
        return color.rgb / max(color.a, EPSILON);
    }

    void main() {
        vec4 color = texture2D(u_image, v_texCoord);
        vec3 rgb = straight(color);
        vec3 blur = vec3(0.0);
        for (float x = -2.0; x <= 2.0; x++) {
            for (float y = -2.0; y <= 2.0; y++) {
                blur += straight(texture2D(u_image, v_texCoord + vec2(x, y) * 4.0 * u_texelSize));
            }
        }
        blur /= 25.0;
        rgb += (rgb - blur) * u_clarity;
        rgb = (u_colorMatrix * vec4(rgb, 1.0)).rgb + u_colorOffset.rgb;
        gl_FragColor = vec4(clamp(rgb, 0.0, 1.0) * color.a, color.a);
    }
""") {

    /** The size of one texel in texture coordinates. */
    fun setTexelSize(width: Float, height: Float) = GLES20.glUniform2f(uniform("u_texelSize"), width, height)

    fun setClarity(value: Float) = GLES20.glUniform1f(uniform("u_clarity"), value)

    fun setColorMatrix(matrix: ColorMatrix) = GlProgramAdjust.setColorMatrix(this, matrix)
}
