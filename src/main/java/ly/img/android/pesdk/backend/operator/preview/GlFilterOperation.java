/*
 * Applies the filter chosen in FilterSettings to the input texture. Three kinds are drawn: a
 * lookup-table filter, a vignette and a two-colour gradient; any other filter makes the input pass
 * through unchanged. A change of filter flags the operation dirty, and only a dirty pass draws
 * into filterTexture again. Otherwise the texture from the earlier pass is returned.
 * bindStateHandler must supply filterSettings, and onSetup must create the GL objects, before
 * doOperation runs.
 */
package ly.img.android.pesdk.backend.operator.preview;

import app.events.StateHandler;

import filter.FilterAsset;
import filter.GradientFilterOption;
import filter.VignetteFilterOption;
import lut.LutFilter;

import gl.effect.BaseEffectProgram;
import effect.GradientProgram;
import effect.LutProgram;

import operation.GlOperation;

import android.graphics.Color;
import android.opengl.GLES20;

import canvas.GlRect;

import opengl.BitmapTexture;
import opengl.GlFrameBufferTexture;
import opengl.GlTexture;

import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.utils.ClampUtils;

public class GlFilterOperation extends GlOperation {

    /**
     * Holds the filtered result. It is returned whenever a supported filter is active, even on
     * passes that draw nothing new.
     */
    public GlFrameBufferTexture filterTexture;

    public GlRect quadMesh;
    public LutProgram lutProgram;
    public BaseEffectProgram vignetteProgram;
    public GradientProgram gradientProgram;

    public BitmapTexture lutTexture;

    /**
     * The last accepted filter, compared with equals; null means the input passes through.
     */
    public FilterAsset currentFilter = null;
    public FilterSettings filterSettings;

    @Override
    public void bindStateHandler(StateHandler stateHandler) {
        // Each frame reads the filter and its intensity from this settings model.
        filterSettings = (FilterSettings) stateHandler.getSettingsModel(FilterSettings.class);
    }

    @Override
    public void onSetup() {
        quadMesh = new GlRect();

        lutProgram = new LutProgram();
        vignetteProgram = new BaseEffectProgram();
        gradientProgram = new GradientProgram();

        // Holds the lookup-table image. It is uploaded only when a different LutFilter is chosen,
        // not on every frame.
        lutTexture = new BitmapTexture();
        // LINEAR sampling interpolates red and green within a tile; the program blends the two blue levels.
        lutTexture.setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);

        filterTexture = new GlFrameBufferTexture(width, height);
        filterTexture.setFilter(
                GLES20.GL_NEAREST,
                GLES20.GL_LINEAR,
                GLES20.GL_CLAMP_TO_EDGE,
                GLES20.GL_CLAMP_TO_EDGE
        );
    }

    @Override
    public GlTexture doOperation(GlTexture textureToApply) {
        FilterAsset filter = filterSettings.getFilter();

        // If the filter is equal to the current one, nothing is uploaded or flagged. An
        // unsupported filter sets currentFilter to null without flagging dirty, so the method
        // returns the input as it is.
        if (currentFilter == null || !currentFilter.equals(filter)) {
            if (filter instanceof LutFilter) {
                currentFilter = filter;
                lutTexture.uploadBitmap(
                        ((LutFilter) filter).lutImage()
                );
                // Flagging dirty makes the drawing block below run on this same call.
                flagAsDirty();
            } else if (filter instanceof VignetteFilterOption || filter instanceof GradientFilterOption) {
                currentFilter = filter;
                flagAsDirty();
            } else {
                currentFilter = null;
            }
        }

        // When the operation is not dirty, nothing is drawn, and the return line still hands back
        // filterTexture from the earlier pass.
        if (isDirty()) {
            // The target texture is sized from the input texture before any of the three programs
            // draws into it.
            filterTexture.changeSize(textureToApply);

            if (currentFilter instanceof LutFilter) {
                LutFilter localFilter = ((LutFilter) currentFilter);

                filterTexture.bind();

                lutProgram.setExternalTexture(textureToApply.isExternalTexture());
                quadMesh.enable(lutProgram);

                // The tile counts and texture size describe how the lookup-table image is laid
                // out, so the program can find the right cell.
                lutProgram.setUniformHorizontalTileCount(localFilter.getHorizontalTileCount());
                lutProgram.setUniformVerticalTileCount(localFilter.getVerticalTileCount());
                lutProgram.setUniformTextureSize(localFilter.getTextureSize());
                lutProgram.setUniformIntensity(filterSettings.getIntensity());
                lutProgram.setUniformImage(textureToApply);
                lutProgram.setUniformLutTexture(lutTexture);

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                quadMesh.disable();
                filterTexture.unbind();
            } else if (currentFilter instanceof VignetteFilterOption) {
                filterTexture.bind();

                quadMesh.enable(vignetteProgram);

                // For example, a 1080×1920 operation gives a radius of 1080 / 60 = 18.
                vignetteProgram.setUniformRadius(Math.min(width, height) / 60);
                vignetteProgram.setUniformWidth(width);
                vignetteProgram.setUniformHeight(height);
                vignetteProgram.setUniformImage(textureToApply);

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                quadMesh.disable();

                filterTexture.unbind();
            } else if (currentFilter instanceof GradientFilterOption) {
                // The colours are packed colour ints, which are split into channels below.
                int colorRight = ((GradientFilterOption) currentFilter).getColorRight();
                int colorLeft = ((GradientFilterOption) currentFilter).getColorLeft();

                filterTexture.bind();

                gradientProgram.setExternalTexture(textureToApply.isExternalTexture());
                quadMesh.enable(gradientProgram);

                // maps the intensity from 0..1 to -1..1
                float direction = ClampUtils.mapRange(
                        filterSettings.getIntensity(),
                        0f, 1f,
                        -1f, 1f
                );
                // For example, intensity 0.25 becomes -0.5, and 0.5 becomes 0.
                gradientProgram.setUniformIntensity(direction);

                // Each channel is divided by 255 to give 0..1; a red channel of 128 becomes about
                // 0.502.
                gradientProgram.setUniformColorRight(
                        Color.red(colorRight) / 255f,
                        Color.green(colorRight) / 255f,
                        Color.blue(colorRight) / 255f,
                        Color.alpha(colorRight) / 255f
                );
                gradientProgram.setUniformColorLeft(
                        Color.red(colorLeft) / 255f,
                        Color.green(colorLeft) / 255f,
                        Color.blue(colorLeft) / 255f,
                        Color.alpha(colorLeft) / 255f
                );
                gradientProgram.setUniformImage(textureToApply);

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                quadMesh.disable();

                filterTexture.unbind();
            }
        }

        // The filtered texture is returned only when a supported filter is active.
        return currentFilter != null ? filterTexture : textureToApply;
    }

    @Override
    public void flagAsDirty() {
        super.flagAsDirty();
    }
}
