package gl

import android.graphics.RectF
import android.opengl.GLES20
import canvas.GlRect
import opengl.GlTexture
import opengl.GlVirtualMipMapTexture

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
        val vertex = compile(GLES20.GL_VERTEX_SHADER, process(vertexShader))
        val fragment = try {
            compile(GLES20.GL_FRAGMENT_SHADER, process(if (!externalTexture) fragmentShader else
                "#extension GL_OES_EGL_image_external : require\n" + fragmentShader.replace("sampler2D u_image", "samplerExternalOES u_image")))
        } catch (e: RuntimeException) {
            GLES20.glDeleteShader(vertex)
            throw e
        }
        val program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vertex)
        GLES20.glAttachShader(program, fragment)
        GLES20.glLinkProgram(program)
        GLES20.glDeleteShader(vertex)
        GLES20.glDeleteShader(fragment)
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

    /** Forgets the uniform locations that a subclass keeps; the program was made again. */
    open fun resetUniformLocations() {}

    override fun onRebound() {
        super.onRebound()
        handle = 0
        locations.clear()
        resetUniformLocations()
    }

    override fun onRelease() {
        if (handle != 0) GLES20.glDeleteProgram(handle)
        handle = 0
        locations.clear()
        resetUniformLocations()
    }

    private var virtualTextureCount = 1

    /**
     * Sets how many levels the virtual mip-map samplers of the shader choose from (one for native
     * mip-maps); a new count makes the program again.
     */
    fun setupVirtualTexture(textureType: GlVirtualMipMapTexture.RenderMode, textureCount: Int) {
        val count = if (textureType == GlVirtualMipMapTexture.RenderMode.NATIVE_MIP_MAP) 1 else textureCount.coerceIn(1, 8)
        if (count != virtualTextureCount) {
            virtualTextureCount = count
            onRelease()
        }
    }

    /**
     * Resolves the shader markers: `#RELATIVE` and `#ABSOLUTE` only tell how the uniform's value is
     * converted (see [convertRelativeValue], [convertAbsoluteValue]); `virtualMipMap2D#name#` declares
     * the level textures `texname` with their `lodRectname` (width, height, padding, padding * 2 of
     * each level) and `textureVirtualMipMap2D(name, position, lod)` samples them, blending between
     * the two levels around lod; past the last level it uses that level's native mip-maps.
     */
    private fun process(source: String): String = source
        .replace(Regex("#(RELATIVE|ABSOLUTE) "), "")
        .replace(Regex("textureVirtualMipMap2D\\((\\w+),\\s*")) { "textureVirtualMipMap2D${it.groupValues[1]}(" }
        .replace(Regex("virtualMipMap2D#(\\w+)#[^\n]*")) { match ->
            val name = match.groupValues[1]
            val last = virtualTextureCount - 1
            fun level(i: Int, bias: String) = "level$name(tex$name[$i], lodRect$name[$i], pos, $bias)"
            val choice = (0 until last).joinToString("") { i ->
                "    if (l < ${i + 1}.0) return mix(${level(i, "0.0")}, ${level(i + 1, "0.0")}, l - $i.0);\n"
            }
            "uniform sampler2D tex$name[8];\nuniform ivec4 lodRect$name[8];\n" +
                "vec4 level$name(sampler2D t, ivec4 r, vec2 pos, float bias) {\n" +
                "    vec2 size = vec2(r.xy);\n" +
                "    return texture2D(t, (pos * (size - float(r.w)) + float(r.z)) / size, bias);\n}\n" +
                "vec4 textureVirtualMipMap2D$name(vec2 pos, float lod) {\n    float l = max(lod, 0.0);\n" +
                choice + "    return ${level(last, "l - $last.0")};\n}"
        }

    private val region = RectF(0f, 0f, 1f, 1f)
    private val context = RectF(0f, 0f, 1f, 1f)
    private var regionHeight = 1

    /**
     * Sets the rendered [region] (of [height] texture pixels) and the [imageRect] in the same
     * coordinates: the values given to the `*Relative` setters are measured from the top left of
     * [imageRect] and converted for the shader.
     */
    fun setUniformRegion(region: RectF, imageRect: RectF, width: Int, height: Int) {
        this.region.set(region)
        context.set(imageRect)
        regionHeight = height
    }

    /** A length as a part of the region's height (the shaders correct the x axis by the aspect). */
    fun convertRelativeValue(value: Float): Float = value / region.height()

    /** A length in texture pixels. */
    fun convertAbsoluteValue(value: Float): Float = value * regionHeight / region.height()

    /** A point as texture coordinates of the region. */
    fun convertRelativePosition(x: Float, y: Float): FloatArray = floatArrayOf(
        (context.left + x - region.left) / region.width(), (context.top + y - region.top) / region.height()
    )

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
