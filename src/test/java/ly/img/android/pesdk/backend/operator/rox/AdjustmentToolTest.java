/*
 * Drives ColorAdjustmentSettings and the adjust, clarity and sharpness operations through a
 * SourceProbe export chain on its 4 x 3 source. The first test checks the clamping ranges and the
 * neutral values that reset restores. The other tests check that a settings change marks only the
 * matching operation dirty. They also check that an operation hands on the source texture object
 * itself while no adjustment differs from neutral.
 */
package ly.img.android.pesdk.backend.operator.rox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import opengl.GlTexture;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdjustmentToolTest {

    @Test
    public void adjustmentsAreClampedAndResetToNeutral() {
        SourceProbe run = new SourceProbe(RoxAdjustOperation.class);
        ColorAdjustmentSettings settings = run.stateHandler.getSettings(ColorAdjustmentSettings.class);

        // Each value is pushed past its range: brightness 1.5 clamps to 1, saturation 3 clamps to
        // 2, gamma 0.2 rises to 0.5 and clarity -5 rises to -2.
        settings.setBrightness(1.5f);
        settings.setSaturation(3f);
        settings.setGamma(0.2f);
        settings.setClarity(-5f);
        assertEquals(1f, settings.getBrightness(), 0f);
        assertEquals(2f, settings.getSaturation(), 0f);
        assertEquals(0.5f, settings.getGamma(), 0f);
        assertEquals(-2f, settings.getClarity(), 0f);
        assertTrue(settings.hasAdjustments());

        settings.reset();
        // Neutral is 0 for brightness and clarity but 1 for gamma, so reset does not simply zero
        // every field.
        assertEquals(0f, settings.getBrightness(), 0f);
        assertEquals(1f, settings.getGamma(), 0f);
        assertEquals(0f, settings.getClarity(), 0f);
        assertFalse(settings.hasAdjustments());
    }

    @Test
    public void adjustOperationRendersOnlyWhileAdjustmentsDifferFromNeutral() {
        SourceProbe run = new SourceProbe(RoxAdjustOperation.class);
        ColorAdjustmentSettings settings = run.stateHandler.getSettings(ColorAdjustmentSettings.class);
        RoxAdjustOperation operation = run.chain.getOperation(RoxAdjustOperation.class);

        // With every adjustment neutral, the operation passes the source on, so the probe sees the
        // very same texture object.
        GlTexture passed = run.render();
        assertSame(SourceProbe.sourceTexture, passed);
        assertFalse(operation.isDirty());

        // PREVIEW_DIRTY reaches the operation through its registry.
        settings.setContrast(0.4f);
        assertTrue(operation.isDirty());
        // A non-neutral contrast yields a new texture at the source's 4 x 3 size.
        GlTexture adjusted = run.render();
        assertNotSame(passed, adjusted);
        assertEquals(4, adjusted.getWidth());
        assertEquals(3, adjusted.getHeight());

        settings.reset();
        // After reset the pass-through returns, handing on the same source texture again.
        assertSame(passed, run.render());
    }

    @Test
    public void claritySharpnessEachDirtyOnlyTheirOperation() {
        SourceProbe run = new SourceProbe(RoxClarityOperation.class);
        // Sharpness is put into the chain beside clarity, and both are looked up from the chain
        // below.
        run.chain.setOperations(RoxSharpnessOperation.class);
        ColorAdjustmentSettings settings = run.stateHandler.getSettings(ColorAdjustmentSettings.class);
        RoxClarityOperation clarity = run.chain.getOperation(RoxClarityOperation.class);
        RoxSharpnessOperation sharpness = run.chain.getOperation(RoxSharpnessOperation.class);
        GlTexture passed = run.render();
        // The flag is cleared by hand after the first render, so that only the sharpness change
        // below can set it again.
        sharpness.setDirty(false);

        // A sharpness change dirties the sharpness operation but leaves clarity untouched.
        settings.setSharpness(0.5f);
        assertTrue(sharpness.isDirty());
        assertFalse(clarity.isDirty());

        settings.setClarity(0.5f);
        assertTrue(clarity.isDirty());
        // Once clarity is non-zero, the render hands on a texture other than the source.
        assertNotSame(passed, run.render());
    }
}
