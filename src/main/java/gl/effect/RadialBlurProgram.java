/*
 * Blurs an image by an amount that grows with each fragment's distance from a center point, and
 * leaves a disc around that point unblurred. The vertex stage remaps texture coordinates by the
 * offset uniform. The fragment stage corrects the distance for the texture's aspect ratio, turns
 * it into a radius, picks a mip level, and averages eleven weighted samples along u_delta. Uniform
 * locations are cached per setter from -1 on first use, and resetUniformLocations clears them. The
 * Relative setters convert their argument with a method inherited from GlProgram before calling
 * the plain setter.
 */
package gl.effect;

import android.opengl.GLES20;

import opengl.GlVirtualMipMapTexture;
import gl.GlProgram;

public class RadialBlurProgram extends GlProgram {
    /**
     * In the vertex stage, offset.xy is trimmed from the start and offset.zw from the end of each
     * axis, and the rest is stretched to [0, 1]; offset (0.1, 0, 0.1, 0) maps x 0.1 to 0 and x 0.9
     * to 1.
     */
    public RadialBlurProgram() {
        // The #ABSOLUTE, #RELATIVE and virtualMipMap2D# markers must be rewritten before this
        // compiles. aspect is u_texSize.x / u_texSize.y, and it divides diff.y, u_size and
        // u_gradientSize. With size (2000, 1000), diff (0.1, 0.2) becomes (0.1, 0.1) and the
        // distance is about 0.141; with size 0.1 and gradient 0.2, the ratio (0.141 - 0.05) / 0.1
        // ≈ 0.91 gives a radius of about 0.98 * u_blurRadius. The taps weigh 1 - |t/5| for t =
        // -5..5, and lod = log2(radius / 5) is floored at 0.
        super("" +
                        "attribute highp vec4 a_position;\n" +
                        "attribute highp vec4 a_texCoord;\n" +
                        "uniform highp vec4 offset;\n" +
                        "varying mediump vec2 v_texCoord;\n" +
                        "\n" +
                        "void main() {\n" +
                        "    gl_Position = a_position;\n" +
                        "    vec2 offsetCords = (a_texCoord.xy - offset.xy) / (vec2(1.0) - offset.xy - offset.zw);\n" +
                        "    v_texCoord = offsetCords.xy;\n" +
                        "}",
                "" +
                        "precision highp float;\n" +
                        "\n" +
                        "virtualMipMap2D#u_image#// use textureVirtualMipMap2D to access it, it's magic. See GlProgramProcessor for more details.\n" +
                        "uniform #ABSOLUTE float u_blurRadius;\n" +
                        "uniform #RELATIVE float u_gradientSize;\n" +
                        "uniform #RELATIVE float u_size;\n" +
                        "\n" +
                        "uniform #RELATIVE vec2 u_startPosition;\n" +
                        "uniform vec2 u_delta;\n" +
                        "uniform vec2 u_texSize;\n" +
                        "\n" +
                        "varying vec2 v_texCoord;\n" +
                        "\n" +
                        "const float blurSteps = 5.0;\n" +
                        "const float EPSILON = 0.000001;\n" +
                        "\n" +
                        "void main() {\n" +
                        "    vec4 color = vec4(0.0);\n" +
                        "    float total = 0.0;\n" +
                        "    float aspect = u_texSize.x / u_texSize.y;\n" +
                        "\n" +
                        "    vec2 diff = v_texCoord - u_startPosition;\n" +
                        "    diff.y /= aspect;\n" +
                        "\n" +
                        "    // Acually the same as distance(), but distance() is broken on some divices, with no highp prescison.\n" +
                        "    float pointDistance = sqrt(diff.x * diff.x + diff.y * diff.y);\n" +
                        "\n" +
                        "    float gradientSize = u_gradientSize / aspect;\n" +
                        "    float size = u_size / aspect;\n" +
                        "    float radius = u_blurRadius * smoothstep(\n" +
                        "        0.0,\n" +
                        "        1.0,\n" +
                        "        (abs(pointDistance) - size) / gradientSize\n" +
                        "    );\n" +
                        "\n" +
                        "    float percent;\n" +
                        "    float weight;\n" +
                        "    vec4 samplePix;\n" +
                        "\n" +
                        "    float lod = max(log2(radius / blurSteps), 0.0);\n" +
                        "    for (float t = -blurSteps; t <= blurSteps; t++) {\n" +
                        "        percent = t / blurSteps;\n" +
                        "\n" +
                        "        samplePix = textureVirtualMipMap2D(u_image, v_texCoord + u_delta * percent * radius / u_texSize, lod);\n" +
                        "\n" +
                        "        weight = (1.0 - abs(percent));\n" +
                        "        color += samplePix * weight;\n" +
                        "        total += weight;\n" +
                        "    }\n" +
                        "\n" +
                        "    color /= max(total, EPSILON);\n" +
                        "\n" +
                        "    gl_FragColor = clamp(color, 0.0, 1.0);\n" +
                        "}");
    }

    public int offsetLocation = -1;
    /**
     * Feeds the vertex-stage remap: x and y are the start trims, z and w the end trims.
     */
    public void setOffset(float x, float y, float z, float w) {
        if (offsetLocation == -1) offsetLocation = uniform("offset");
        GLES20.glUniform4f(offsetLocation, x, y, z, w);
    }

    public int blurRadiusLocation = -1;

    public void setBlurRadiusRelative(float blurRadius) {
        setBlurRadius(convertAbsoluteValue(blurRadius));
    }

    /**
     * The shader divides radius times u_delta by u_texSize, so this value is in the same units as
     * the size passed to setTexSize.
     */
    public void setBlurRadius(float blurRadius) {
        if (blurRadiusLocation == -1) blurRadiusLocation = uniform("u_blurRadius");
        GLES20.glUniform1f(blurRadiusLocation, blurRadius);
    }

    public int deltaLocation = -1;

    /**
     * Sets the sample direction, and its length scales the spread. With (0, 1), radius 20 and a
     * texture height of 1000, the outermost taps sit 0.02 up and down in texture coordinates.
     */
    public void setDelta(float deltaX, float deltaY) {
        if (deltaLocation == -1) deltaLocation = uniform("u_delta");
        GLES20.glUniform2f(deltaLocation, deltaX, deltaY);
    }

    public int gradientSizeLocation = -1;

    public void setGradientSizeRelative(float gradientSize) {
        setGradientSize(convertRelativeValue(gradientSize));
    }

    /**
     * Must be nonzero, because the shader divides the distance beyond the sharp disc by it after
     * the aspect correction.
     */
    public void setGradientSize(float gradientSize) {
        if (gradientSizeLocation == -1) gradientSizeLocation = uniform("u_gradientSize");
        GLES20.glUniform1f(gradientSizeLocation, gradientSize);
    }

    public int lodRectLocation = -1;
    public int textureLocation = -1;
    /**
     * The names lodRectu_image and texu_image are lodRect and tex joined to the u_image name from
     * the virtualMipMap2D line; they do not appear literally in the shader text.
     */
    public void setInputTexture(GlVirtualMipMapTexture textureBatch) {
        if (lodRectLocation == -1) lodRectLocation = uniform("lodRectu_image");
        if (textureLocation    == -1) textureLocation    = uniform("texu_image");
        textureBatch.bindTextures(textureLocation, 0);
        textureBatch.updateIndices();
        int[] indices = textureBatch.getIndices();
        // Uploads getCount() ivec4 values, so the indices array needs four ints per count.
        // updateIndices runs first so that getIndices returns the refreshed array.
        GLES20.glUniform4iv(lodRectLocation, textureBatch.getCount(), indices, 0);
    }

    public int sizeLocation = -1;

    public void setSizeRelative(float size) {
        setSize(convertRelativeValue(size));
    }

    /**
     * Sets the radius of the unblurred disc, before the shader divides it by the aspect ratio.
     */
    public void setSize(float size) {
        if (sizeLocation == -1) sizeLocation = uniform("u_size");
        GLES20.glUniform1f(sizeLocation, size);
    }

    public int startPositionLocation = -1;
    public void setStartPositionRelative(float xRatio, float yRatio) {
        setStartPosition(convertRelativePosition(xRatio, yRatio));
    }

    /**
     * Sets the center of the blur. glUniform2fv reads only the first two floats of the array.
     */
    public void setStartPosition(float[] startPosition) {
        if (startPositionLocation == -1) startPositionLocation = uniform("u_startPosition");
        GLES20.glUniform2fv(startPositionLocation, 1, startPosition, 0);
    }

    public int texSizeLocation = -1;

    /**
     * Sets the width and height. Their ratio gives the aspect correction and they also scale the
     * sample offsets, so neither may be zero.
     */
    public void setTexSize(float texSizeWidth, float texSizeHeight) {
        if (texSizeLocation == -1) texSizeLocation = uniform("u_texSize");
        GLES20.glUniform2f(texSizeLocation, texSizeWidth, texSizeHeight);
    }

    // Unused
    public int reservedLocation = -1;

    @Override
    public void resetUniformLocations() {
        blurRadiusLocation = -1;
        gradientSizeLocation = -1;
        sizeLocation = -1;
        startPositionLocation = -1;
        offsetLocation = -1;
        deltaLocation = -1;
        texSizeLocation = -1;
        reservedLocation = -1;
        lodRectLocation = -1;
        textureLocation    = -1;
    }
}
