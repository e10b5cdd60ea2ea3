package programs

import android.opengl.GLES20

/**
 * One-sided blur: sharp before the start point, growing to u_blurRadius along the line to the end
 * point (measured in pixels, so the aspect does not bend it) and full beyond.
 */
class GlProgramLinearBlur : GlProgramGaussianBlur("""
    uniform #RELATIVE vec2 u_startPosition;
    uniform #RELATIVE vec2 u_endPosition;
    float blurRadius() {
        vec2 line = (u_endPosition - u_startPosition) * u_texSize;
        vec2 point = (v_texCoord - u_startPosition) * u_texSize;
        return u_blurRadius * smoothstep(0.0, 1.0, dot(point, line) / dot(line, line));
    }
""") {
    fun setStartPositionRelative(x: Float, y: Float) = GLES20.glUniform2fv(uniform("u_startPosition"), 1, convertRelativePosition(x, y), 0)

    fun setEndPositionRelative(x: Float, y: Float) = GLES20.glUniform2fv(uniform("u_endPosition"), 1, convertRelativePosition(x, y), 0)
}
