/*
 * Draws only the area outside the background rectangle, filling it with one premultiplied color
 * and leaving every fragment inside transparent. The vertex stage passes the position and both
 * coordinate sets through unchanged. The fragment stage tests a_backgroundTexCoord against the
 * unit square. setBackgroundColor supplies the color; its uniform location is looked up on first
 * use and cached until resetUniformLocations clears it.
 */
package gl.effect;

import android.opengl.GLES20;

import gl.GlProgram;

public abstract class BackgroundProgram extends GlProgram {
    public BackgroundProgram() {
        // A fragment counts as outside when either background coordinate leaves [0, 1]; the bool
        // becomes 0.0 or 1.0 and picks one end of the mix. For example, a color of (1, 0, 0, 0.5)
        // gives (0.5, 0, 0, 0.5) outside and (0, 0, 0, 0) inside.
        super("" +
                        "attribute vec4 a_position;\n" +
                        "attribute vec4 a_texCoord;\n" +
                        "attribute vec4 a_backgroundTexCoord;\n" +
                        "\n" +
                        "varying vec2 v_texCoord;\n" +
                        "varying vec2 v_backgroundTexCoord;\n" +
                        "\n" +
                        "void main() {\n" +
                        "    gl_Position = a_position;\n" +
                        "    v_texCoord = a_texCoord.xy;\n" +
                        "    v_backgroundTexCoord = a_backgroundTexCoord.xy;\n" +
                        "}",
                "" +
                        "precision mediump float;\n" +
                        "\n" +
                        "varying vec2 v_texCoord;\n" +
                        "varying vec2 v_backgroundTexCoord;\n" +
                        "\n" +
                        "uniform vec4 u_background_color;\n" +
                        "\n" +
                        "void main() {\n" +
                        "  gl_FragColor = mix(\n" +
                        "      vec4(0.,0.,0., 0.),\n" +
                        "      vec4(u_background_color.rgb * u_background_color.a, u_background_color.a),\n" +
                        "      float(\n" +
                        "          v_backgroundTexCoord.x < 0.0 || // Left\n" +
                        "          v_backgroundTexCoord.y < 0.0 || // Top\n" +
                        "          v_backgroundTexCoord.x > 1.0 || // Right\n" +
                        "          v_backgroundTexCoord.y > 1.0    // Bottom\n" +
                        "      )\n" +
                        "  );\n" +
                        "}");
    }

    public int backgroundColorLocation = -1;

    /**
     * Takes straight, not premultiplied, components, since the shader multiplies rgb by a itself.
     * glUniform4f writes to the program currently in use, so this program must be in use when this
     * is called.
     */
    public void setBackgroundColor(float r, float g, float b, float a) {
        if (backgroundColorLocation == -1) {
            backgroundColorLocation = uniform("u_background_color");
        }
        GLES20.glUniform4f(backgroundColorLocation, r, g, b, a);
    }

    @Override
    public void resetUniformLocations() {
        // The next setBackgroundColor call then queries the location again, which matters because
        // a location is only valid for the linked program it was queried from.
        backgroundColorLocation = -1;
    }
}
