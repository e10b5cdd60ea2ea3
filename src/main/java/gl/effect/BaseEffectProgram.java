/*
 * Darkens the sampled image by a factor that depends on each fragment's distance from the center,
 * scaled so the center is 0 and each corner is 1, and keeps alpha unchanged. The three setters
 * look up their uniform location on every call instead of caching it.
 */
package gl.effect;

import android.opengl.GLES20;

import gl.GlProgram;

/**
 * The vignette: darkens the image towards its corners, from half the distance to a corner on,
 * with an edge that [radius] pixels soften further.
 */
public final class BaseEffectProgram extends GlProgram {
    /**
     * soft widens the falloff past the corner. A 1000 x 500 image with radius 50 gives soft 0.1,
     * so a corner (distance 1) uses smoothstep(0.5, 1.1, 1.0) ≈ 0.93 and keeps about 7% of its
     * brightness.
     */
    public BaseEffectProgram() {
        super(DEFAULT_VERTEX_SHADER, ""
                + "precision mediump float;\n"
                + "uniform sampler2D u_image;\n"
                + "uniform float u_radius;\n"
                + "uniform float u_width;\n"
                + "uniform float u_height;\n"
                + "varying vec2 v_texCoord;\n"
                + "void main() {\n"
                + "    vec4 color = texture2D(u_image, v_texCoord);\n"
                + "    vec2 size = vec2(u_width, u_height);\n"
                + "    float distanceToCenter = length((v_texCoord - 0.5) * size) / length(size * 0.5);\n"
                + "    float soft = u_radius / min(u_width, u_height);\n"
                + "    gl_FragColor = vec4(color.rgb * (1.0 - smoothstep(0.5, 1.0 + soft, distanceToCenter)), color.a);\n"
                + "}\n");
    }

    public void setUniformRadius(float radius) {
        GLES20.glUniform1f(uniform("u_radius"), radius);
    }

    public void setUniformWidth(float width) {
        GLES20.glUniform1f(uniform("u_width"), width);
    }

    public void setUniformHeight(float height) {
        GLES20.glUniform1f(uniform("u_height"), height);
    }
}
