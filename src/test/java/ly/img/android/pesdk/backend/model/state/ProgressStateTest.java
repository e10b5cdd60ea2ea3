/*
 * Starts an export on ProgressState, feeds samples of done and total work for each part, and
 * checks the combined progress and its reset when the export finishes.
 */
package ly.img.android.pesdk.backend.model.state;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.events.StateHandler;

@RunWith(RobolectricTestRunner.class)
public class ProgressStateTest {
    @Test
    public void exportProgressWeighsEachPartBySizeAndEndsWithTheExport() {
        StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication());
        ProgressState progress = stateHandler.getStateModel(ProgressState.class);
        progress.startExport();

        progress.setExportProgress(0, 50, 100);
        progress.setExportProgress(1, 10, 10);
        // Parts are weighed by their totals: (50 + 10) / (100 + 10) = 0.545…, not the plain
        // average of 0.5 and 1, which is 0.75.
        assertEquals(60f / 110f, progress.getProgress(), 1e-6f);
        // A later sample of a part replaces its earlier one.
        progress.setExportProgress(0, 100, 100);
        // (100 + 10) / (100 + 10) = 1.
        assertEquals(1f, progress.getProgress(), 1e-6f);

        progress.finishExport();
        // Finishing the export brings progress back to 0.
        assertEquals(0f, progress.getProgress(), 0f);
    }
}
