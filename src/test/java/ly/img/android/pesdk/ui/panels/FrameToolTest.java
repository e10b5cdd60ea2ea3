package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.events.SettingsList;
import app.license.AppContextProvider;
import app.license.EditorMode;
import assets.FrameAsset;
import editor.EditorBuilder;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.panels.item.FrameItem;

/** The frame tool in the editor: pick a frame, set its width and opacity, remove it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameToolTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Uri png(String name, int color) throws Exception {
        File file = folder.newFile(name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The editor on a photo, with the frames a host configures: "Art", and "Square" for 1:1 crops only. */
    private EditorActivity openEditor(FrameAsset... frames) throws Exception {
        // The host app's context is known before it configures the editor.
        AppContextProvider.setContext(RuntimeEnvironment.getApplication());
        SettingsList settingsList = new SettingsList(EditorMode.PESDK);
        settingsList.getSettingsModel(LoadSettings.class).setSource(png("photo.png", 0xFF3366CC));
        settingsList.getSettingsModel(AssetConfig.class).addAssets(frames);
        for (FrameAsset frame : frames) {
            settingsList.getSettingsModel(UiConfigFrame.class).getFrameList().add(new FrameItem(frame.getId(), frame.getId(), null));
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                new EditorBuilder(host).setSettingsList(settingsList).getIntent()).setup().get();
        idle();
        return editor;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    private static ArrayList<View> find(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        layout(activity).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /** Taps the entry whose label shows the text, as a user would. */
    private static void click(Activity activity, String label) {
        ArrayList<View> found = find(activity, label);
        assertTrue("no entry " + label, !found.isEmpty());
        View item = found.get(found.size() - 1);
        while (!item.isClickable()) item = (View) item.getParent();
        item.performClick();
        idle();
    }

    @Test
    public void aFrameIsPickedFromTheMenuItsWidthAndOpacitySetAndRemoved() throws Exception {
        FrameAsset art = new FrameAsset("imgly_frame_art", ImageSource.create(png("art.png", 0xFFFF0000)), 0.1f);
        EditorActivity editor = openEditor(art);
        FrameSettings frame = editor.getStateHandler().getStateModel(FrameSettings.class);

        // Without a frame, the frame tool goes on to the frame list at once.
        click(editor, "Frame");
        assertEquals("imgly_tool_frame_replacement", editor.menuState.getCurrentTool().getId());
        click(editor, "imgly_frame_art");
        assertEquals("imgly_frame_art", frame.getFrameConfig().getId());
        assertEquals(0.1f, frame.getFrameScale(), 0f);
        editor.menuState.acceptClicked();
        idle();

        FrameOptionToolPanel options = (FrameOptionToolPanel) editor.menuState.getCurrentPanel();
        click(editor, "Width");
        options.onValueChanged(options.slider, 0.25f);
        assertEquals(0.25f, frame.getFrameScale(), 0f);
        click(editor, "Opacity");
        options.onValueChanged(options.slider, 0.5f);
        assertEquals(0.5f, frame.getFrameOpacity(), 0f);

        // "None" in the frame list removes the frame.
        click(editor, "Replace");
        click(editor, "None");
        assertTrue(frame.getFrameConfig().isNone());
    }

    @Test
    public void framesThatTheCropDoesNotSupportAreNotListed() throws Exception {
        FrameAsset square = new FrameAsset("imgly_frame_square", ImageSource.create(png("square.png", 0xFF00FF00)), 0.1f, -1,
                new assets.CropAspect("imgly_crop_1_1", 1, 1, false));
        FrameAsset old = new FrameAsset("imgly_frame_old", ImageSource.create(png("old.png", 0xFF00FF00)), 0.1f, -1, null,
                false, false, true);
        EditorActivity editor = openEditor(square, old);
        click(editor, "Frame");
        assertTrue(find(editor, "imgly_frame_square").isEmpty());
        assertTrue(find(editor, "imgly_frame_old").isEmpty());
        assertTrue(!find(editor, "None").isEmpty());
        assertSame(FrameToolPanel.class, editor.menuState.getCurrentPanel().getClass());
    }
}
