package operation;

import app.events.StateHandler;
import opengl.GlTexture;

/**
 * One step of a camera preview's operation chain: it is set up on its first render and then turns
 * each input texture into its output, drawing again while it is flagged dirty.
 */
public abstract class GlOperation {
    protected int width;
    protected int height;
    private boolean setUp = false;
    private boolean dirty = true;

    /** Creates the step's GL objects; runs on the render thread before its first operation. */
    public abstract void onSetup();

    public abstract void bindStateHandler(StateHandler stateHandler);

    public abstract GlTexture doOperation(GlTexture textureToApply);

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void flagAsDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public GlTexture render(GlTexture textureToApply) {
        if (!setUp) {
            onSetup();
            setUp = true;
        }
        GlTexture result = doOperation(textureToApply);
        dirty = false;
        return result;
    }
}
