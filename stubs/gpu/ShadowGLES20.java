// Stand-in for the GPU (not project code): a Robolectric shadow of android.opengl.GLES20.
// A JVM has no GL driver and Robolectric answers GLES20 with 0, so this keeps plain bookkeeping
// instead: ids, compile and link status, texture contents (uploads, clears), framebuffer
// attachments and the viewport (bindings are per thread, one GL context each). A draw call copies the texture bound on unit 0 into the viewport of
// the bound framebuffer's texture (nearest-neighbour scaled; shader effects are not computed), and
// glReadPixels returns the bound framebuffer texture's pixels as RGBA bytes.
package gpu;

import android.opengl.GLES20;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(GLES20.class)
public class ShadowGLES20 {

    /** One texture's storage: ARGB colours, row 0 first. */
    static final class Tex {
        int width;
        int height;
        int[] argb = new int[0];

        void resize(int w, int h) {
            width = w;
            height = h;
            argb = new int[Math.max(0, w * h)];
        }
    }

    private static int nextId = 1;
    private static final Map<Integer, Tex> textures = new HashMap<>();
    private static final Map<Integer, Integer> framebufferTextures = new HashMap<>();
    private static final Map<String, Integer> locations = new HashMap<>();

    /** The bindings of one GL context; each thread (render thread) has its own, as with EGL. */
    static final class Context {
        final Map<Integer, Integer> boundTextures = new HashMap<>();
        int activeUnit = 0;
        int boundFramebuffer = 0;
        int currentProgram = 0;
        final int[] viewport = new int[4];
        int clearColor = 0;
    }

    private static ThreadLocal<Context> contexts = ThreadLocal.withInitial(Context::new);

    private static Context context() {
        return contexts.get();
    }

    @Resetter
    public static synchronized void reset() {
        nextId = 1;
        textures.clear();
        framebufferTextures.clear();
        locations.clear();
        contexts = ThreadLocal.withInitial(Context::new);
    }

    /** The storage of the texture bound on the active unit (used by GLUtils uploads). */
    static synchronized Tex boundTexture() {
        Integer id = context().boundTextures.get(context().activeUnit);
        return id == null ? null : textures.computeIfAbsent(id, k -> new Tex());
    }

    private static void gen(int n, int[] ids, int offset) {
        for (int i = 0; i < n; i++) ids[offset + i] = nextId++;
    }

    @Implementation
    protected static synchronized void glGenTextures(int n, int[] textures, int offset) {
        gen(n, textures, offset);
        for (int i = 0; i < n; i++) ShadowGLES20.textures.put(textures[offset + i], new Tex());
    }

    @Implementation
    protected static synchronized void glGenFramebuffers(int n, int[] ids, int offset) {
        gen(n, ids, offset);
    }

    @Implementation
    protected static synchronized void glGenRenderbuffers(int n, int[] ids, int offset) {
        gen(n, ids, offset);
    }

    @Implementation
    protected static synchronized void glGenBuffers(int n, int[] ids, int offset) {
        gen(n, ids, offset);
    }

    @Implementation
    protected static synchronized void glDeleteTextures(int n, int[] ids, int offset) {
        // Deleting a texture leaves any binding that still names its id in place, whereas GL
        // resets such bindings to 0.
        for (int i = 0; i < n; i++) textures.remove(ids[offset + i]);
    }

    @Implementation
    protected static synchronized void glDeleteFramebuffers(int n, int[] ids, int offset) {
        for (int i = 0; i < n; i++) framebufferTextures.remove(ids[offset + i]);
    }

    @Implementation
    protected static synchronized int glCreateShader(int type) {
        return nextId++;
    }

    @Implementation
    protected static synchronized int glCreateProgram() {
        return nextId++;
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
        // Every shader reports compiled whatever its source, and other queries such as the log
        // length give 0; a real driver compiles the source and reports errors.
        params[offset] = pname == GLES20.GL_COMPILE_STATUS ? GLES20.GL_TRUE : 0;
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
        // Linking and validation always succeed here.
        params[offset] = pname == GLES20.GL_LINK_STATUS || pname == GLES20.GL_VALIDATE_STATUS ? GLES20.GL_TRUE : 0;
    }

    @Implementation
    protected static String glGetShaderInfoLog(int shader) {
        return "";
    }

    @Implementation
    protected static String glGetProgramInfoLog(int program) {
        return "";
    }

    @Implementation
    protected static synchronized int glGetUniformLocation(int program, String name) {
        // Any name gets a location, never the -1 that GL returns for a name that is not active.
        // Uniforms and attributes share one map, so the same name gets the same number for both.
        return locations.computeIfAbsent(program + ":" + name, k -> nextId++);
    }

    @Implementation
    protected static synchronized int glGetAttribLocation(int program, String name) {
        return locations.computeIfAbsent(program + ":" + name, k -> nextId++);
    }

    @Implementation
    protected static synchronized void glUseProgram(int program) {
        context().currentProgram = program;
    }

    @Implementation
    protected static synchronized void glGetIntegerv(int pname, int[] params, int offset) {
        switch (pname) {
            case GLES20.GL_MAX_TEXTURE_SIZE:
            case GLES20.GL_MAX_RENDERBUFFER_SIZE:
                // A fixed 4096 stands in for the device's limit, and unlisted queries give 0.
                params[offset] = 4096;
                break;
            case GLES20.GL_FRAMEBUFFER_BINDING:
                params[offset] = context().boundFramebuffer;
                break;
            case GLES20.GL_CURRENT_PROGRAM:
                params[offset] = context().currentProgram;
                break;
            case GLES20.GL_TEXTURE_BINDING_2D:
                Integer id = context().boundTextures.get(context().activeUnit);
                params[offset] = id == null ? 0 : id;
                break;
            case GLES20.GL_VIEWPORT:
                System.arraycopy(context().viewport, 0, params, offset, 4);
                break;
            default:
                params[offset] = 0;
        }
    }

    @Implementation
    protected static void glGetIntegerv(int pname, IntBuffer params) {
        int[] values = new int[4];
        glGetIntegerv(pname, values, 0);
        // Only the first value is written, so GL_VIEWPORT read through an IntBuffer yields just x,
        // whereas GL fills in all four values.
        params.put(params.position(), values[0]);
    }

    @Implementation
    protected static int glCheckFramebufferStatus(int target) {
        // Always reports complete, whatever is attached.
        return GLES20.GL_FRAMEBUFFER_COMPLETE;
    }

    @Implementation
    protected static synchronized void glActiveTexture(int texture) {
        context().activeUnit = texture - GLES20.GL_TEXTURE0;
    }

    @Implementation
    protected static synchronized void glBindTexture(int target, int texture) {
        // The target is ignored, so binding a cube map replaces the unit's 2D binding; GL keeps a
        // separate binding for each target.
        context().boundTextures.put(context().activeUnit, texture);
    }

    @Implementation
    protected static synchronized void glBindFramebuffer(int target, int framebuffer) {
        context().boundFramebuffer = framebuffer;
    }

    @Implementation
    protected static synchronized void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
        framebufferTextures.put(context().boundFramebuffer, texture);
    }

    @Implementation
    protected static synchronized void glViewport(int x, int y, int width, int height) {
        context().viewport[0] = x;
        context().viewport[1] = y;
        context().viewport[2] = width;
        context().viewport[3] = height;
    }

    @Implementation
    protected static synchronized void glTexImage2D(int target, int level, int internalformat, int width, int height,
                                                    int border, int format, int type, Buffer pixels) {
        Tex tex = boundTexture();
        // Non-zero mip levels are dropped. Only ByteBuffer data is stored, read as RGBA bytes
        // whatever format and type say. A null buffer leaves the texture zeroed, where GL leaves
        // its contents undefined.
        if (tex == null || level != 0) return;
        tex.resize(width, height);
        if (pixels instanceof ByteBuffer) {
            ByteBuffer bytes = ((ByteBuffer) pixels).duplicate();
            for (int i = 0; i < tex.argb.length && bytes.remaining() >= 4; i++) {
                int r = bytes.get() & 0xff, g = bytes.get() & 0xff, b = bytes.get() & 0xff, a = bytes.get() & 0xff;
                tex.argb[i] = a << 24 | r << 16 | g << 8 | b;
            }
        }
    }

    @Implementation
    protected static synchronized void glClearColor(float red, float green, float blue, float alpha) {
        context().clearColor = Math.round(alpha * 255) << 24 | Math.round(red * 255) << 16 | Math.round(green * 255) << 8 | Math.round(blue * 255);
    }

    @Implementation
    protected static synchronized void glClear(int mask) {
        Tex target = targetTexture();
        // The clear is limited to the viewport here, while GL's glClear ignores the viewport and
        // is limited only by the scissor.
        if (target == null || (mask & GLES20.GL_COLOR_BUFFER_BIT) == 0) return;
        int[] v = clippedViewport(target);
        for (int y = v[1]; y < v[3]; y++) {
            java.util.Arrays.fill(target.argb, y * target.width + v[0], y * target.width + v[2], context().clearColor);
        }
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        // Vertices, mode and the current program are all ignored; only the texture copy in draw
        // happens.
        draw();
    }

    @Implementation
    protected static void glDrawElements(int mode, int count, int type, Buffer indices) {
        draw();
    }

    @Implementation
    protected static void glDrawElements(int mode, int count, int type, int offset) {
        draw();
    }

    @Implementation
    protected static synchronized void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        Tex source = targetTexture();
        ByteBuffer out = (ByteBuffer) pixels;
        int start = out.position();
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int sx = x + col, sy = y + row;
                int c = source != null && sx < source.width && sy < source.height ? source.argb[sy * source.width + sx] : 0;
                int i = start + (row * width + col) * 4;
                // format and type are ignored: pixels always come out as RGBA bytes.
                out.put(i, (byte) (c >> 16)).put(i + 1, (byte) (c >> 8)).put(i + 2, (byte) c).put(i + 3, (byte) (c >>> 24));
            }
        }
    }

    private static Tex targetTexture() {
        Integer id = framebufferTextures.get(context().boundFramebuffer);
        return context().boundFramebuffer == 0 || id == null ? null : textures.get(id);
    }

    /** The viewport as left, top, right, bottom inside the texture. */
    private static int[] clippedViewport(Tex target) {
        int l = Math.max(0, context().viewport[0]), t = Math.max(0, context().viewport[1]);
        int r = Math.min(target.width, context().viewport[0] + context().viewport[2]), b = Math.min(target.height, context().viewport[1] + context().viewport[3]);
        return new int[] {l, t, Math.max(l, r), Math.max(t, b)};
    }

    private static synchronized void draw() {
        Tex target = targetTexture();
        Integer sourceId = context().boundTextures.get(0);
        Tex source = sourceId == null ? null : textures.get(sourceId);
        if (target == null || source == null || source == target || source.width == 0 || source.height == 0) return;
        int[] v = clippedViewport(target);
        int vw = Math.max(1, context().viewport[2]), vh = Math.max(1, context().viewport[3]);
        for (int y = v[1]; y < v[3]; y++) {
            int sy = (int) ((long) (y - context().viewport[1]) * source.height / vh);
            for (int x = v[0]; x < v[2]; x++) {
                int sx = (int) ((long) (x - context().viewport[0]) * source.width / vw);
                target.argb[y * target.width + x] = source.argb[sy * source.width + sx];
            }
        }
    }
}
