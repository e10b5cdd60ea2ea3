// Stand-in for the GPU (not project code): a Robolectric shadow of android.opengl.GLUtils.
// A bitmap upload stores the bitmap's pixels in the bookkeeping of ShadowGLES20 for the texture
// bound on the active unit, so later draws and glReadPixels see them.
package gpu;

import android.graphics.Bitmap;
import android.opengl.GLUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLUtils.class)
public class ShadowGLUtils {

    @Implementation
    protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
        upload(level, bitmap);
    }

    @Implementation
    protected static void texImage2D(int target, int level, int internalformat, Bitmap bitmap, int border) {
        upload(level, bitmap);
    }

    @Implementation
    protected static void texImage2D(int target, int level, int internalformat, Bitmap bitmap, int type, int border) {
        upload(level, bitmap);
    }

    @Implementation
    protected static void texSubImage2D(int target, int level, int xoffset, int yoffset, Bitmap bitmap) {
        synchronized (ShadowGLES20.class) {
            ShadowGLES20.Tex tex = ShadowGLES20.boundTexture();
            if (tex == null || level != 0) return;
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            for (int y = 0; y < h && y + yoffset < tex.height; y++) {
                for (int x = 0; x < w && x + xoffset < tex.width; x++) {
                    tex.argb[(y + yoffset) * tex.width + x + xoffset] = pixels[y * w + x];
                }
            }
        }
    }

    private static void upload(int level, Bitmap bitmap) {
        synchronized (ShadowGLES20.class) {
            ShadowGLES20.Tex tex = ShadowGLES20.boundTexture();
            if (tex == null || level != 0) return;
            tex.resize(bitmap.getWidth(), bitmap.getHeight());
            bitmap.getPixels(tex.argb, 0, tex.width, 0, 0, tex.width, tex.height);
        }
    }
}
