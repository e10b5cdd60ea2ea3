/*
 * Sharpens or softens an image with a five-tap kernel over each pixel and its four direct
 * neighbors, then blends the result with the original by the magnitude of u_sharpness. The sign of
 * u_sharpness picks the kernel and u_pixelDimension sets the neighbor step. The three setters
 * cache their uniform locations until resetUniformLocations clears them, which onRebound does
 * after the superclass handling.
 */
package gl.effect;

import android.opengl.GLES20;

import gl.GlProgram;
import opengl.GlTexture;

public class SharpenProgram extends GlProgram {
    public SharpenProgram() {
        // Positive sharpness uses 5 times the center minus the four neighbors; zero or negative
        // uses 0.2 times each of the five taps, which is their average. Both kernels sum to 1, so
        // a flat area of 0.5 stays 0.5. Both colors are unpremultiplied with alpha floored at
        // EPSILON, blended by abs(u_sharpness) (so -0.5 lands halfway to the average), clamped,
        // and premultiplied again.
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
                        "precision mediump float;\n" +
                        "\n" +
                        "varying vec2 v_texCoord;\n" +
                        "uniform sampler2D u_image;\n" +
                        "\n" +
                        "uniform vec2 u_pixelDimension;\n" +
                        "uniform float u_sharpness;\n" +
                        "\n" +
                        "const float EPSILON = 0.000001;\n" +
                        "\n" +
                        "\n" +
                        "void main() {\n" +
                        "\n" +
                        "    vec4 color = clamp(texture2D(u_image, v_texCoord), 0.0, 1.0);\n" +
                        "\n" +
                        "    float factor        = mix(0.2, -1.0, float(u_sharpness > 0.0));\n" +
                        "    vec4 sharpenedColor = mix(0.2,  5.0, float(u_sharpness > 0.0)) * color;\n" +
                        "\n" +
                        "    sharpenedColor += factor * clamp(texture2D(u_image, v_texCoord + u_pixelDimension * vec2(-1.0,  0.0)), 0.0, 1.0);\n" +
                        "    sharpenedColor += factor * clamp(texture2D(u_image, v_texCoord + u_pixelDimension * vec2( 0.0, -1.0)), 0.0, 1.0);\n" +
                        "    sharpenedColor += factor * clamp(texture2D(u_image, v_texCoord + u_pixelDimension * vec2( 0.0,  1.0)), 0.0, 1.0);\n" +
                        "    sharpenedColor += factor * clamp(texture2D(u_image, v_texCoord + u_pixelDimension * vec2( 1.0,  0.0)), 0.0, 1.0);\n" +
                        "\n" +
                        "    color.rgb /= max(color.a, EPSILON); // unpremultiply\n" +
                        "    sharpenedColor.rgb /= max(sharpenedColor.a, EPSILON); // unpremultiply\n" +
                        "\n" +
                        "    sharpenedColor = clamp(sharpenedColor, 0.0, 1.0);\n" +
                        "\n" +
                        "    color = clamp(mix(color, sharpenedColor, abs(u_sharpness)), 0.0, 1.0);\n" +
                        "\n" +
                        "    color.rgb *= color.a; // Do premultiplie alpha\n" +
                        "\n" +
                        "    gl_FragColor = color;\n" +
                        "\n" +
                        "}");
    }

    public int imageLocation = -1;

    public void setInputTexture(GlTexture texure) {
        if (imageLocation == -1) {
            imageLocation = uniform("u_image");
        }
        texure.bindTexture(imageLocation, 0);
    }

    public int pixelDimensionLocation = -1;
    /**
     * Sets one texel step in texture coordinates, for example (0.001, 0.0005) for a 1000 x 2000
     * texture; larger values sample farther neighbors.
     */
    public void setPixelDimension(float dimensionX, float dimensionY) {
        if (pixelDimensionLocation == -1) {
            pixelDimensionLocation = uniform("u_pixelDimension");
        }
        GLES20.glUniform2f(pixelDimensionLocation, dimensionX, dimensionY);
    }

    public int sharpnessLocation = -1;
    /**
     * Values beyond -1 or 1 push the blend past the kernel result, and the clamp then bounds the
     * outcome to [0, 1].
     */
    public void setSharpness(float sharpness) {
        if (sharpnessLocation == -1) {
            sharpnessLocation = uniform("u_sharpness");
        }
        GLES20.glUniform1f(sharpnessLocation, sharpness);
    }

    @Override
    public void onRebound() {
        super.onRebound();
        resetUniformLocations();
    }

    public void resetUniformLocations() {
        imageLocation = -1;
        sharpnessLocation = -1;
        pixelDimensionLocation = -1;
    }
}
