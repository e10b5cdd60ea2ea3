/*
 * Checks that the duration option of a text layer in the video editor writes the layer's start and
 * end times from two sliders. The test adds a text layer straight to the layer list and opens the
 * panel through its "Duration" entry. It then taps each slider at a share of its width and reads
 * the layer's nanosecond times back as seconds. A last tap tries to put the end before the start.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.events.StateHandler;
import ly.img.android.R;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/** The duration option of a text in the video editor sets when the text is shown. */
@RunWith(RobolectricTestRunner.class)
public class SpriteDurationToolTest {
    /**
     * Nanoseconds per second: dividing a layer's time in nanoseconds by this gives seconds.
     */
    private static final long S = 1_000_000_000L;

    /** Taps the slider at a share of its width. */
    private static void tap(View slider, float at) {
        long now = SystemClock.uptimeMillis();
        // Maps the share onto the span between the paddings. With width 1000 and paddings of 20 on
        // each side, a share of 0.2 gives x = 20 + 960 × 0.2 = 212.
        float x = slider.getPaddingLeft() + (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight()) * at;
        // The down and up share one timestamp, one x and the vertical centre, so the slider sees
        // one tap at that spot.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, slider.getHeight() / 2f, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, slider.getHeight() / 2f, 0));
        EditorUi.idle();
    }

    @Test
    public void theDurationOptionSetsWhenTheTextIsShown() throws Exception {
        EditorActivity editor = EditorUi.openVideo(settingsList -> { });
        StateHandler stateHandler = editor.getStateHandler();
        UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);

        TextLayerSettings text = new TextLayerSettings();
        stateHandler.getStateModel(LayerListSettings.class).addAndSelectLayer(text);
        EditorUi.idle();
        EditorUi.click(editor, "Duration");
        assertEquals("imgly_tool_sprite_duration", menu.getCurrentTool().getId());

        EditorUi.find(editor, "");
        tap(editor.findViewById(R.id.spriteStartSlider), 0.2f);
        tap(editor.findViewById(R.id.spriteEndSlider), 0.6f);

        // Shares 0.2 and 0.6 are expected as 2 s and 6 s, so the full slider width stands for 10 s
        // of this clip.
        assertEquals(2.0, text.getStartTimeInNano() / (double) S, 0.1);
        assertEquals(6.0, text.getEndTime() / (double) S, 0.1);
        // The end can't come before the start.
        tap(editor.findViewById(R.id.spriteEndSlider), 0.1f);
        assertTrue(text.getEndTime() >= text.getStartTimeInNano());
    }
}
