/*
 * Base for operations that draw either straight into the currently bound target or into a reusable
 * offscreen texture. doOperation chooses between the two from directRender, and renderWithDirect
 * sets that flag before rendering.
 */
package ly.img.android.pesdk.backend.operator.preview;

import operation.GlOperation;

import android.opengl.GLES20;

import opengl.GlFrameBufferTexture;
import opengl.GlTexture;

public abstract class GlScreenOperation extends GlOperation {

    public boolean directRender;

    public GlFrameBufferTexture offscreenTexture;

    @Override
    public final GlTexture doOperation(GlTexture textureToApply) {
        if (directRender) {
            // In direct mode, subclasses get false and no target, so they draw into whatever
            // framebuffer is bound.
            return onDraw(textureToApply, false, null);
        } else {
            // In non-direct mode, the offscreen texture is allocated once and reused on later calls.
            if (offscreenTexture == null) {
                offscreenTexture = new GlFrameBufferTexture(width, height);
                offscreenTexture.setFilter(
                        GLES20.GL_NEAREST,
                        GLES20.GL_LINEAR,
                        GLES20.GL_CLAMP_TO_EDGE,
                        GLES20.GL_CLAMP_TO_EDGE
                );
            }

            return onDraw(textureToApply, true, offscreenTexture);
        }
    }

    /**
     * When isDirectOutput is true, reuseTarget is the offscreen texture to draw into and return.
     */
    public abstract GlTexture onDraw(GlTexture textureToApply, boolean isDirectOutput, GlFrameBufferTexture reuseTarget);

    /**
     * The flag is stored before super.render runs, and it stays set for later calls to
     * doOperation.
     */
    public GlTexture renderWithDirect(GlTexture textureToApply, boolean directRender) {
        this.directRender = directRender;
        return super.render(textureToApply);
    }
}
