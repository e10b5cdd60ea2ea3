/*
 * Runs a two-step export chain end to end and checks that it reproduces a 7 x 5 bitmap pixel for
 * pixel. The first operation uploads the static source bitmap and draws the requested region into
 * a frame buffer with nearest filtering. The second operation requests the whole source rectangle
 * from the first, reads it back into the static exported field, and returns null. SourceProbe
 * reuses BitmapSourceOperation and these static fields, setting source for its own chains.
 */
package ly.img.android.pesdk.backend.operator.rox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.events.StateHandler;
import app.image.ImageInfo;
import app.image.RenderRequestScope;
import geometry.PooledRect;
import opengl.BitmapTexture;
import opengl.GlFrameBufferTexture;
import opengl.GlTexture;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OperationChainTest {

    /**
     * Must be set before the chain renders, because glSetup uploads it and the read-back sizes its
     * request from it.
     */
    static Bitmap source;
    /**
     * Written by ReadBackOperation during render; it keeps the previous run's bitmap until
     * overwritten.
     */
    static Bitmap exported;

    /**
     * Reads with stride equal to the width, so the array holds width * height entries, row by row.
     */
    static int[] pixels(Bitmap bitmap) {
        int[] result = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(result, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return result;
    }

    /** First export operation: renders the requested region of a bitmap, as the loader does with its source. */
    public static class BitmapSourceOperation extends RoxGlOperation {
        private BitmapTexture texture;
        private GlFrameBufferTexture output;

        @Override public float getEstimatedMemoryConsumptionFactor() { return 1f; }

        @Override public boolean glSetup() {
            texture = new BitmapTexture();
            texture.uploadBitmap(source);
            output = new GlFrameBufferTexture();
            // Nearest filtering copies texel colours without blending neighbours, which the exact
            // pixel comparison relies on.
            output.setFilter(GLES20.GL_NEAREST);
            return true;
        }

        @Override public GlTexture doOperation(ImageInfo requested) {
            // Draws only the region the next operation asked for, at the width and height it
            // requested.
            output.drawTexture(texture, requested.getFilter(), requested.getWidth(), requested.getHeight());
            return output;
        }
    }

    /** Last export operation: reads back the whole image from the operations before it. */
    public static class ReadBackOperation extends RoxGlOperation {
        @Override public float getEstimatedMemoryConsumptionFactor() { return 1f; }

        @Override public boolean glSetup() { return true; }

        @Override public GlTexture doOperation(ImageInfo requested) {
            RenderRequestScope request = RenderRequestScope.acquire();
            // Asks for the full source rectangle, so the bitmap read back matches the source size.
            request.setFilter(PooledRect.obtain(0, 0, source.getWidth(), source.getHeight()));
            exported = requestSourceAsBitmap(request);
            // The scope obtained from acquire is handed back with release once the bitmap is in
            // hand.
            request.release();
            // Nothing is chained after this operation, so it hands no texture on.
            return null;
        }
    }

    @Test
    public void exportChainRendersTheSourcePixels() {
        source = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        // Each pixel gets red x * 30 and green y * 50 with blue fixed at 99, so a shifted or
        // flipped copy fails the check; for example, (2, 3) has red 60 and green 150.
        for (int y = 0; y < 5; y++) for (int x = 0; x < 7; x++) source.setPixel(x, y, 0xff000000 | x * 30 << 16 | y * 50 << 8 | 99);

        OperationChain chain = new OperationChain(new StateHandler(RuntimeEnvironment.getApplication()), true);
        chain.setExportOperations(BitmapSourceOperation.class, ReadBackOperation.class);
        chain.render(false);

        assertEquals(7, exported.getWidth());
        assertEquals(5, exported.getHeight());
        assertArrayEquals(pixels(source), pixels(exported));
    }
}
