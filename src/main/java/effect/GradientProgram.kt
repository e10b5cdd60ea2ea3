package effect

import android.opengl.GLES20
import gl.GlProgram

/**
 * Lays a gradient from the left colour to the right colour over the image, by each colour's
 * alpha; the intensity (-1 to 1) moves the middle of the gradient to the left or right.
 */
class GradientProgram : GlProgram(DEFAULT_VERTEX_SHADER, """
    precision mediump float;
    uniform sampler2D u_image;
    uniform vec4 u_colorLeft;
    uniform vec4 u_colorRight;
    uniform float u_intensity;
    varying vec2 v_texCoord;

    void main() {
        vec4 color = texture2D(u_image, v_texCoord);
        vec4 gradient = mix(u_colorLeft, u_colorRight, clamp(v_texCoord.x + u_intensity * 0.5, 0.0, 1.0));
        gl_FragColor = vec4(mix(color.rgb, gradient.rgb * color.a, gradient.a), color.a);
    }
""") {

    fun setUniformIntensity(intensity: Float) = GLES20.glUniform1f(uniform("u_intensity"), intensity)

    fun setUniformColorLeft(r: Float, g: Float, b: Float, a: Float) = GLES20.glUniform4f(uniform("u_colorLeft"), r, g, b, a)

    fun setUniformColorRight(r: Float, g: Float, b: Float, a: Float) = GLES20.glUniform4f(uniform("u_colorRight"), r, g, b, a)
}
