/*
 * Uploads the colour-adjustment shader's uniforms: each setter looks up its location through
 * uniform() and sets one float, and setColorMatrix turns an Android ColorMatrix into the shader's
 * mat4 and offset vector. The setters call glUniform at once, so the program must be current
 * (useProgram()) before they run and before blit() draws.
 */
package gl.effect

import android.graphics.ColorMatrix
import android.opengl.GLES20
import gl.GlProgram

/**
 * The colour adjustments in one pass: a colour matrix (brightness, saturation, contrast, shadows),
 * then exposure, gamma, highlights, whites and blacks, temperature and tint, fade and a vignette.
 * Input and output are premultiplied.
 */
class GlProgramAdjust : GlProgram(DEFAULT_VERTEX_SHADER, """
    precision mediump float;
    uniform sampler2D u_image;
    uniform mat4 u_colorMatrix;
    uniform vec4 u_colorOffset;
    uniform float u_exposure;
    uniform float u_gamma;
    uniform float u_highlights;
    uniform float u_whites;
    uniform float u_blacks;
    uniform float u_temperature;
    uniform float u_tint;
    uniform float u_fade;
    uniform float u_vignette;
    varying vec2 v_texCoord;

    const float EPSILON = 0.000001;

    void main() {
        vec4 color = texture2D(u_image, v_texCoord);
        vec3 rgb = color.rgb / max(color.a, EPSILON);
        rgb = (u_colorMatrix * vec4(rgb, 1.0)).rgb + u_colorOffset.rgb;
        rgb *= pow(2.0, u_exposure);
        rgb = pow(max(rgb, 0.0), vec3(1.0 / u_gamma));
        float luminance = dot(rgb, vec3(0.299, 0.587, 0.114));
        rgb += u_highlights * 0.5 * smoothstep(0.5, 1.0, luminance);
        rgb = mix(vec3(u_blacks * 0.25), vec3(1.0 + u_whites * 0.25), rgb);
        rgb += vec3(u_temperature, u_tint, -u_temperature) * 0.1;
        rgb = mix(rgb, vec3(0.5), u_fade * 0.3);
        rgb *= 1.0 - u_vignette * smoothstep(0.3, 0.8, distance(v_texCoord, vec2(0.5)));
        gl_FragColor = vec4(clamp(rgb, 0.0, 1.0) * color.a, color.a);
    }
""") {

    fun setExposure(value: Float) = GLES20.glUniform1f(uniform("u_exposure"), value)
    /**
     * The shader raises colours to 1 / value, so a value of 2 lifts 0.25 to 0.5.
     */
    fun setGamma(value: Float) = GLES20.glUniform1f(uniform("u_gamma"), value)
    fun setHighlights(value: Float) = GLES20.glUniform1f(uniform("u_highlights"), value)
    fun setWhites(value: Float) = GLES20.glUniform1f(uniform("u_whites"), value)
    fun setBlacks(value: Float) = GLES20.glUniform1f(uniform("u_blacks"), value)
    fun setTemperature(value: Float) = GLES20.glUniform1f(uniform("u_temperature"), value)
    fun setTint(value: Float) = GLES20.glUniform1f(uniform("u_tint"), value)
    fun setFade(value: Float) = GLES20.glUniform1f(uniform("u_fade"), value)
    fun setVignette(value: Float) = GLES20.glUniform1f(uniform("u_vignette"), value)

    /** Sets the 4x5 [matrix] as a GL matrix and offset (offsets from 0..255 to 0..1). */
    fun setColorMatrix(matrix: ColorMatrix) = setColorMatrix(this, matrix)

    companion object {
        internal fun setColorMatrix(program: GlProgram, matrix: ColorMatrix) {
            val m = matrix.array
            // ColorMatrix.array is 20 floats, row-major, each row four coefficients then an
            // offset; GL reads 16 floats column-major, so entry it takes row it % 4 and column it
            // / 4, e.g. it = 1 takes m[5], the green row's red coefficient.
            val columns = FloatArray(16) { m[(it % 4) * 5 + it / 4] }
            GLES20.glUniformMatrix4fv(program.uniform("u_colorMatrix"), 1, false, columns, 0)
            // Offsets sit at indices 4, 9, 14 and 19 on a 0..255 scale; dividing by 255 matches
            // the shader's 0..1 colours, so 51 becomes 0.2.
            GLES20.glUniform4f(program.uniform("u_colorOffset"), m[4] / 255f, m[9] / 255f, m[14] / 255f, m[19] / 255f)
        }
    }
}
