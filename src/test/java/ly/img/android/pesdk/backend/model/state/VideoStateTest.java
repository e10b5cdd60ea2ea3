/*
 * Checks VideoState inside a StateHandler built on a Robolectric activity with a ten-second video.
 * One test checks that a seek marks the state as seeking and not seekable, and that the requested
 * time outlives stopSeek. The other checks that the presentation time is counted from the trim
 * start.
 */
package ly.img.android.pesdk.backend.model.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.events.SettingsList;
import app.events.StateHandler;
import app.license.EditorMode;

@RunWith(RobolectricTestRunner.class)
public class VideoStateTest {
    /**
     * One second in the time unit these calls take (10^9 per second), so 3 * S is three seconds.
     */
    private static final long S = 1_000_000_000L;

    private static StateHandler editor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StateHandler stateHandler = new StateHandler(activity, new SettingsList(EditorMode.VESDK));
        // The ten-second duration covers both the 3 s seek and the 2 s trim start that the tests
        // use.
        stateHandler.getStateModel(VideoState.class).setVideoDuration(10 * S);
        return stateHandler;
    }

    @Test
    public void seekStopsPlaybackAndTheRequestedTimeFollowsTheSeek() {
        VideoState video = editor().getStateModel(VideoState.class);
        assertTrue(video.isSeekable());

        video.startSeek(true, true);
        assertTrue(video.isSeeking());
        assertTrue(video.isAccurateSeek());
        assertFalse(video.isSeekable());

        video.requestSeek(3 * S);
        assertEquals(3 * S, video.getRequestedSeekTime());

        // Ending the seek clears the seeking and accurate flags but keeps the last requested time,
        // 3 s.
        video.stopSeek();
        assertFalse(video.isSeeking());
        assertFalse(video.isAccurateSeek());
        assertEquals(3 * S, video.getRequestedSeekTime());
    }

    @Test
    public void presentationTimeIsCountedFromTheTrimStart() {
        StateHandler stateHandler = editor();
        VideoState video = stateHandler.getStateModel(VideoState.class);
        TrimSettings trim = stateHandler.getStateModel(TrimSettings.class);

        trim.setStartTime(2 * S);
        video.setPresentationTime(S);

        // The stored time stays relative to the trim: 1 s after a 2 s trim start is 3 s absolute.
        assertEquals(S, video.getPresentationTime());
        assertEquals(3 * S, video.getAbsolutePresentationTime());
        // The trim change set the timer range, so a seek before the trim start lands on it.
        video.stopVideo();
        video.requestSeek(0);
        assertEquals(2 * S, video.getRequestedSeekTime());
    }
}
