/*
 * Checks the overlay tool against three configured items. None and Golden are backed by assets,
 * while Lost has no registered asset. openOverlayTool registers Golden's asset, lists the three
 * items, stores the OverlaySettings model in the overlay field and opens the tool. The tests read
 * that field after clicking items, blend modes and the slider.
 */
package ly.img.android.pesdk.ui.panels;

import static ly.img.android.pesdk.ui.panels.EditorUi.click;
import static ly.img.android.pesdk.ui.panels.EditorUi.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import assets.OverlayAsset;
import blending.BlendMode;
import ly.img.android.R;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay;
import ly.img.android.pesdk.ui.panels.item.IdentifiedItem;
import ly.img.android.pesdk.ui.panels.item.OverlayItem;

/** The overlay tool in the editor: pick an overlay, its blend mode and its intensity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayToolTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by openOverlayTool, so it is valid only after that call.
     */
    private OverlaySettings overlay;

    /**
     * The overlay tool, opened from the main menu of an editor with the overlays a host configures:
     * None, Golden, and Lost, whose asset it forgot.
     */
    private EditorActivity openOverlayTool() throws Exception {
        // Golden starts with the SCREEN blend mode and an intensity of 0.8; picking it copies both
        // into the overlay settings.
        OverlayAsset golden = new OverlayAsset("imgly_overlay_golden", ImageSource.create(png(folder, "golden.png", 0xFFFFCC00)), BlendMode.SCREEN, 0.8f);
        EditorActivity editor = EditorUi.open(folder, settingsList -> {
            settingsList.getSettingsModel(AssetConfig.class).addAssets(golden);
            // The explicit type argument makes asList build a list of IdentifiedItem rather than
            // one of OverlayItem.
            settingsList.getSettingsModel(UiConfigOverlay.class).setOverlays(Arrays.<IdentifiedItem>asList(
                    new OverlayItem("imgly_overlay_none", "None", null),
                    new OverlayItem("imgly_overlay_golden", "Golden", null),
                    new OverlayItem("imgly_overlay_lost", "Lost", null)));
        });
        overlay = editor.getStateHandler().getStateModel(OverlaySettings.class);
        click(editor, "Overlay");
        return editor;
    }

    @Test
    public void anOverlayIsPickedWithItsBlendModeAndIntensity() throws Exception {
        EditorActivity editor = openOverlayTool();
        click(editor, "Golden");
        assertEquals("imgly_overlay_golden", overlay.getOverlayAsset().getId());
        assertEquals(BlendMode.SCREEN, overlay.getBlendMode());
        assertEquals(0.8f, overlay.getIntensity(), 0f);

        // The same overlay again takes the next blend mode of the list.
        click(editor, "Golden");
        // A second click on the overlay already picked moves from SCREEN to LIGHTEN, the next
        // blend mode in the list.
        assertEquals(BlendMode.LIGHTEN, overlay.getBlendMode());
        click(editor, "Multiply");
        assertEquals(BlendMode.MULTIPLY, overlay.getBlendMode());

        // Dragging the menu slider to 0.3 sets the intensity to 0.3, allowing 0.01 either way.
        EditorUi.drag(editor, R.id.menuSlider, 0.3f);
        assertEquals(0.3f, overlay.getIntensity(), 0.01f);

        // None removes the overlay and keeps the blend mode.
        click(editor, "None");
        assertSame(OverlayAsset.NONE, overlay.getOverlayAsset());
        assertEquals(BlendMode.MULTIPLY, overlay.getBlendMode());
    }

    @Test
    public void anOverlayWithoutItsAssetChangesNothing() throws Exception {
        EditorActivity editor = openOverlayTool();
        click(editor, "Lost");
        // Without an asset, clicking Lost leaves the overlay at NONE and the blend mode at its
        // starting NORMAL.
        assertSame(OverlayAsset.NONE, overlay.getOverlayAsset());
        assertEquals(BlendMode.NORMAL, overlay.getBlendMode());
    }
}
