/*
 * Draws a solid color whose strength depends on distance from the texture center, quantised to 256
 * levels with per-pixel noise to spread the rounding. No input image is sampled. u_color and
 * u_hardness come from setters that cache their uniform locations until resetUniformLocations
 * clears them.
 */
package gl.effect;

import android.opengl.GLES20;

import gl.GlProgram;

public abstract class VignetteProgram extends GlProgram {
    public VignetteProgram() {
        // dist is 0 up to u_hardness and 1 from half a texture width or height out, because the
        // center distance is doubled. With hardness 0.5, a fragment 0.375 from the center gets
        // dist 0.5 and half the color, alpha included. nrand returns a value in [0, 1), so it adds
        // less than one 255th before floor.
        super("" +
                        "attribute vec4 a_position;\n" +
                        "attribute vec4 a_texCoord;\n" +
                        "\n" +
                        "varying highp vec2 v_texCoord;\n" +
                        "\n" +
                        "void main() {\n" +
                        "    gl_Position = a_position;\n" +
                        "    v_texCoord = a_texCoord.xy;\n" +
                        "}",
                "" +
                        "precision highp float;\n" +
                        "\n" +
                        "uniform vec4 u_color;\n" +
                        "uniform float u_hardness;\n" +
                        "varying highp vec2 v_texCoord;\n" +
                        "\n" +
                        "\n" +
                        "const float gray_steps = 255.0;\n" +
                        "float nrand(vec2 n) {\n" +
                        "    return fract(sin(dot(n.xy, vec2(12.9898, 78.233))) * 43758.5453);\n" +
                        "}\n" +
                        "\n" +
                        "void main() {\n" +
                        "    float dist = smoothstep(u_hardness, 1.0, distance(v_texCoord, vec2(0.5, 0.5)) * 2.0);\n" +
                        "    vec4 color = u_color + vec4(nrand(v_texCoord) / gray_steps);\n" +
                        "    gl_FragColor = clamp(floor(color * (1.0 - dist) * gray_steps) / gray_steps, 0.0, 1.0);\n" +
                        "}");
    }

    public int colorLocation = -1;
    public void setColor(float r, float g, float b, float a) {
        if (colorLocation == -1) {
            colorLocation = uniform("u_color");
        }
        GLES20.glUniform4f(colorLocation, r, g, b, a);
    }

    public int hardnessLocation = -1;
    /**
     * Fragments whose doubled center distance is below this value get the full color, so larger
     * values shrink the falloff band.
     */
    public void setHardness(float hardness) {
        if (hardnessLocation == -1) {
            hardnessLocation = uniform("u_hardness");
        }
        GLES20.glUniform1f(hardnessLocation, hardness);
    }

    @Override
    public void resetUniformLocations() {
        hardnessLocation = -1;
        colorLocation = -1;
    }
}
