/*
 * Draws the incoming texture as a quad that fills the whole target. When the caller passes true
 * with a framebuffer texture, it draws into that texture and returns it; otherwise it draws into
 * whatever target is bound and returns null. onSetup must run before onDraw, because onDraw uses
 * the mesh and program created there.
 */
package ly.img.android.pesdk.backend.operator.preview;

import app.events.StateHandler;

import android.opengl.GLES20;

import canvas.GlRect;

import programs.GlDrawer;

import opengl.GlFrameBufferTexture;
import opengl.GlTexture;

public class GlCameraDrawOperation extends GlScreenOperation {

    public float[] tempPositions = new float[8];
    public GlRect quadMesh;
    /**
     * Interleaved x, y, u, v for each of four vertices in triangle-strip order: top-left,
     * bottom-left, top-right, bottom-right. The texture v is 0 at the top of the quad.
     */
    public float[] quadVertices = {
            -1.0f, 1.0f, 0.0f, 0.0f,
            -1.0f, -1.0f, 0.0f, 1.0f,
            1.0f, 1.0f, 1.0f, 0.0f,
            1.0f, -1.0f, 1.0f, 1.0f};
    public GlDrawer drawProgram;

    @Override
    public void bindStateHandler(StateHandler stateHandler) {

    }

    @Override
    public void onSetup() {
        quadMesh = new GlRect();
        drawProgram = new GlDrawer();
    }

    @Override
    public GlTexture onDraw(GlTexture textureToApply, boolean directReturn, GlFrameBufferTexture reuseTarget) {
        if (directReturn) {
            reuseTarget.bind();
        }

        drawProgram.setExternalTexture(textureToApply.isExternalTexture());

        // The positions are rewritten on every draw. The xy slots of the four 4-float vertices are
        // at indices 0–1, 4–5, 8–9 and 12–13, so the texture coordinates at the other indices keep
        // their initial values.
        tempPositions[0] = -1;
        tempPositions[1] = 1;

        tempPositions[2] = -1;
        tempPositions[3] = -1;

        tempPositions[4] = 1;
        tempPositions[5] = 1;

        tempPositions[6] = 1;
        tempPositions[7] = -1;

        quadVertices[0] = tempPositions[0];
        quadVertices[1] = tempPositions[1];

        quadVertices[4] = tempPositions[2];
        quadVertices[5] = tempPositions[3];

        quadVertices[8] = tempPositions[4];
        quadVertices[9] = tempPositions[5];

        quadVertices[12] = tempPositions[6];
        quadVertices[13] = tempPositions[7];
        quadMesh.setVertexData(quadVertices);

        // draw the image from camera
        quadMesh.enable(drawProgram);
        drawProgram.setUniformImage(textureToApply);
        // Four strip vertices give two triangles, which together cover the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        quadMesh.disable();

        if (directReturn) {
            reuseTarget.unbind();
            return reuseTarget;
        }
        return null;
    }

}
