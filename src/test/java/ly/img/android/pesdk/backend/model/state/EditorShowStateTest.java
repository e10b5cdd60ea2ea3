/*
 * Sets a source size and stage bounds on EditorShowState, then checks the fitted image rect, a
 * zoom that sends an image point to a given stage point, and a reset back to the fit.
 */
package ly.img.android.pesdk.backend.model.state;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.events.SettingsList;
import app.events.StateHandler;
import app.license.EditorMode;
import geometry.TransformMatrix;

/** The stage shows the crop fitted and centred, and a zoom puts an image point where it is asked to. */
@RunWith(RobolectricTestRunner.class)
public class EditorShowStateTest {

    @Test
    public void theCropIsFittedIntoTheStageUntilZoomed() {
        StateHandler handler = new StateHandler(RuntimeEnvironment.getApplication(), new SettingsList(EditorMode.PESDK));
        EditorShowState showState = handler.getStateModel(EditorShowState.class);
        showState.setSourceSize(90, 60);
        showState.setStageBounds(0, 0, 200, 100);

        // A 90 × 60 source fills the 200 × 100 stage by height: scale 100 / 60 gives 150 × 100,
        // centred at (200 − 150) / 2 = 25.
        assertEquals(new Rect(25, 0, 175, 100), showState.getImageRect());

        // Asks for scale 5 with image point (30, 20) placed at stage point (100, 50); afterwards
        // getScale reports 3, while the point still lands on target.
        showState.zoomToPoint(5f, new float[] {30, 20}, new float[] {100, 50});
        float[] point = {30, 20};
        TransformMatrix transform = showState.obtainImageTransformation();
        transform.mapPoints(point);
        // The transformation is obtained from a pool and recycled after use.
        transform.recycle();
        assertArrayEquals(new float[] {100, 50}, point, 0.001f);
        assertEquals(3f, showState.getScale(), 0.001f);

        showState.resetZoom(false);
        assertEquals(new Rect(25, 0, 175, 100), showState.getImageRect());
    }
}
