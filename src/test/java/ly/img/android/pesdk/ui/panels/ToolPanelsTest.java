/*
 * Drives the photo editor under Robolectric with native graphics, as a user would. openEditor
 * writes a small solid PNG to a temporary folder, points the settings list's LoadSettings at it,
 * and starts EditorActivity with the intent that EditorBuilder makes from that list. The tests
 * then tap labels with clickLabel and drag slider thumbs with drag or dragTo, and read the results
 * from the state models of the editor's state handler. Every gesture calls settle afterwards, and
 * clickLabel also calls it before, so each step finds a laid-out 1080 x 1920 window and no pending
 * main-thread work.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import adjustment.ToolId;
import app.events.SettingsList;
import app.license.EditorMode;
import editor.EditorBuilder;
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment;
import ly.img.android.pesdk.ui.panels.item.RangeItem;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import res.ViewIds;

/** The filter, adjustment and focus tools, opened from the editor's main menu on a photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolPanelsTest {
    /**
     * JUnit creates a fresh folder for each test and deletes it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The photo must exist and the source must be set before the activity is built, because the
     * settings list travels in the launch intent.
     */
    private EditorActivity openEditor(SettingsList settingsList) throws Exception {
        File file = folder.newFile("photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument does not change the stored pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        settingsList.getSettingsModel(LoadSettings.class).setSource(Uri.fromFile(file));
        // EditorBuilder needs an activity to build its intent, so a plain activity is started
        // first to serve as that host.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                new EditorBuilder(host).setSettingsList(settingsList).getIntent()).setup().get();
        // Settling here lays out the main menu, so the tests can find its labels right away.
        settle(editor);
        return editor;
    }

    /** Lays the window out at phone size and lets posted work and animations finish. */
    private static void settle(Activity activity) {
        // Advancing the main looper clock by one second runs the work posted during setup and any
        // delayed callbacks due in that time, before the measure pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs fix the decor view at phone size. Without a layout pass the views would
        // have zero size, and the slider x positions would all collapse to zero.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // A second idle runs the work that the layout pass itself posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the item whose label shows the text, as a user would. */
    private static void clickLabel(Activity activity, String label) {
        settle(activity);
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the label, ignoring case. The
        // first view in traversal order is the one that gets tapped.
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertTrue("no entry " + label, !found.isEmpty());
        View item = found.get(0);
        // A matched label is often a TextView inside a row, so the loop climbs to the nearest
        // clickable ancestor that handles the tap.
        while (!item.isClickable()) {
            item = (View) item.getParent();
        }
        // performClick calls the click listener synchronously, with no touch events.
        item.performClick();
        settle(activity);
    }

    /** Drags the slider's thumb to the given value and lets go. */
    private static void drag(Activity activity, SeekSlider slider, float value) {
        // Two steps turn the value into a pixel x: first a normalized position on the slider, then
        // an x in the slider's own coordinates.
        dragTo(activity, slider, slider.valueToX(slider.valueToNormalized(value)));
    }

    /** Drags the slider's thumb to the given x and lets go. */
    private static void dragTo(Activity activity, SeekSlider slider, float to) {
        long now = SystemClock.uptimeMillis();
        // The press starts where the thumb is now, so ACTION_DOWN lands on the thumb and the move
        // drags it.
        float from = slider.valueToX(slider.getPercentageProgress());
        float y = slider.getHeight() / 2f;
        // All three events share one down time, and their event times are 0, 50 and 100 ms after
        // it. That makes the gesture a press, a move to the target x, and a release.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, to, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to, y, 0));
        settle(activity);
    }

    private static String editorId(EditorActivity editor) {
        // The menu state's current tool id shows which panel a tap opened. The tests compare it
        // with ids such as imgly_tool_adjustment.
        return editor.menuState.getCurrentTool().getId();
    }

    @Test
    public void adjustFromTheMainMenuSetsTheBrightnessWithTheSlider() throws Exception {
        EditorActivity editor = openEditor(new SettingsList(EditorMode.PESDK));
        clickLabel(editor, "Adjust");
        // The Adjust entry must switch the current tool before any of its sub-items can be tapped.
        assertEquals("imgly_tool_adjustment", editorId(editor));

        clickLabel(editor, "Brightness");
        // The seek slider is only looked up after Brightness is chosen, because that choice is
        // what puts it on screen.
        SeekSlider slider = editor.findViewById(ViewIds.seekSlider);
        drag(editor, slider, 0.5f);
        ColorAdjustmentSettings colors = editor.getStateHandler().getStateModel(ColorAdjustmentSettings.class);
        // The 0.01 tolerance absorbs the rounding when a value becomes a pixel x and back.
        assertEquals(0.5f, colors.getBrightness(), 0.01f);
    }

    @Test
    public void theSliderSnapsToNeutralAndUndoTakesBackTheLastDrag() throws Exception {
        EditorActivity editor = openEditor(new SettingsList(EditorMode.PESDK));
        ColorAdjustmentSettings colors = editor.getStateHandler().getStateModel(ColorAdjustmentSettings.class);
        clickLabel(editor, "Adjust");
        clickLabel(editor, "Brightness");
        SeekSlider slider = editor.findViewById(ViewIds.seekSlider);
        // Brightness first moves away from 0, so the next drag back near 0 is a real change that
        // can snap.
        drag(editor, slider, 0.5f);
        // A drag that ends within the snap zone around 0 gives exactly 0.
        dragTo(editor, slider, slider.valueToX(slider.valueToNormalized(0f)) + slider.snapThreshold / 2f);
        // A delta of 0 demands the exact snapped value, not just a value near 0.
        assertEquals(0f, colors.getBrightness(), 0f);
        // A third change, to -0.5, is the drag that undo should take back.
        drag(editor, slider, -0.5f);

        // The quick options are a divider, undo and redo; undo is offered once there is a change.
        androidx.recyclerview.widget.RecyclerView quick = editor.findViewById(ViewIds.quickOptions);
        View undo = quick.getChildAt(1);
        assertTrue(undo.isEnabled());
        // Undo reverts only the last drag, from -0.5 to the snapped 0, which is why exactly 0 is
        // expected.
        undo.performClick();
        settle(editor);
        assertEquals(0f, colors.getBrightness(), 0f);
    }

    @Test
    public void saturationAboveZeroIsHalvedOnTheSliderAndResetClearsAll() throws Exception {
        EditorActivity editor = openEditor(new SettingsList(EditorMode.PESDK));
        // A host configuration can add the reset entry (id 14) to the tools.
        editor.getStateHandler().getStateModel(UiConfigAdjustment.class).getTools().add(new RangeItem(14, ToolId.reset, null));
        ColorAdjustmentSettings colors = editor.getStateHandler().getStateModel(ColorAdjustmentSettings.class);
        clickLabel(editor, "Adjust");
        clickLabel(editor, "Saturation");
        // Per the assertion below, slider value 0.5 must store saturation 1.0, twice the slider
        // value.
        drag(editor, editor.findViewById(ViewIds.seekSlider), 0.5f);
        assertEquals(1f, colors.getSaturation(), 0.02f);

        // Gamma sits around 1, and the slider's negative half is stretched by two.
        clickLabel(editor, "Gamma");
        // The assertion expects slider -0.4 to store gamma 0.8, that is 1 + (-0.4) / 2.
        drag(editor, editor.findViewById(ViewIds.seekSlider), -0.4f);
        assertEquals(0.8f, colors.getGamma(), 0.01f);

        clickLabel(editor, "Contrast");
        drag(editor, editor.findViewById(ViewIds.seekSlider), -0.5f);
        // Contrast maps one to one: slider -0.5 stores -0.5.
        assertEquals(-0.5f, colors.getContrast(), 0.01f);

        // One tap on Reset must zero both the saturation and the contrast set above.
        clickLabel(editor, "Reset");
        assertEquals(0f, colors.getSaturation(), 0f);
        assertEquals(0f, colors.getContrast(), 0f);
    }

    @Test
    public void focusFromTheMainMenuSetsTheModeAndIntensity() throws Exception {
        EditorActivity editor = openEditor(new SettingsList(EditorMode.PESDK));
        FocusSettings focus = editor.getStateHandler().getStateModel(FocusSettings.class);
        clickLabel(editor, "Focus");
        assertEquals("imgly_tool_focus", editorId(editor));

        // Choosing a focus mode puts the intensity slider on screen, as the visibility check below
        // confirms.
        clickLabel(editor, "Mirrored");
        assertEquals(FocusSettings.Mode.MIRRORED, focus.getFocusMode());
        SeekSlider slider = editor.findViewById(ViewIds.seekSlider);
        assertEquals(View.VISIBLE, slider.getVisibility());
        drag(editor, slider, 0.8f);
        // The intensity is stored as the slider value, here 0.8.
        assertEquals(0.8f, focus.getIntensity(), 0.01f);

        // Without focus there is no intensity to set: the slider hides.
        clickLabel(editor, "None");
        // The "None" tap switches the focus mode to NO_FOCUS.
        assertEquals(FocusSettings.Mode.NO_FOCUS, focus.getFocusMode());
        // The slider becomes INVISIBLE, not GONE, so it still takes its place in the layout.
        assertEquals(View.INVISIBLE, slider.getVisibility());
    }

    @Test
    public void filterFromACategorySetsTheFilterAndItsIntensity() throws Exception {
        EditorActivity editor = openEditor(new SettingsList(EditorMode.PESDK));
        FilterSettings filter = editor.getStateHandler().getStateModel(FilterSettings.class);
        clickLabel(editor, "Filter");
        assertEquals("imgly_tool_filter", editorId(editor));

        // A category opens to list its filters.
        clickLabel(editor, "B&W");
        // Litho can only be tapped once the B&W category has opened and listed it.
        clickLabel(editor, "Litho");
        // The chosen filter is checked by its id, not by its label.
        assertEquals("imgly_lut_litho", filter.getFilter().getId());
        SeekSlider slider = editor.findViewById(ViewIds.seekSlider);
        drag(editor, slider, 0.4f);
        // The filter intensity follows the slider value directly, here 0.4.
        assertEquals(0.4f, filter.getIntensity(), 0.01f);

        // Another filter with the same default intensity keeps the chosen one.
        clickLabel(editor, "Plate");
        assertEquals("imgly_lut_plate", filter.getFilter().getId());
        assertEquals(0.4f, filter.getIntensity(), 0.01f);
        // No filter has no intensity: the slider hides. Closing the category lists it no more.
        clickLabel(editor, "None");
        assertEquals("imgly_filter_none", filter.getFilter().getId());
        assertEquals(View.INVISIBLE, slider.getVisibility());
        // Tapping the open category's label again closes it.
        clickLabel(editor, "B&W");
        ArrayList<View> found = new ArrayList<>();
        // Searching the whole window for Litho shows the category's list has collapsed.
        editor.getWindow().getDecorView().findViewsWithText(found, "Litho", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.isEmpty());
    }
}
