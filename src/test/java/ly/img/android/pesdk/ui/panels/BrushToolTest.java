/*
 * Tests the editor's brush tool through its labelled UI. openBrushTool starts the editor on a
 * photo and opens the brush panel. stroke sends a three-point touch gesture across the stage, and
 * strokes reads the recorded painting back as a list of chunks. One test sets size, hardness and
 * colour, paints, clears and undoes. The other checks that the "To front" quick option is enabled
 * only while the painting is not the top layer.
 */
package ly.img.android.pesdk.ui.panels;

import static ly.img.android.pesdk.ui.panels.EditorUi.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

import brush.PaintChunk;
import ly.img.android.R;
import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.panels.item.BindablePanelItem;
import ly.img.android.pesdk.ui.panels.item.ColorItem;

/** The brush tool in the editor: size, hardness and colour, a stroke on the stage, clear and undo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrushToolTest {
    /**
     * Holds the photo that EditorUi.open writes for the editor to load.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Both fields are set by openBrushTool, which every test calls first.
     */
    private EditorActivity editor;
    private BrushSettings brush;

    /**
     * The cast holds because tapping "Brush" on the main menu leaves the brush panel as the
     * current one.
     */
    private BrushToolPanel openBrushTool() throws Exception {
        editor = EditorUi.open(folder, settingsList -> { });
        brush = editor.getStateHandler().getStateModel(BrushSettings.class);
        click(editor, "Brush");
        return (BrushToolPanel) editor.menuState.getCurrentPanel();
    }

    /** A finger stroke across the middle of the stage. */
    private void stroke() {
        // The search is run only for its layout pass, which sizes the stage so that its width and
        // height are not zero.
        EditorUi.find(editor, "");
        View stage = editor.findViewById(R.id.imgly_stage_view);
        float y = stage.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The stroke runs at 30%, 50% and 70% of the stage width along its middle row, as down,
        // move and up events 20 ms apart.
        float[] xs = {stage.getWidth() * 0.3f, stage.getWidth() * 0.5f, stage.getWidth() * 0.7f};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(now, now + i * 20, actions[i], xs[i], y, 0);
            stage.dispatchTouchEvent(event);
            event.recycle();
        }
        // The brush tool records the stroke in its history a moment after the finger is lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The painting's copy is returned untyped, so it is cast to a list of chunks.
     */
    @SuppressWarnings("unchecked")
    private List<PaintChunk> strokes() {
        return (List<PaintChunk>) brush.getPainting().createCopy();
    }

    @Test
    public void strokesArePaintedWithTheChosenBrushClearedAndUndone() throws Exception {
        BrushToolPanel panel = openBrushTool();
        EditorUi.slide(editor, "Size", 0.1f);
        assertEquals(0.1f, brush.getBrushSize(), 0.01f);
        EditorUi.slide(editor, "Hardness", 0.8f);
        assertEquals(0.8f, brush.getBrushHardness(), 0.01f);

        click(editor, "Colour");
        assertEquals("imgly_tool_brush_color", editor.menuState.getCurrentTool().getId());
        click(editor, "Red");
        assertEquals(Color.RED, brush.getBrushColor());
        // Accepting closes the colour tool and returns to the brush tool.
        editor.menuState.acceptClicked();
        EditorUi.idle();
        // Back in the brush tool, its colour option shows the chosen colour.
        assertEquals(Color.RED, ((ColorItem) panel.optionList.get(0)).getColor());

        // The colour list opens with the brush's colour marked.
        click(editor, "Colour");
        assertTrue(EditorUi.entry(editor, "Red").isSelected());
        assertFalse(EditorUi.entry(editor, "White").isSelected());
        editor.menuState.acceptClicked();
        EditorUi.idle();

        stroke();
        // One down–move–up gesture yields exactly one chunk, which carries the chosen colour and
        // the 0.1 size.
        assertEquals(1, strokes().size());
        assertEquals(Color.RED, strokes().get(0).getBrush().getColor());
        assertEquals(0.1, strokes().get(0).getBrush().getSize(), 0.01);

        click(editor, "Clear");
        assertEquals(0, strokes().size());
        // The second quick option is undo; clearing must enable it, and undo then restores the one
        // stroke.
        BindablePanelItem undo = (BindablePanelItem) panel.quickOptionList.get(1);
        assertTrue(undo.isEnabled());
        click(editor, "Undo");
        assertEquals(1, strokes().size());
    }

    @Test
    public void theToFrontOptionIsOnlyOfferedWhileAnotherLayerIsAboveThePainting() throws Exception {
        BrushToolPanel panel = openBrushTool();
        // The first quick option is "To front". With only the painting in the layer list, it is
        // the top layer and the option is disabled.
        BindablePanelItem toFront = (BindablePanelItem) panel.quickOptionList.get(0);
        LayerListSettings layers = editor.getStateHandler().getStateModel(LayerListSettings.class);
        assertTrue(layers.isTopLayer(brush));
        assertFalse(toFront.isEnabled());

        // Adding a frame puts another layer above the painting, which enables the option.
        editor.getStateHandler().getStateModel(FrameSettings.class).addToLayerList();
        EditorUi.idle();
        assertFalse(layers.isTopLayer(brush));
        assertTrue(toFront.isEnabled());

        // Bringing the painting to the top disables the option again.
        click(editor, "To front");
        assertTrue(layers.isTopLayer(brush));
        assertFalse(toFront.isEnabled());
    }
}
