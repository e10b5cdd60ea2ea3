/*
 * Blurs an image by an amount that grows with each fragment's distance from the line through a
 * start position and an end position, and leaves a band around that line unblurred. The vertex
 * stage remaps texture coordinates by the offset uniform. The fragment stage derives a
 * per-fragment radius, picks a mip level from it, and averages eleven weighted samples along
 * u_delta. Each setter caches its uniform location in a field that starts at -1 and is filled on
 * first use; resetUniformLocations sets every cache back to -1. The Relative setters pass their
 * argument through a conversion method inherited from GlProgram before calling the plain setter.
 */
package gl.effect;

import android.opengl.GLES20;

import opengl.GlVirtualMipMapTexture;
import gl.GlProgram;

public class LinearBlurProgram extends GlProgram {
    /**
     * In the vertex stage, offset.xy is trimmed from the start and offset.zw from the end of each
     * axis, and the remaining span is stretched back to [0, 1]. With offset (0.1, 0.2, 0.1, 0.2),
     * an a_texCoord.x of 0.1 maps to 0 and 0.9 maps to 0.8 / 0.8 = 1.
     */
    public LinearBlurProgram() {
        // The #ABSOLUTE, #RELATIVE and virtualMipMap2D# markers are not GLSL, so this text must be
        // rewritten before it compiles. The radius ramps from 0 at distance u_size from the line
        // up to u_blurRadius at u_size + u_gradientSize; with size 0.1 and gradient 0.2, a
        // fragment 0.2 away gets half the radius. Taps t = -5..5 weigh 1 - |t/5|, which sums to 5
        // with both ends weighted 0. lod = log2(radius / 5), so radius 40 reads level 3 and any
        // radius up to 5 reads level 0.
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
                        "uniform #RELATIVE vec2 u_endPosition;\n" +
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
                        "    vec2 normal = normalize(vec2(u_startPosition.y - u_endPosition.y, u_endPosition.x - u_startPosition.x));\n" +
                        "\n" +
                        "    float radius = u_blurRadius * smoothstep(\n" +
                        "    0.0,\n" +
                        "    1.0,\n" +
                        "    (abs(dot(v_texCoord - u_startPosition, normal)) - u_size) / u_gradientSize\n" +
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
     * Sets the direction of the sample line, and its length scales the spread. With (1, 0), radius
     * 10 and a texture width of 1000, the outermost taps sit 0.01 left and right in texture
     * coordinates.
     */
    public void setDelta(float deltaX, float deltaY) {
        if (deltaLocation == -1) deltaLocation = uniform("u_delta");
        GLES20.glUniform2f(deltaLocation, deltaX, deltaY);
    }

    public int endPositionLocation = -1;

    public void setEndPositionRelative(float xRatio, float yRatio) {
        setEndPosition(convertRelativePosition(xRatio, yRatio));
    }

    /**
     * glUniform2fv with count 1 reads the first two floats of the array, so the array must hold at
     * least two.
     */
    public void setEndPosition(float[] endPosition) {
        if (endPositionLocation == -1) endPositionLocation = uniform("u_endPosition");
        GLES20.glUniform2fv(endPositionLocation, 1, endPosition, 0);
    }

    public int gradientSizeLocation = -1;

    public void setGradientSizeRelative(float gradientSize) {
        setGradientSize(convertRelativeValue(gradientSize));
    }

    /**
     * Sets the width of the ramp from no blur to full blur. It must be nonzero because the shader
     * divides by it.
     */
    public void setGradientSize(float gradientSize) {
        if (gradientSizeLocation == -1) gradientSizeLocation = uniform("u_gradientSize");
        GLES20.glUniform1f(gradientSizeLocation, gradientSize);
    }

    public int lodRectLocation = -1;
    public int textureLocation = -1;
    /**
     * The names lodRectu_image and texu_image do not appear literally in the shader text; they are
     * lodRect and tex joined to the u_image name from the virtualMipMap2D line.
     */
    public void setInputTexture(GlVirtualMipMapTexture textureBatch) {
        if (lodRectLocation == -1) lodRectLocation = uniform("lodRectu_image");
        if (textureLocation    == -1) textureLocation    = uniform("texu_image");
        textureBatch.bindTextures(textureLocation, 0);
        textureBatch.updateIndices();
        int[] indices = textureBatch.getIndices();
        // glUniform4iv reads getCount() ivec4 values, so the indices array must hold four ints per
        // count. updateIndices runs before getIndices, so the upload uses the refreshed array.
        GLES20.glUniform4iv(lodRectLocation, textureBatch.getCount(), indices, 0);
    }

    public int sizeLocation = -1;

    public void setSizeRelative(float size) {
        setSize(convertRelativeValue(size));
    }

    /**
     * Sets the half-width of the unblurred band, compared directly against the distance measured
     * in v_texCoord units.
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
     * Together with the end position this fixes the line's normal, and distances to the line are
     * measured from this point along that normal.
     */
    public void setStartPosition(float[] startPosition) {
        if (startPositionLocation == -1) startPositionLocation = uniform("u_startPosition");
        GLES20.glUniform2fv(startPositionLocation, 1, startPosition, 0);
    }

    public int texSizeLocation = -1;

    /**
     * Both components must be nonzero, since the shader divides the sample offset by them to get
     * texture coordinates.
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
        endPositionLocation = -1;
        startPositionLocation = -1;
        offsetLocation = -1;
        deltaLocation = -1;
        texSizeLocation = -1;
        reservedLocation = -1;
        lodRectLocation = -1;
        textureLocation    = -1;
    }
}
