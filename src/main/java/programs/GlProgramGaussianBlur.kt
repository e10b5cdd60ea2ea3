package programs

import android.opengl.GLES20
import gl.GlProgram
import opengl.GlVirtualMipMapTexture

/**
 * Blurs the whole image by u_blurRadius texture pixels along u_delta (two passes with crossed deltas
 * blur both ways), sampling the levels of a virtual mip-map texture. A subclass gives the GLSL of
 * `blurRadius()` to vary the radius over the image.
 */
open class GlProgramGaussianBlur protected constructor(radius: String) : GlProgram(VERTEX_SHADER, """
    precision highp float;
    virtualMipMap2D#u_image#
    uniform #ABSOLUTE float u_blurRadius;
    uniform vec2 u_delta;
    uniform vec2 u_texSize;
    varying vec2 v_texCoord;
    $radius
    void main() {
        float radius = blurRadius();
        float lod = max(log2(radius / 5.0), 0.0);
        vec4 color = vec4(0.0);
        for (float t = -5.0; t <= 5.0; t++) {
            color += textureVirtualMipMap2D(u_image, v_texCoord + u_delta * t / 5.0 * radius / u_texSize, lod) * (1.0 - abs(t / 5.0));
        }
        gl_FragColor = clamp(color / 5.0, 0.0, 1.0);
    }
""") {
    constructor() : this("float blurRadius() { return u_blurRadius; }")

    /** Insets of the drawn level's padding (left, top, right, bottom), as parts of its size. */
    fun setOffset(left: Float, top: Float, right: Float, bottom: Float) = GLES20.glUniform4f(uniform("offset"), left, top, right, bottom)

    fun setBlurRadiusRelative(radius: Float) = GLES20.glUniform1f(uniform("u_blurRadius"), convertAbsoluteValue(radius))

    fun setDelta(x: Float, y: Float) = GLES20.glUniform2f(uniform("u_delta"), x, y)

    fun setTexSize(width: Float, height: Float) = GLES20.glUniform2f(uniform("u_texSize"), width, height)

    fun setInputTexture(texture: GlVirtualMipMapTexture) {
        texture.bindTextures(uniform("texu_image"), 0)
        texture.updateIndices()
        GLES20.glUniform4iv(uniform("lodRectu_image"), texture.count, texture.indices, 0)
    }

    companion object {
        /** Maps the texture coordinates inward by the padding insets of `offset`. */
        const val VERTEX_SHADER = """
            attribute vec4 a_position;
            attribute vec4 a_texCoord;
            uniform vec4 offset;
            varying vec2 v_texCoord;
            void main() {
                gl_Position = a_position;
                v_texCoord = (a_texCoord.xy - offset.xy) / (vec2(1.0) - offset.xy - offset.zw);
            }
        """
    }
}
