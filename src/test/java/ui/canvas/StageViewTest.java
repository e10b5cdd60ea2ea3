/*
 * Robolectric tests, run with native graphics, check that an EditorStageView placed in a
 * PanelHostActivity shows the loaded photo, and that an export from the activity's state handler
 * renders through that same stage. attachStage writes the test source bitmap to a temporary PNG,
 * points LoadSettings at it, loads it and lays the stage out at 90 x 60. The tests then poll with
 * await, running the main looper between checks, until a capture or an export result appears. The
 * capture flags and the last capture live on StageView's companion and are static, so tearDown
 * resets them after every test.
 */
package ui.canvas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.events.StateHandler;
import kotlin.Unit;
import ly.img.android.pesdk.backend.model.state.EditorSaveState;
import ly.img.android.pesdk.backend.model.state.EditorSaveStateTest;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings;
import ly.img.android.pesdk.ui.widgets.PanelHostActivity;

/** The editor's stage view renders the photo of its activity's state handler, and exports it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StageViewTest {

    /**
     * Checks the condition on the test thread about every 5 ms and runs the main looper's pending
     * tasks before each sleep, so work posted there can move forward. After 60 seconds it fails
     * with the given message.
     */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError(what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Set by attachStage so that a test can reach the activity's state handler afterwards.
     */
    private PanelHostActivity activity;

    /** An activity whose state handler has the PNG source, showing a 90 x 60 stage view. */
    private StageView attachStage() throws Exception {
        // PNG is lossless and ignores the quality argument, so the decoded photo keeps the exact
        // pixels that the comparisons below expect.
        File file = File.createTempFile("stage", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            EditorSaveStateTest.source().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity = Robolectric.buildActivity(PanelHostActivity.class).setup().get();
        StateHandler handler = activity.getStateHandler();
        handler.getSettingsModel(LoadSettings.class).setSource(Uri.fromFile(file));
        // Called only for its effect on the handler; the returned model is not kept.
        handler.getSettingsModel(PhotoEditorSaveSettings.class);
        handler.getStateModel(LoadState.class).loadSource();
        // 0xff000000 is opaque black in ARGB.
        handler.getSettingsModel(LayerListSettings.class).setBackgroundColor(0xff000000);
        FrameLayout root = new FrameLayout(activity);
        StageView stage = new EditorStageView(activity);
        // The fixed 90 x 60 layout size gives the stage the same pixel size as the scaled expected
        // bitmap in the first test.
        root.addView(stage, new FrameLayout.LayoutParams(90, 60));
        activity.setContentView(root);
        // Running the pending main-looper tasks lets layout and attach work finish before the
        // stage is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return stage;
    }

    @After
    public void tearDown() {
        // These companion values are static and outlive the test, so each one is put back to its
        // default.
        StageView.Companion.setShouldCapture(false);
        StageView.Companion.setLastCapture(null);
        StageView.Companion.setUseCropRect(false);
    }

    @Test
    public void theStageShowsThePhoto() throws Exception {
        // The expected pixels come from the source scaled without filtering to the stage's 90 x 60
        // size.
        int[] expected = EditorSaveStateTest.pixels(Bitmap.createScaledBitmap(EditorSaveStateTest.source(), 90, 60, false));
        // Capturing is switched on before the stage exists, so the first frame it renders can
        // already be captured.
        StageView.Companion.setShouldCapture(true);
        attachStage();

        // The capture is read once per check: a stage of an earlier test may still be rendering too.
        await("the stage rendered the photo", () -> {
            Bitmap capture = StageView.Companion.getLastCapture();
            return capture != null && capture.getWidth() == 90 && java.util.Arrays.equals(expected, EditorSaveStateTest.pixels(capture));
        });

        // Zoomed in past the stage, the captured crop is the part of the photo on the stage: the whole stage.
        StageView.Companion.setShouldCapture(false);
        StageView.Companion.setUseCropRect(true);
        EditorShowState showState = activity.getStateHandler().getStateModel(EditorShowState.class);
        // {45, 30} is the centre of the 90 x 60 stage.
        showState.zoomToPoint(20f, new float[]{4.5f, 3f}, new float[]{45f, 30f});
        // The old capture is cleared before capturing resumes, so the check below cannot pass on
        // the frame taken before the zoom.
        StageView.Companion.setLastCapture(null);
        StageView.Companion.setShouldCapture(true);
        await("the stage captured the zoomed photo", () -> {
            // The editor's layers ask for a frame after a zoom; this stage has none.
            showState.requestRender();
            Bitmap capture = StageView.Companion.getLastCapture();
            // Only the size is checked here: the capture must still cover the full 90 x 60 stage.
            return capture != null && capture.getWidth() == 90 && capture.getHeight() == 60;
        });
    }

    @Test
    public void theExportRendersOnTheStage() throws Exception {
        StageView stage = attachStage();
        StateHandler handler = activity.getStateHandler();
        // getStage must return this very view, so the export below has this stage to render on.
        assertSame(stage, handler.getStateModel(EditorShowState.class).getStage());

        AtomicReference<Uri> result = new AtomicReference<>();
        EditorSaveState saveState = handler.getStateModel(EditorSaveState.class);
        // This first call passes callbacks that do nothing and return Unit, as Kotlin function
        // types require. Only the next call's result is checked.
        saveState.exportWithCallbacks(activity, () -> Unit.INSTANCE, () -> Unit.INSTANCE);
        // The callback stores the output URI; await polls for it because the result may arrive
        // after export returns.
        saveState.export(activity, (stateHandler, src, uri) -> result.set(uri));
        await("the export finished", () -> result.get() != null);

        Bitmap exported;
        // The result is a file URI, so its path opens the exported file directly.
        try (FileInputStream in = new FileInputStream(result.get().getPath())) {
            exported = BitmapFactory.decodeStream(in);
        }
        assertNotNull(exported);
        // Equality of the full-size pixels means the export kept the photo at the source's
        // resolution and colours.
        assertArrayEquals(EditorSaveStateTest.pixels(EditorSaveStateTest.source()), EditorSaveStateTest.pixels(exported));
    }
}
