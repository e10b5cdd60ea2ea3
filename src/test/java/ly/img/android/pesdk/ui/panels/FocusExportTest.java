package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ly.img.android.R;
import ly.img.android.pesdk.backend.operator.rox.FocusOperationTest;
import ly.img.android.pesdk.ui.activity.EditorActivity;

/** Job 7's render: a focus picked in the focus tool blurs the exported photo around the focus. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FocusOperationTest.Recorder.class)
public class FocusExportTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void radialFocusFromTheFocusToolBlursTheExport() throws Exception {
        FocusOperationTest.Recorder.values.clear();
        EditorActivity editor = EditorUi.open(folder, settingsList -> { });
        EditorUi.click(editor, "Focus");
        EditorUi.click(editor, "Radial");
        // The tool's accept closes it, the main menu's exports.
        editor.findViewById(R.id.acceptButton).performClick();
        EditorUi.idle();
        Bitmap photo = EditorUi.export(editor);

        assertEquals(40, photo.getWidth());
        assertEquals(30, photo.getHeight());
        // The default focus: sharp in the middle within a quarter of the shorter side, blurred from half of it.
        assertArrayEquals(new float[] {0.5f, 0.5f}, FocusOperationTest.Recorder.values.get("u_startPosition"), 1e-4f);
        assertArrayEquals(new float[] {0.25f}, FocusOperationTest.Recorder.values.get("u_size"), 1e-4f);
        assertArrayEquals(new float[] {0.25f}, FocusOperationTest.Recorder.values.get("u_gradientSize"), 1e-4f);
    }
}
