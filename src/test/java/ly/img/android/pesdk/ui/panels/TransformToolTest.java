package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import geometry.TransformMatrix;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import res.ListViewIds;
import res.ViewIds;

/** The transform tool's crop handles on the stage: a dragged corner crops within the photo, a fixed aspect keeps its ratio. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransformToolTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void draggingACropCornerCropsWithinThePhotoAndAFixedAspectKeepsItsRatio() throws Exception {
        EditorActivity editor = EditorUi.open(folder, settingsList -> { });
        TransformSettings transform = editor.getStateHandler().getStateModel(TransformSettings.class);
        EditorUi.click(editor, "Transform");

        // Free: the bottom right corner dragged up and left by a quarter of the 40 x 30 photo.
        float scale = dragCorner(editor, 10, 7.5f);
        editor.menuState.acceptClicked();
        EditorUi.idle();
        assertCrop(transform, 0, 0, 40 - 10, 30 - 7.5f, 1 / scale);

        // Dragged out past the photo, the corner stops at its edge.
        EditorUi.click(editor, "Transform");
        scale = dragCorner(editor, -20, -20);
        assertCrop(transform, 0, 0, 40, 30, 1 / scale);

        // 1 : 1 cuts 30 x 30 from the middle; a corner dragged only sideways shrinks both sides.
        EditorUi.click(editor, "1 : 1");
        scale = dragCorner(editor, 10, 0);
        assertCrop(transform, 5, 0, 25, 20, 1 / scale);

        // The export is the crop, at its size.
        editor.menuState.acceptClicked();
        EditorUi.idle();
        RectF crop = transform.obtainCropRect();
        Bitmap photo = EditorUi.export(editor);
        assertEquals(Math.round(crop.width()), photo.getWidth());
        assertEquals(Math.round(crop.height()), photo.getHeight());

        // The straighten bar dragged to its end, 45 degrees, and back to 40 turns the photo by 40.
        EditorUi.click(editor, "Transform");
        SeekBar bar = editor.findViewById(ListViewIds.straightenBar);
        for (int angle : new int[] {45, 40}) {
            float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (angle + 45) / 90f;
            touch(bar, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, 1);
            touch(bar, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 1);
        }
        assertEquals(40f, transform.getRotation(), 0.01f);
    }

    @Test
    public void aCropSetBeforeTheStartIsShownAndExported() throws Exception {
        // As a saved edit or a host sets it: the stage waits for the photo's size before it renders.
        EditorActivity editor = EditorUi.open(folder, settingsList -> settingsList.getSettingsModel(TransformSettings.class).setCropRect(new RectF(10, 0, 30, 20)));
        Bitmap photo = EditorUi.export(editor);
        assertEquals(20, photo.getWidth());
        assertEquals(20, photo.getHeight());
    }

    /** Drags the crop's bottom right corner on the stage by dx, dy photo pixels; returns the stage's scale at its start. */
    private static float dragCorner(EditorActivity editor, float dx, float dy) {
        EditorUi.idle();
        View stage = editor.findViewById(ViewIds.stageView);
        TransformMatrix world = editor.getStateHandler().getStateModel(EditorShowState.class).obtainImageTransformation();
        RectF crop = editor.getStateHandler().getStateModel(TransformSettings.class).obtainCropRect();
        float[] corner = {crop.right, crop.bottom};
        world.mapPoints(corner);
        float scale = world.mapRadius(1f);
        world.recycle();
        long time = SystemClock.uptimeMillis();
        touch(stage, time, MotionEvent.ACTION_DOWN, corner[0], corner[1]);
        for (int i = 1; i <= 10; i++) {
            touch(stage, time + 300 + i * 20, MotionEvent.ACTION_MOVE, corner[0] - dx * scale * i / 10, corner[1] - dy * scale * i / 10);
        }
        touch(stage, time + 600, MotionEvent.ACTION_UP, corner[0] - dx * scale, corner[1] - dy * scale);
        EditorUi.idle();
        return scale;
    }

    static void touch(View stage, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        stage.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void assertCrop(TransformSettings transform, float left, float top, float right, float bottom, float delta) {
        RectF crop = transform.obtainCropRect();
        String message = crop.toString();
        assertEquals(message, left, crop.left, delta);
        assertEquals(message, top, crop.top, delta);
        assertEquals(message, right, crop.right, delta);
        assertEquals(message, bottom, crop.bottom, delta);
    }
}
