/*
 * Checks the frame tool from the main menu through to the exported photo. openEditor registers
 * each FrameAsset both in the asset config and, as a FrameItem, in the frame list. Each item's
 * label is the asset id, so the tests click frames by id. art supplies each frame's image, and the
 * export test reads its colour back from a corner pixel. The last test shows that frames the
 * current crop cannot take are left out of the list.
 */
package ly.img.android.pesdk.ui.panels;

import static ly.img.android.pesdk.ui.panels.EditorUi.click;
import static ly.img.android.pesdk.ui.panels.EditorUi.find;
import static ly.img.android.pesdk.ui.panels.EditorUi.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import assets.CropAspect;
import assets.FrameAsset;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.panels.item.FrameItem;

/** The frame tool in the editor: pick a frame, set its width and opacity, remove it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameToolTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The editor with the frames a host configures, each listed under its id. */
    private EditorActivity openEditor(FrameAsset... frames) throws Exception {
        // Every FrameItem uses the asset id as both its id and its label, which is why clicks name
        // frames by id rather than by a display title.
        return EditorUi.open(folder, settingsList -> {
            settingsList.getSettingsModel(AssetConfig.class).addAssets(frames);
            for (FrameAsset frame : frames) {
                settingsList.getSettingsModel(UiConfigFrame.class).getFrameList().add(new FrameItem(frame.getId(), frame.getId(), null));
            }
        });
    }

    private ImageSource art(String name) throws Exception {
        // The frame image is a PNG that png writes in the temporary folder in 0xFFFF0000, the
        // colour the export test later finds at the photo's corner.
        return ImageSource.create(png(folder, name, 0xFFFF0000));
    }

    @Test
    public void aFrameIsPickedFromTheMenuItsWidthAndOpacitySetAndRemoved() throws Exception {
        // The asset's 0.1f becomes the frame scale as soon as the frame is picked, as the
        // assertion on the scale checks.
        EditorActivity editor = openEditor(new FrameAsset("imgly_frame_art", art("art.png"), 0.1f));
        FrameSettings frame = editor.getStateHandler().getStateModel(FrameSettings.class);

        // Without a frame, the frame tool goes on to the frame list at once.
        click(editor, "Frame");
        // The tool id shows that the replacement list opened straight away, without a click on
        // Replace.
        assertEquals("imgly_tool_frame_replacement", editor.menuState.getCurrentTool().getId());
        click(editor, "imgly_frame_art");
        assertEquals("imgly_frame_art", frame.getFrameConfig().getId());
        assertEquals(0.1f, frame.getFrameScale(), 0f);
        // Accepting closes the replacement list, which brings the Width and Opacity sliders below
        // within reach.
        editor.menuState.acceptClicked();
        EditorUi.idle();

        EditorUi.slide(editor, "Width", 0.25f);
        // A slider moved to 0.25 sets the frame scale to 0.25, allowing 0.01 either way.
        assertEquals(0.25f, frame.getFrameScale(), 0.01f);
        EditorUi.slide(editor, "Opacity", 0.5f);
        assertEquals(0.5f, frame.getFrameOpacity(), 0.01f);

        // "None" in the frame list removes the frame.
        click(editor, "Replace");
        click(editor, "None");
        assertTrue(frame.getFrameConfig().isNone());
    }

    @Test
    public void aPickedFrameIsDrawnInTheExport() throws Exception {
        EditorActivity editor = openEditor(new FrameAsset("imgly_frame_art", art("art.png"), 0.1f));
        click(editor, "Frame");
        click(editor, "imgly_frame_art");
        editor.menuState.acceptClicked();
        EditorUi.idle();
        // The first accept closes the frame list and the second closes the frame tool, so the
        // export happens back at the main menu.
        editor.menuState.acceptClicked();
        EditorUi.idle();
        // The red frame runs along the photo's edge.
        assertEquals(0xFFFF0000, EditorUi.export(editor).getPixel(0, 0));
    }

    @Test
    public void framesThatTheCropDoesNotSupportAreNotListed() throws Exception {
        // The square frame is bound to the 1 : 1 crop aspect. The other frame is built with the
        // longer constructor's extra flags.
        EditorActivity editor = openEditor(
                new FrameAsset("imgly_frame_square", art("square.png"), 0.1f, -1, new CropAspect("imgly_crop_1_1", 1, 1, false)),
                new FrameAsset("imgly_frame_old", art("old.png"), 0.1f, -1, null, false, false, true));
        click(editor, "Frame");
        assertTrue(find(editor, "imgly_frame_square").isEmpty());
        assertTrue(find(editor, "imgly_frame_old").isEmpty());
        assertTrue(!find(editor, "None").isEmpty());
        // assertSame on the class requires the panel to be exactly FrameToolPanel, not a subclass.
        assertSame(FrameToolPanel.class, editor.menuState.getCurrentPanel().getClass());
    }
}
