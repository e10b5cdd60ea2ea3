/*
 * Opens the video editor through EditorUi, taps Trim in the main tool list, and drags both trim
 * thumbs. It then toggles playback, accepts the tool and taps Mute, checking TrimSettings,
 * VideoState and the menu's current tool along the way. The local idle runs only the main-looper
 * tasks already due, without advancing its clock. The local drag sends a press, a move and a
 * release, all at one timestamp, at given fractions of a view's width. Times are in nanoseconds,
 * so dividing by S turns them into seconds.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.events.StateHandler;
import ly.img.android.pesdk.backend.model.state.TrimSettings;
import ly.img.android.pesdk.backend.model.state.VideoState;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.widgets.TrimSlider;
import res.ListViewIds;

/** The trim tool in the video editor: drag the start and end, play, and mute from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class VideoTrimToolTest {
    /**
     * One second in nanoseconds. For example, a start time of 3 * S is 3 s.
     */
    private static final long S = 1_000_000_000L;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View root, String label) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no entry " + label, found.isEmpty());
        // Unlike the photo test's helper, this one taps the last matching view, not the first.
        View item = found.get(found.size() - 1);
        while (!item.isClickable()) item = (View) item.getParent();
        item.performClick();
        idle();
    }

    /** Drags on the slider from one share of its width to another. */
    static void drag(View slider, float from, float to) {
        long now = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        // A fraction such as 0.05 becomes x = 0.05 * width, measured from the slider's left edge.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, slider.getWidth() * from, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, slider.getWidth() * to, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, slider.getWidth() * to, y, 0));
        idle();
    }

    @Test
    public void theTrimRangeIsDraggedThenTheVideoPlaysAndIsMuted() throws Exception {
        EditorActivity editor = EditorUi.openVideo(settingsList -> { });
        StateHandler stateHandler = editor.getStateHandler();
        UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);
        TrimSettings trim = stateHandler.getStateModel(TrimSettings.class);
        VideoState videoState = stateHandler.getStateModel(VideoState.class);
        RecyclerView tools = editor.findViewById(ListViewIds.menu_list);

        click(tools, "Trim");
        assertEquals("imgly_tool_trim", menu.getCurrentTool().getId());
        TrimSlider slider = EditorUi.layout(editor).findViewById(videotrim.R.id.trimSlider);
        // The press near the left end grabs the start thumb and moves it to 0.3 of the width. The
        // next drag grabs the end thumb near the right end.
        drag(slider, 0.05f, 0.3f);
        drag(slider, 0.95f, 0.7f);
        // The thumbs sit on a track inset by their radius, so the times are near 3 s and 7 s.
        assertEquals(3.0, trim.getStartTime() / (double) S, 0.3);
        assertEquals(7.0, trim.getEndTime() / (double) S, 0.3);

        // The video plays from the start; the toggle stops it and plays it again.
        View play = EditorUi.layout(editor).findViewById(videotrim.R.id.playPauseToggle);
        // VideoState reports the video as seekable while it is paused, before the first toggle.
        assertTrue(videoState.isSeekable());
        play.performClick();
        // The first tap starts playback, and the video then reports as not seekable.
        assertFalse(videoState.isSeekable());
        play.performClick();
        assertTrue(videoState.isSeekable());
        // Accepting closes the trim tool, so the main menu with its Mute entry is shown again.
        menu.acceptClicked();
        idle();

        // The search starts from the laid-out editor window, because Mute lives in the main menu,
        // not the trim panel.
        click(EditorUi.layout(editor), "Mute");
        assertTrue(trim.isMuted());
    }
}
