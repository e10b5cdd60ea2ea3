package ly.img.android.pesdk.backend.operator.rox;

import android.graphics.Bitmap;

import app.events.StateHandler;
import app.image.ImageInfo;
import app.image.RenderRequestScope;
import geometry.PooledRect;
import opengl.GlTexture;
import org.robolectric.RuntimeEnvironment;

/** Runs an export chain: a bitmap source, the tool operation, then a probe that keeps what the tool returned. */
final class SourceProbe {
    static GlTexture sourceTexture;
    static GlTexture toolTexture;

    /** First operation: the source bitmap as a texture, remembered so the tool's result can be compared with it. */
    public static class Source extends OperationChainTest.BitmapSourceOperation {
        @Override public GlTexture doOperation(ImageInfo requested) {
            sourceTexture = super.doOperation(requested);
            return sourceTexture;
        }
    }

    /** Last operation: requests the whole image from the tool operation before it. */
    public static class Probe extends RoxGlOperation {
        @Override public float getEstimatedMemoryConsumptionFactor() { return 1f; }

        @Override public boolean glSetup() { return true; }

        @Override public GlTexture doOperation(ImageInfo requested) {
            RenderRequestScope request = RenderRequestScope.acquire();
            request.setFilter(PooledRect.obtain(0, 0, OperationChainTest.source.getWidth(), OperationChainTest.source.getHeight()));
            toolTexture = requestSourceAsTexture(request);
            request.release();
            return null;
        }
    }

    final StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication());
    final OperationChain chain = new OperationChain(stateHandler, true);

    SourceProbe(Class<? extends RoxOperation> tool) {
        OperationChainTest.source = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        OperationChainTest.source.eraseColor(0xff336699);
        chain.setExportOperations(Source.class, tool, Probe.class);
    }

    /** Renders the chain and returns the texture the tool operation handed on. */
    GlTexture render() {
        chain.render(false);
        return toolTexture;
    }
}
