/*
 * Each test builds a PESDK state handler whose 200 by 100 image is shown on a 400 by 200 stage. It
 * activates the brush settings and feeds that brush's layer synthetic touches through
 * TouchTracker. stroke turns a list of screen points into a down event, move events and an up
 * event. strokes reads a copy of the painting's chunks, so the assertions look at the state after
 * each step. History entries pushed after strokes let undo remove only the latest one. The export
 * test instead builds a settings list through EditorSaveStateTest and adds a chunk directly.
 */
package ly.img.android.pesdk.backend.layer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import app.events.SettingsList;
import app.events.StateHandler;
import app.license.EditorMode;
import brush.BrushParams;
import brush.PaintChunk;
import brush.Painting;
import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.EditorSaveStateTest;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.TouchTracker;

/** Strokes painted on the stage end in the brush painting, in image coordinates, and follow clear and undo. */
@RunWith(RobolectricTestRunner.class)
public class BrushLayerTest {
    private StateHandler handler;
    private BrushSettings brush;
    private BrushLayer layer;

    @Before
    public void setUp() {
        handler = new StateHandler(RuntimeEnvironment.getApplication(), new SettingsList(EditorMode.PESDK));
        EditorShowState showState = handler.get(EditorShowState.class);
        // The 200x100 image is shown twice as large on a 400x200 stage.
        showState.setSourceSize(200, 100);
        showState.setStageBounds(0, 0, 400, 200);
        brush = handler.get(BrushSettings.class);
        brush.setActivated(true);
        layer = (BrushLayer) brush.getLayer();
        layer.onAttached();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The arguments are down time, event time, action, x, y and meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        TouchTracker tracker = TouchTracker.obtain(event);
        layer.onMotionEvent(tracker);
        // Both the tracker and the event come from pools and go back once the layer has handled
        // them.
        tracker.recycle();
        event.recycle();
    }

    private void stroke(float... screenPoints) {
        touch(MotionEvent.ACTION_DOWN, screenPoints[0], screenPoints[1]);
        // Every pair except the first and the last becomes a move. Six values give one move at
        // (200, 100), and four values give none, only a down and an up.
        for (int i = 2; i < screenPoints.length - 2; i += 2) touch(MotionEvent.ACTION_MOVE, screenPoints[i], screenPoints[i + 1]);
        touch(MotionEvent.ACTION_UP, screenPoints[screenPoints.length - 2], screenPoints[screenPoints.length - 1]);
    }

    @SuppressWarnings("unchecked")
    private List<PaintChunk> strokes() {
        // A copy, so strokes painted later don't change a list the test is already holding.
        return (List<PaintChunk>) brush.getPainting().createCopy();
    }

    @Test
    public void aStrokeIsPaintedWithTheBrushAndFollowsUndoAndClear() {
        brush.setBrushSize(0.1f);
        brush.setBrushColor(Color.RED);
        HistoryState history = handler.get(HistoryState.class);
        // Each stroke is followed by its own history entry, so undo(1) later removes only the
        // second stroke.
        history.pushHistoryEntry(1, BrushSettings.class);

        stroke(100, 50, 200, 100, 300, 150);
        history.pushHistoryEntry(1, BrushSettings.class);
        assertEquals(1, strokes().size());
        PaintChunk chunk = strokes().get(0);
        // Screen points are halved into image points because the stage is twice the size. (100,
        // 50) becomes (50, 25), and so on.
        assertArrayEquals(new float[] {50, 25, 100, 50, 150, 75}, chunk.getPoints(), 0.01f);
        // The size is stored as it was set and is not scaled by the stage zoom.
        assertEquals(0.1, chunk.getBrush().getSize(), 0.0001);
        assertEquals(Color.RED, chunk.getBrush().getColor());

        stroke(0, 0, 20, 20);
        history.pushHistoryEntry(1, BrushSettings.class);
        assertEquals(2, strokes().size());

        history.undo(1);
        assertEquals(1, strokes().size());
        // The stroke left after the undo is the first one, with the same points.
        assertArrayEquals(chunk.getPoints(), strokes().get(0).getPoints(), 0f);

        // reset empties the painting directly, without going through history.
        brush.getPainting().reset();
        assertEquals(0, strokes().size());
    }

    @Test
    public void aStrokeTakenOverByTheCanvasIsDropped() {
        touch(MotionEvent.ACTION_DOWN, 100, 50);
        touch(MotionEvent.ACTION_MOVE, 120, 60);
        // The canvas takes over the gesture in the middle of the stroke, so the following up event
        // must not commit it.
        handler.get(EditorShowState.class).cancelLayerEvent();
        touch(MotionEvent.ACTION_UP, 140, 70);
        assertEquals(0, strokes().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theExportShowsThePainting() throws Exception {
        SettingsList list = EditorSaveStateTest.settingsList();
        // A hard red line 3 pixels wide (half the shorter side) across row 3 of the 9x6 source.
        Painting.PaintChunks chunks = list.getSettingsModel(BrushSettings.class).getPainting().getPaintChunks();
        // Chunks are added between begin and end.
        chunks.begin();
        chunks.add(new PaintChunk(new BrushParams(0.5, 1, Color.RED), new float[] {0, 3.5f, 9, 3.5f}));
        chunks.end();

        Bitmap exported = EditorSaveStateTest.decode(EditorSaveStateTest.export(list), null);

        // Row 3 is the middle row of the 3 pixel line, and x = 4 lies inside the 0 to 9 span.
        assertEquals(Color.RED, exported.getPixel(4, 3));
    }
}
