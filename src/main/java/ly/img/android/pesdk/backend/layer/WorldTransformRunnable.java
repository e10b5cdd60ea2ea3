/*
 * Queued task that gives a BrushLayer the EditorShowState as read at run time, so a later
 * transformation seen by the queued call is used.
 */
package ly.img.android.pesdk.backend.layer;

import editor.model.CallHandler;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class WorldTransformRunnable extends ThreadUtils.ThreadTask {
    public final BrushLayer brushLayer;
    public final CallHandler observer;
    public WorldTransformRunnable(final BrushLayer brushLayer, final CallHandler observer) {
        this.brushLayer = brushLayer;
        this.observer = observer;
    }
    @Override
    public void run() {brushLayer.onWorldTransformationChanged(observer.getStateModel(EditorShowState.class));
    }
}
