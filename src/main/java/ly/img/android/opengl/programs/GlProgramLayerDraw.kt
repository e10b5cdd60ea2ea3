/*
 * Blends a layer over the image below it in one shader pass. The vertex shader maps each
 * clip-space position to the background coordinate under it, so both textures are read at the same
 * viewport spot. The fragment shader picks a formula by an integer mode, mixes it in by layer
 * alpha times intensity and keeps the background's alpha. The setters write uniforms of the
 * current GL program, so they follow useProgram.
 */
package ly.img.android.opengl.programs

import android.opengl.GLES20
import blending.BlendMode
import gl.GlProgram
import opengl.GlTexture

/**
 * Blends a layer image (`u_image`) over the image below it (`u_background`, filling the viewport)
 * with a [BlendMode], mixed in by the intensity.
 */
class GlProgramLayerDraw : GlProgram(VERTEX_SHADER, FRAGMENT_SHADER) {

    /**
     * Uses texture unit 1, since setUniformImage binds the layer on unit 0; a null texture binds
     * nothing.
     */
    fun setUniformBackground(texture: GlTexture?) {
        texture?.bindTexture(uniform("u_background"), 1)
    }

    /**
     * Mode values other than 1 to 8, including ordinal 0, give the plain layer colour.
     */
    fun setBlendMode(mode: BlendMode) {
        GLES20.glUniform1i(uniform("u_blendMode"), mode.ordinal)
    }

    /**
     * Scales the layer's alpha in the final mix: alpha 0.5 at intensity 0.5 moves the colour a
     * quarter of the way from the background to the blend result.
     */
    fun setIntensity(intensity: Float) {
        GLES20.glUniform1f(uniform("u_intensity"), intensity)
    }

    private companion object {
        /**
         * A position of -1 gives background coordinate 0, and a position of 1 gives 1.
         */
        const val VERTEX_SHADER = """
            attribute vec4 a_position;
            attribute vec2 a_texCoord;
            varying vec2 v_texCoord;
            varying vec2 v_backgroundCoord;
            void main() {
                gl_Position = a_position;
                v_texCoord = a_texCoord;
                v_backgroundCoord = a_position.xy * 0.5 + 0.5;
            }
        """

        // The blend modes in the order of BlendMode's constants.
        const val FRAGMENT_SHADER = """
            precision mediump float;
            uniform sampler2D u_image;
            uniform sampler2D u_background;
            uniform int u_blendMode;
            uniform float u_intensity;
            varying vec2 v_texCoord;
            varying vec2 v_backgroundCoord;

            vec3 overlay(vec3 b, vec3 s) {
                return mix(2.0 * b * s, 1.0 - 2.0 * (1.0 - b) * (1.0 - s), step(0.5, b));
            }

            void main() {
                vec4 base = texture2D(u_background, v_backgroundCoord);
                vec4 layer = texture2D(u_image, v_texCoord);
                vec3 b = base.rgb;
                vec3 s = layer.rgb;
                vec3 result = s;
                if (u_blendMode == 1) result = b * s;
                else if (u_blendMode == 2) result = overlay(b, s);
                else if (u_blendMode == 3) result = 1.0 - (1.0 - b) * (1.0 - s);
                else if (u_blendMode == 4) result = max(b, s);
                else if (u_blendMode == 5) result = mix(2.0 * b * s + b * b * (1.0 - 2.0 * s),
                        sqrt(b) * (2.0 * s - 1.0) + 2.0 * b * (1.0 - s), step(0.5, s));
                else if (u_blendMode == 6) result = overlay(s, b);
                else if (u_blendMode == 7) result = min(b, s);
                else if (u_blendMode == 8) result = 1.0 - min(vec3(1.0), (1.0 - b) / max(s, vec3(0.0001)));
                gl_FragColor = vec4(mix(b, result, layer.a * u_intensity), base.a);
            }
        """
    }
}
