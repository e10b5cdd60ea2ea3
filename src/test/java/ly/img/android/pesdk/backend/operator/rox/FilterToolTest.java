/*
 * Checks FilterSettings together with the filter operation in a SourceProbe chain, using a
 * lookup-table filter built at run time from a uniformly filled PNG. The test asserts that the
 * default filter passes the source through, and that a set filter is kept and marks the operation
 * dirty. It also asserts that intensity clamps to 0..1, and that going back to the default
 * restores the pass-through.
 */
package ly.img.android.pesdk.backend.operator.rox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import filter.FilterAsset;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import opengl.GlTexture;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterToolTest {

    /**
     * Writes the table into the app cache as a PNG and wraps its file URI in a LutFilter; PNG is
     * lossless, so the quality argument has no effect.
     */
    private static LutFilter lutFilter() throws Exception {
        // 2 x 2 tiles of 2 x 2 pixels: a lookup table with two levels per channel.
        Bitmap table = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Every texel gets the same colour, so the test can tell the output apart only by object
        // identity, not by content.
        table.eraseColor(0xff808080);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lut.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            table.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new LutFilter("test_lut", ImageSource.create(Uri.fromFile(file)), 2, 2, 2);
    }

    @Test
    public void chosenFilterAndIntensityAreKeptAndRendered() throws Exception {
        SourceProbe run = new SourceProbe(RoxFilterOperation.class);
        FilterSettings settings = run.stateHandler.getSettings(FilterSettings.class);
        RoxFilterOperation operation = run.chain.getOperation(RoxFilterOperation.class);

        // The neutral filter leaves the source as it is.
        assertEquals(FilterAsset.DEFAULT_FILTER, settings.getFilter());
        GlTexture passed = run.render();
        assertSame(SourceProbe.sourceTexture, passed);

        LutFilter filter = lutFilter();
        settings.setFilter(filter);
        // Setting a filter keeps that exact object and marks the operation for another render.
        assertSame(filter, settings.getFilter());
        assertTrue(operation.isDirty());
        GlTexture filtered = run.render();
        assertNotSame(passed, filtered);
        // The filtered texture keeps the source's 4-pixel width.
        assertEquals(4, filtered.getWidth());

        // Intensity clamps to 0..1: 1.4 comes back as 1 and -0.5 comes back as 0.
        settings.setIntensity(1.4f);
        assertEquals(1f, settings.getIntensity(), 0f);
        settings.setIntensity(-0.5f);
        assertEquals(0f, settings.getIntensity(), 0f);
        // The intensity change marks the operation dirty, and one render clears the flag.
        assertTrue(operation.isDirty());
        run.render();
        assertFalse(operation.isDirty());

        settings.setFilter(FilterAsset.DEFAULT_FILTER);
        // Back on the default filter, the source texture object comes through again.
        assertSame(passed, run.render());
    }
}
