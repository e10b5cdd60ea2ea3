package programs

import gl.GlProgram

/** Turns the premultiplied colours of a texture into the straight colours that a PNG stores. */
class GlProgramPreparePNGData : GlProgram(DEFAULT_VERTEX_SHADER, """
    precision mediump float;
    uniform sampler2D u_image;
    varying vec2 v_texCoord;
    void main() {
        vec4 color = texture2D(u_image, v_texCoord);
        gl_FragColor = color.a > 0.0 ? vec4(color.rgb / color.a, color.a) : vec4(0.0);
    }
""")
