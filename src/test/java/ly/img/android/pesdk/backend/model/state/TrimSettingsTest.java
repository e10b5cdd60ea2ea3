/*
 * Builds a state handler in a given editor mode with a video duration set on VideoState, then
 * checks how TrimSettings clamps start and end times, all in nanoseconds.
 */
package ly.img.android.pesdk.backend.model.state;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import app.events.SettingsList;
import app.events.StateHandler;
import app.license.EditorMode;

@RunWith(RobolectricTestRunner.class)
public class TrimSettingsTest {
    /**
     * One second in nanoseconds.
     */
    private static final long S = 1_000_000_000L;

    private static StateHandler editor(EditorMode mode, long videoDuration) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StateHandler stateHandler = new StateHandler(activity, new SettingsList(mode));
        stateHandler.getStateModel(VideoState.class).setVideoDuration(videoDuration);
        return stateHandler;
    }

    @Test
    public void trimRangeStaysWithinTheVideoAndTheLengthLimits() {
        TrimSettings trim = editor(EditorMode.VESDK, 10 * S).getStateModel(TrimSettings.class);

        trim.setEndTime(20 * S);
        // An end of 20 s is clamped to the 10 s video.
        assertEquals(10 * S, trim.getEndTime());

        trim.setMaximumVideoLength(4, TimeUnit.SECONDS);
        trim.setStartTime(2 * S);
        trim.setEndTime(9 * S);
        // A 4 s maximum from a 2 s start turns an end of 9 s into 2 + 4 = 6 s.
        assertEquals(6 * S, trim.getEndTime());
        // 6 − 2 = 4 s.
        assertEquals(4 * S, trim.getRemainingDuration());

        trim.setEndTime(2 * S + 100_000_000L);
        // An end only 0.1 s after the start is pushed out to the start plus the minimal length.
        assertEquals(2 * S + trim.getMinimalVideoLength(), trim.getEndTime());

        // A start past the end is pulled back to leave the minimal length.
        trim.setStartTime(9 * S);
        assertEquals(2 * S, trim.getClampedStartTime());
    }

    @Test
    public void trimIsOnlyEditableInTheVideoEditor() {
        TrimSettings trim = editor(EditorMode.PESDK, 10 * S).getStateModel(TrimSettings.class);

        trim.setStartTime(2 * S);

        // In the photo editor the setter has no effect, and the start stays 0.
        assertEquals(0L, trim.getStartTime());
    }
}
