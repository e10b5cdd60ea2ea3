/*
 * Queued task that passes the current EditorShowState to a TextLayer's
 * onWorldTransformationChanged when it runs on the main thread.
 */
package ly.img.android.pesdk.backend.layer;

import editor.model.CallHandler;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class TransformChangeRunnable extends ThreadUtils.ThreadTask {
    public final TextLayer textLayer;
    public final CallHandler observer;


    public TransformChangeRunnable(final TextLayer textLayer, final CallHandler observer) {
        this.textLayer = textLayer;
        this.observer = observer;
    }

    @Override
    public void run() {
        // The state model is read when the task runs, not when it is created.
        textLayer.onWorldTransformationChanged(observer.getStateModel(EditorShowState.class));
    }
}
