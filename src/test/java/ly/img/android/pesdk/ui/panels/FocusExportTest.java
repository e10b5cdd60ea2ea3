package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.function.Consumer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import geometry.TransformMatrix;
import ly.img.android.R;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.operator.rox.FocusOperationTest;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import res.ViewIds;

/** Job 7's render: a focus picked in the focus tool blurs the exported photo around the focus. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FocusOperationTest.Recorder.class)
public class FocusExportTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void radialFocusFromTheFocusToolBlursTheExport() throws Exception {
        EditorActivity editor = radialFocus(photo -> { });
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

    @Test
    public void focusCentreDraggedOnACroppedPhotoBlursThePhotoPointUnderTheFinger() throws Exception {
        // The transform tool's 1 : 1 crops the 30 x 30 middle of the 40 x 30 photo.
        EditorActivity editor = radialFocus(photo -> {
            EditorUi.click(photo, "Transform");
            EditorUi.click(photo, "1 : 1");
            photo.menuState.acceptClicked();
            EditorUi.idle();
        });
        // The finger takes the focus from the middle to the stage point that shows photo point (14, 21).
        TransformMatrix world = editor.getStateHandler().getStateModel(EditorShowState.class).obtainImageTransformation();
        float[] points = {20, 15, 14, 21};
        world.mapPoints(points);
        world.recycle();
        View stage = editor.findViewById(ViewIds.stageView);
        long time = SystemClock.uptimeMillis();
        TransformToolTest.touch(stage, time, MotionEvent.ACTION_DOWN, points[0], points[1]);
        for (int i = 1; i <= 10; i++) {
            TransformToolTest.touch(stage, time + 300 + i * 20, MotionEvent.ACTION_MOVE,
                    points[0] + (points[2] - points[0]) * i / 10, points[1] + (points[3] - points[1]) * i / 10);
        }
        TransformToolTest.touch(stage, time + 600, MotionEvent.ACTION_UP, points[2], points[3]);
        editor.findViewById(R.id.acceptButton).performClick();
        EditorUi.idle();
        EditorUi.export(editor);

        // The blur centre is that point's place in the rendered crop.
        assertArrayEquals(new float[] {9 / 30f, 21 / 30f}, FocusOperationTest.Recorder.values.get("u_startPosition"), 1e-3f);
    }

    /** The editor on the photo, after [before] edits it, with the focus tool's radial focus picked. */
    private EditorActivity radialFocus(Consumer<EditorActivity> before) throws Exception {
        FocusOperationTest.Recorder.values.clear();
        EditorActivity editor = EditorUi.open(folder, settingsList -> { });
        before.accept(editor);
        EditorUi.click(editor, "Focus");
        EditorUi.click(editor, "Radial");
        return editor;
    }
}
