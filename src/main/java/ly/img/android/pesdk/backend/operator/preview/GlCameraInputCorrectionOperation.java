/*
 * Corrects the camera texture for sensor rotation and front-camera mirroring, and fits it into a
 * cropped area of the output frame. Each call draws twice: into outputTexture, which is resized to
 * the camera preview size, and as a full-frame copy into a small auxTexture that is handed to
 * RoxLoadOperation.PreviewTextureStore. The rotated texture coordinates and fitted vertex
 * positions are recomputed only when the aspect ratio, rotation or front-camera flag changes.
 * Those last values are cached in the last* fields. onSetup must run before doOperation.
 */
package ly.img.android.pesdk.backend.operator.preview;

import geometry.CropFrame;
import geometry.PooledRect;
import geometry.RectPool;

import app.events.StateHandler;

import operation.GlOperation;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.opengl.GLES20;

import app.license.AppContextProvider;

import camera.gl2.GlCameraTexture;

import camera.CameraController;

import canvas.GlRect;
import gl.GlProgram;

import programs.GlDrawer;

import opengl.GlFrameBufferTexture;
import opengl.GlTexture;

import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation;

public class GlCameraInputCorrectionOperation extends GlOperation {

    public CameraController cameraInput;
    public GlRect cameraMesh;
    public GlRect flipMesh;
    public GlFrameBufferTexture outputTexture;
    public GlFrameBufferTexture auxTexture;

    /**
     * Clip-space positions of the four strip vertices. They are overwritten with the fitted bounds
     * whenever the geometry is recomputed.
     */
    public float[] vertexCoords = {
            -1f, 1f,
            -1f, -1f,
            1f, 1f,
            1f, -1f
    };

    public float[] textureCoords = {
            0f, 0f,
            0f, 1f,
            1f, 0f,
            1f, 1f
    };

    public Matrix transformMatrix = new Matrix();

    /**
     * The -1 values make the first call recompute, because a real aspect ratio is positive and a
     * rotation is one of 0, 90, 180 or 270.
     */
    public int lastRotation = -1;
    public float lastAspect = -1;
    public boolean lastFlipped = false;
    public GlDrawer cameraProgram;

    public float widthScale = 1;
    public float heightScale = 1;
    /**
     * The camera image is fitted into 80% of the operation's width and height.
     */
    public float cropWidthRatio = 0.8f;
    public float cropHeightRatio = 0.8f;

    @Override
    public void onSetup() {
        cameraInput = CameraController.getInstance(AppContextProvider.getAppContext());
        cameraMesh = new GlRect();
        cameraProgram = new GlDrawer();
        flipMesh = new GlRect();

        outputTexture = new GlFrameBufferTexture(width, height);
        outputTexture.setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);

        // A square of 72 density-independent pixels; at density 2.0 this is Math.round(144.0) =
        // 144 pixels per side.
        float inkTextureSize = AppContextProvider.getResources().getDisplayMetrics().density * 72.0f;
        auxTexture = new GlFrameBufferTexture(Math.round(inkTextureSize), Math.round(inkTextureSize));
        auxTexture.setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);
    }

    @Override
    public void bindStateHandler(StateHandler stateHandler) {

    }

    /**
     * The texture coordinates are reset from this array before each transform, because mapPoints
     * works in place. Without the reset, successive rotations would stack on top of each other.
     */
    public static final float[] DEFAULT_TEXCOORDS = {0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f};

    @Override
    public GlTexture doOperation(GlTexture textureToApply) {

        // The output size follows the camera preview size on every call, not the size passed to
        // onSetup.
        final CameraController.ImageSize targetTextureSize = cameraInput.getPreviewSize();
        int displayWidth = targetTextureSize.getWidth();
        int displayHeight = targetTextureSize.getHeight();

        outputTexture.setSize(displayWidth, displayHeight);

        outputTexture.bind();

        // A camera texture has to be sampled through the external-texture path of the program.
        if (textureToApply instanceof GlCameraTexture) {
            cameraProgram.setExternalTexture(true);

        }

        // in degrees 0,90,180,270
        int rotation = cameraInput.getOrientation();

        float texW = displayWidth;
        float texH = displayHeight;
        // For example, a 1920×1080 preview gives an aspect of about 1.778; switching to 1080×1920
        // changes it and triggers a recompute.
        float aspect = texW / texH;

        boolean useFlip = cameraInput.isFrontCamera();
        if (lastAspect != aspect || lastRotation != rotation || lastFlipped != useFlip) {
            lastFlipped = useFlip;

            lastAspect = aspect;
            lastRotation = rotation;
            System.arraycopy(
                    DEFAULT_TEXCOORDS,
                    0,
                    textureCoords,
                    0,
                    DEFAULT_TEXCOORDS.length
            );
            transformMatrix.reset();
            // The rotation is about the texture centre (0.5, 0.5), so the coordinates stay within
            // 0..1; at 90 degrees, (0, 0) maps to (1, 0).
            transformMatrix.postRotate(rotation, .5f, .5f);
            // When useFlip is false, this scales y by -1 about 0.5, so v becomes 1 − v. When
            // useFlip is true, the scale is the identity.
            transformMatrix.postScale(
                    1,
                    useFlip ? 1 : -1
                    , .5f, .5f);
            transformMatrix.mapPoints(textureCoords);

            // fit the scaled camera texture size against the cropped operation size
            CropFrame cropRect = CropFrame.obtain(
                    texW * widthScale,
                    texH * heightScale,
                    width * cropWidthRatio,
                    height * cropHeightRatio);
            // The target region is the clip-space square from -1 to 1. The rect is returned to the
            // pool as soon as fitIn has produced the bounds.
            Rect regionSpace = RectPool.obtain(-1, -1, 1, 1);
            final PooledRect bounds = cropRect.fitIn(regionSpace);
            RectPool.recycle(regionSpace);

            // The vertex order matches textureCoords: top-left, bottom-left, top-right,
            // bottom-right.
            vertexCoords[0] = bounds.getLeft();
            vertexCoords[1] = bounds.getTop();

            vertexCoords[2] = bounds.getLeft();
            vertexCoords[3] = bounds.getBottom();

            vertexCoords[4] = bounds.getRight();
            vertexCoords[5] = bounds.getTop();

            vertexCoords[6] = bounds.getRight();
            vertexCoords[7] = bounds.getBottom();

            bounds.recycle();

            cameraMesh.setShape(vertexCoords, textureCoords);
            // flipMesh keeps the full default positions but uses the same corrected texture
            // coordinates, so the auxiliary copy shows the whole frame uncropped.
            flipMesh.setShape(GlProgram.DEFAULT_POSITIONS, textureCoords);
        }

        cameraMesh.enable(cameraProgram);

        cameraProgram.setUniformImage(textureToApply);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        cameraMesh.disable();

        // The output framebuffer is unbound before auxTexture is bound, so the second draw lands
        // only in the auxiliary texture.
        outputTexture.unbind();

        auxTexture.bind();
        flipMesh.enable(cameraProgram);
        cameraProgram.setUniformImage(textureToApply);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        flipMesh.disable();
        auxTexture.unbind();
        // The small corrected copy is published for other code to read as a preview.
        RoxLoadOperation.PreviewTextureStore.setPreviewTexture(auxTexture);

        return outputTexture;
    }

}
