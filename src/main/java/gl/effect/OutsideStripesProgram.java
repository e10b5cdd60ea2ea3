/*
 * Renders an image through a 4x4 color matrix and an offset, and in the area outside the unit
 * background square draws diagonal stripes in a line color instead of the image. The vertex stage
 * passes both coordinate sets through unchanged: a_texCoord samples u_image, and
 * a_backgroundTexCoord decides inside or outside and positions the stripes. Each setter caches its
 * uniform location on first use in a field starting at -1, and resetUniformLocations clears them
 * all.
 */
package gl.effect;

import android.opengl.GLES20;

import opengl.GlTexture;
import gl.GlProgram;

public abstract class OutsideStripesProgram extends GlProgram {
    /**
     * For the stripe test, the background coordinate is mapped into u_outsideRangeRect, then 50 *
     * (x * aspect + y) is taken modulo 2, and a stripe shows below 1.5, so three quarters of each
     * period is stripe. A combined coordinate of 0.01 gives 0.5 (stripe) and 0.035 gives 1.75
     * (gap); each period spans 0.04 of the combined coordinate.
     */
    public OutsideStripesProgram() {
        // #INPUT_TYPE is a marker replaced before compiling. Each fragment is unpremultiplied, run
        // through the matrix and offset, clamped, and premultiplied again. Outside the square the
        // result becomes the line color scaled by the image alpha where a stripe falls, or
        // transparent black between stripes.
        super("" +
                        "attribute vec4 a_position;\n" +
                        "attribute vec4 a_texCoord;\n" +
                        "attribute vec4 a_backgroundTexCoord;\n" +
                        "    \n" +
                        "varying vec2 v_texCoord;\n" +
                        "varying vec2 v_backgroundTexCoord;\n" +
                        "    \n" +
                        "void main() {\n" +
                        "    gl_Position = a_position;\n" +
                        "    v_texCoord = a_texCoord.xy;\n" +
                        "    v_backgroundTexCoord = a_backgroundTexCoord.xy;\n" +
                        "}",
                "" +
                        "precision mediump float;\n" +
                        "\n" +
                        "uniform mediump #INPUT_TYPE u_image;\n" +
                        "uniform mat4 u_colorMatrix;\n" +
                        "uniform vec4 u_colorOffset;\n" +
                        "\n" +
                        "uniform vec4 u_outsideLineColor;\n" +
                        "uniform vec4 u_outsideRangeRect; //(left, top, width, height)\n" +
                        "uniform float u_outsideLineAspect;\n" +
                        "\n" +
                        "varying vec2 v_texCoord;\n" +
                        "varying vec2 v_backgroundTexCoord;\n" +
                        "\n" +
                        "const float lineCount   = 50.0;\n" +
                        "const float lineWeight  = 1.5;\n" +
                        "const vec3  grayWeights = vec3(0.0125, 0.025, 0.00625);\n" +
                        "\n" +
                        "void main() {\n" +
                        "    vec4 color = texture2D(u_image, v_texCoord);\n" +
                        "\n" +
                        "    color.rgb /= color.a; // Undo premultiply alpha\n" +
                        "\n" +
                        "    // Apply Color Matrix\n" +
                        "    color = clamp(color * u_colorMatrix + u_colorOffset, 0.0, 1.0);\n" +
                        "\n" +
                        "    color.rgb *= color.a; // Do premultiply alpha\n" +
                        "\n" +
                        "    // Calculate outside stripes\n" +
                        "    vec2 fullStageCoords = (v_backgroundTexCoord.xy * u_outsideRangeRect.zw) + u_outsideRangeRect.xy;\n" +
                        "    bool vis = lineWeight > mod(lineCount * (fullStageCoords.x * u_outsideLineAspect + fullStageCoords.y), 2.0);\n" +
                        "\n" +
                        "    // Check if outside\n" +
                        "    gl_FragColor = mix(\n" +
                        "        color,\n" +
                        "        mix(\n" +
                        "          vec4(0.,0.,0., 0.),\n" +
                        "          clamp(u_outsideLineColor * color.a, 0.0, 1.0),\n" +
                        "          float(vis)\n" +
                        "        ),\n" +
                        "        float(\n" +
                        "            v_backgroundTexCoord.x < 0.0 || // Left\n" +
                        "            v_backgroundTexCoord.y < 0.0 || // Top\n" +
                        "            v_backgroundTexCoord.x > 1.0 || // Right\n" +
                        "            v_backgroundTexCoord.y > 1.0    // Bottom\n" +
                        "        )\n" +
                        "    );\n" +
                        "\n" +
                        "}");
    }

    public int outsideLineAspectLocation = -1;

    /**
     * Takes sixteen floats in column-major order, not transposed. Because the shader computes
     * color * matrix, output channel i is the dot product of the input color with floats 4i to
     * 4i+3, so the identity matrix leaves the color unchanged.
     */
    public void setColorMatrix(float[] colorMatrix) {
        if (colorMatrixLocation == -1) colorMatrixLocation = uniform("u_colorMatrix");
        GLES20.glUniformMatrix4fv(colorMatrixLocation, 1, false, colorMatrix, 0);

    }

    public int colorMatrixLocation = -1;

    public int imageLocation = -1;

    /**
     * The offset is added after the matrix and before clamping, while the color is still in
     * straight alpha.
     */
    public void setColorOffset(float r, float g, float b, float a) {
        if (colorOffsetLocation == -1) {
            colorOffsetLocation = uniform("u_colorOffset");
        }
        GLES20.glUniform4f(colorOffsetLocation, r, g, b, a);
    }

    public int colorOffsetLocation = -1;

    public void setInputTexture(GlTexture texure) {
        if (imageLocation == -1) {
            imageLocation = uniform("u_image");
        }
        texure.bindTexture(imageLocation, 0);
    }

    /**
     * Sets how much x counts against y in the stripe phase. Stripes follow y = c - aspect * x, so
     * larger values make them steeper.
     */
    public void setOutsideLineAspect(float outsideLineAspect) {
        if (outsideLineAspectLocation == -1) {
            outsideLineAspectLocation = uniform("u_outsideLineAspect");
        }
        GLES20.glUniform1f(outsideLineAspectLocation, outsideLineAspect);
    }

    public int outsideLineColorLocation = -1;
    /**
     * Reads four floats. The shader multiplies all four by the image alpha and clamps them before
     * use.
     */
    public void setOutsideLineColor(float[] color) {
        if (outsideLineColorLocation == -1) {
            outsideLineColorLocation = uniform("u_outsideLineColor");
        }
        GLES20.glUniform4fv(outsideLineColorLocation, 1, color, 0);
    }

    public int outsideRangeRectLocation = -1;
    /**
     * Stripe positions are computed in stage coordinates: stage = background coordinate * (width,
     * height) + (left, top).
     */
    public void setOutsideRangeRect(float left, float top, float width, float height) {
        if (outsideRangeRectLocation == -1) {
            outsideRangeRectLocation = uniform("u_outsideRangeRect");
        }
        GLES20.glUniform4f(outsideRangeRectLocation, left, top, width, height);
    }


    @Override
    public void resetUniformLocations() {
        outsideLineAspectLocation = -1;
        colorMatrixLocation = -1;
        imageLocation = -1;
        colorOffsetLocation = -1;
        outsideLineColorLocation = -1;
        outsideRangeRectLocation = -1;
    }
}
