package programs

import gl.GlProgram

/**
 * Prepares a texture for the JPEG chunk reader: opaque colours (a JPEG has no alpha) with red and
 * blue swapped, so the bytes read back come in the order the encoder takes.
 */
class ColorShiftProgram : GlProgram(DEFAULT_VERTEX_SHADER, """
    precision mediump float;
    uniform sampler2D u_image;
    varying vec2 v_texCoord;
    void main() {
        vec4 color = texture2D(u_image, v_texCoord);
        gl_FragColor = vec4(color.bgr, 1.0);
    }
""")
