package effect

import android.opengl.GLES20
import gl.GlProgram
import opengl.GlTexture

/**
 * Maps each colour through a 3D lookup table stored as an image of horizontal x vertical tiles,
 * one tile per blue level, each textureSize pixels wide (red across, green down), and mixes the
 * result with the original by the intensity. Input and output are premultiplied.
 */
class LutProgram : GlProgram(DEFAULT_VERTEX_SHADER, """
    precision mediump float;
    uniform sampler2D u_image;
    uniform sampler2D u_lutTexture;
    uniform float u_horizontalTileCount;
    uniform float u_verticalTileCount;
    uniform float u_textureSize;
    uniform float u_intensity;
    varying vec2 v_texCoord;

    const float EPSILON = 0.000001;

    vec2 tilePosition(float tile, vec2 redGreen) {
        vec2 cell = vec2(mod(tile, u_horizontalTileCount), floor(tile / u_horizontalTileCount));
        vec2 inTile = (0.5 + redGreen * (u_textureSize - 1.0)) / u_textureSize;
        return (cell + inTile) / vec2(u_horizontalTileCount, u_verticalTileCount);
    }

    void main() {
        vec4 color = texture2D(u_image, v_texCoord);
        vec3 rgb = clamp(color.rgb / max(color.a, EPSILON), 0.0, 1.0);
        float levels = u_horizontalTileCount * u_verticalTileCount;
        float blue = rgb.b * (levels - 1.0);
        float low = floor(blue);
        float high = min(low + 1.0, levels - 1.0);
        vec3 lowColor = texture2D(u_lutTexture, tilePosition(low, rgb.rg)).rgb;
        vec3 highColor = texture2D(u_lutTexture, tilePosition(high, rgb.rg)).rgb;
        vec3 mapped = mix(lowColor, highColor, blue - low);
        gl_FragColor = vec4(mix(rgb, mapped, u_intensity) * color.a, color.a);
    }
""") {

    fun setUniformHorizontalTileCount(count: Int) = GLES20.glUniform1f(uniform("u_horizontalTileCount"), count.toFloat())

    fun setUniformVerticalTileCount(count: Int) = GLES20.glUniform1f(uniform("u_verticalTileCount"), count.toFloat())

    fun setUniformTextureSize(size: Int) = GLES20.glUniform1f(uniform("u_textureSize"), size.toFloat())

    fun setUniformIntensity(intensity: Float) = GLES20.glUniform1f(uniform("u_intensity"), intensity)

    /** Binds the lookup table image on texture unit 1 (the image is on unit 0). */
    fun setUniformLutTexture(texture: GlTexture) = texture.bindTexture(uniform("u_lutTexture"), 1)
}
