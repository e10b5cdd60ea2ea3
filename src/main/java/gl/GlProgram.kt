package gl

import android.opengl.GLES20
import canvas.GlRect
import opengl.GlTexture

/**
 * A linked GL shader program. Subclasses give the shader sources and set their uniforms; [blit]
 * draws the full-size quad with the program.
 */
abstract class GlProgram(private val vertexShader: String, private val fragmentShader: String) : BackgroundExecutor() {

    private var handle = 0
    private val locations = HashMap<String, Int>()
    private var externalTexture = false

    /** Samples `u_image` as an external texture (a camera's frames) when [external]; links the program again on a change. */
    fun setExternalTexture(external: Boolean) {
        if (external != externalTexture) onRelease()
        externalTexture = external
    }

    val programHandle: Int
        get() {
            if (handle == 0) handle = link()
            return handle
        }

    private fun compile(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        if (status[0] == 0) {
            val log = GLES20.glGetShaderInfoLog(shader)
            GLES20.glDeleteShader(shader)
            throw IllegalStateException("Shader compile failed in ${javaClass.simpleName}: $log")
        }
        return shader
    }

    private fun link(): Int {
        val program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertexShader))
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, if (!externalTexture) fragmentShader else
            "#extension GL_OES_EGL_image_external : require\n" + fragmentShader.replace("sampler2D u_image", "samplerExternalOES u_image")))
        GLES20.glLinkProgram(program)
        val status = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        if (status[0] == 0) {
            val log = GLES20.glGetProgramInfoLog(program)
            GLES20.glDeleteProgram(program)
            throw IllegalStateException("Program link failed in ${javaClass.simpleName}: $log")
        }
        return program
    }

    fun useProgram() {
        GLES20.glUseProgram(programHandle)
    }

    fun uniform(name: String): Int = locations.getOrPut("u:$name") { GLES20.glGetUniformLocation(programHandle, name) }

    fun attribute(name: String): Int = locations.getOrPut("a:$name") { GLES20.glGetAttribLocation(programHandle, name) }

    /** Binds [texture] as the program's image (sampler `u_image`, unit 0). */
    fun setUniformImage(texture: GlTexture) {
        texture.bindTexture(uniform("u_image"), 0)
    }

    /** Draws the full-size quad with this program and its current uniforms. */
    fun blit() {
        val shape = fullShape.get()
        shape.enable(this)
        shape.draw()
        shape.disable()
    }

    override fun onRebound() {
        super.onRebound()
        handle = 0
        locations.clear()
    }

    override fun onRelease() {
        if (handle != 0) GLES20.glDeleteProgram(handle)
        handle = 0
        locations.clear()
    }

    companion object {
        /** Corners of the full quad as x, y pairs in the order of a triangle strip. */
        @JvmField
        val DEFAULT_SHAPE = floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f)

        /** Corners of the full quad in the strip order top left, bottom left, top right, bottom right. */
        @JvmField
        val DEFAULT_POSITIONS = floatArrayOf(-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f)

        /** The vertex shader that passes positions and texture coordinates through. */
        const val DEFAULT_VERTEX_SHADER = """
            attribute vec4 a_position;
            attribute vec2 a_texCoord;
            varying vec2 v_texCoord;
            void main() {
                gl_Position = a_position;
                v_texCoord = a_texCoord;
            }
        """

        private val fullShape = ThreadLocal.withInitial { GlRect() }
    }
}
