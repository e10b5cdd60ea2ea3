/*
 * Builds a VESDK state handler on a generated clip and checks how VideoCompositionSettings chains
 * its parts. Each part starts where the one before it ends, and reordering or removing parts
 * recomputes those times. Trimming a part shortens the total and resets the trim range, and
 * lookups by time can loop. editor loads the source and sends the LoadState.SOURCE_INFO notice
 * itself, so the composition has its first part from the loaded video.
 */
package ly.img.android.pesdk.backend.model.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.events.SettingsList;
import app.events.StateHandler;
import app.license.EditorMode;
import editor.Part;
import editor.model.VideoClip;
import media.Clips;

@RunWith(RobolectricTestRunner.class)
public class VideoCompositionSettingsTest {
    /**
     * One second in nanoseconds.
     */
    static final long S = 1_000_000_000L;

    private static StateHandler editor(Uri source) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SettingsList settings = new SettingsList(EditorMode.VESDK);
        settings.getSettingsModel(LoadSettings.class).setSource(source);
        StateHandler stateHandler = new StateHandler(activity, settings);
        // What the editor's source probe does once the editor is shown.
        LoadState load = stateHandler.getStateModel(LoadState.class);
        load.loadSource();
        load.notifyStateChanged("LoadState.SOURCE_INFO");
        return stateHandler;
    }

    @Test
    public void partsFollowEachOtherInListOrderAndAReorderMovesTheirTimes() throws Exception {
        Uri a = Clips.video(4);
        StateHandler stateHandler = editor(a);
        VideoCompositionSettings composition = stateHandler.getStateModel(VideoCompositionSettings.class);
        // The loaded source gives one part; isValid is false with only that part and true once a
        // second one is added.
        assertEquals(1, composition.getParts().size());
        assertFalse(composition.isValid());

        composition.addPart(new VideoClip(Clips.video(6), 0, -1));
        Part first = composition.getParts().get(0);
        Part second = composition.getParts().get(1);
        // The second part starts where the 4 s first part ends.
        assertEquals(4 * S, second.getPreviousEndTime());
        // 4 + 6 = 10 s.
        assertEquals(10 * S, composition.getTotalDuration());
        // At 5 s, a second argument of 0 finds the second part, −1 the one before it, and 1 finds
        // nothing, since there is no third part.
        assertSame(second, composition.getPart(5 * S, 0, false, false));
        assertSame(first, composition.getPart(5 * S, -1, false, false));
        assertNull(composition.getPart(5 * S, 1, false, false));
        assertTrue(composition.isValid());

        composition.movePart(second, 0);
        // With the 6 s clip moved to index 0, the 4 s clip starts at 6 s and is last.
        assertEquals(6 * S, first.getPreviousEndTime());
        assertSame(second, first.getPreviousPart());
        assertTrue(first.isLast());

        composition.removePart(second);
        assertEquals(0, first.getPreviousEndTime());
        // Only the 4 s clip remains, and VideoState reports 4 s − 1 ns.
        assertEquals(4 * S - 1, stateHandler.getStateModel(VideoState.class).getVideoDuration());
    }

    @Test
    public void trimmingAPartShortensTheCompositionAndResetsTheTrimRange() throws Exception {
        StateHandler stateHandler = editor(Clips.video(4));
        VideoCompositionSettings composition = stateHandler.getStateModel(VideoCompositionSettings.class);
        composition.addPart(new VideoClip(Clips.video(6), 0, -1));
        TrimSettings trim = stateHandler.getStateModel(TrimSettings.class);
        // A trim start of 1 s, which the part change below resets to 0.
        trim.setStartTime(S);

        Part first = composition.getParts().get(0);
        first.setStartTime(S);
        first.setDuration(3 * S);

        // Start 1 s and duration 3 s give a length of 2 s.
        assertEquals(2 * S, first.getLength());
        assertEquals(2 * S, composition.getParts().get(1).getPreviousEndTime());
        // 2 + 6 = 8 s.
        assertEquals(8 * S, composition.getTotalDuration());
        assertEquals(0, trim.getStartTime());
        // Composition time 1s lies 1s into the first part's span, which starts at 1s of its source.
        assertEquals(2 * S, first.toLocalTime(S, false));
    }

    @Test
    public void loopedLookupWrapsIntoTheTrimWindow() throws Exception {
        StateHandler stateHandler = editor(Clips.video(4));
        VideoCompositionSettings composition = stateHandler.getStateModel(VideoCompositionSettings.class);
        composition.addPart(new VideoClip(Clips.video(6), 0, -1));
        Part first = composition.getParts().get(0);

        // Looped, 12 s wraps around the 10 s total to 2 s, inside the first part, and 5 s with 1
        // steps past the last part back to the first.
        assertSame(first, composition.getPart(12 * S, 0, true, false));
        assertSame(first, composition.getPart(5 * S, 1, true, false));
        // Without looping, 12 s lies outside the composition, and findPartIndex returns −1.
        assertEquals(-1, composition.findPartIndex(12 * S, 0, false, false));
    }
}
