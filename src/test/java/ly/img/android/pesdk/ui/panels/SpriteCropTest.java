package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import assets.ItemDataSource;
import geometry.TransformMatrix;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.layer.ImageStickerLayer;
import ly.img.android.pesdk.backend.layer.StickerRenderer;
import ly.img.android.pesdk.backend.layer.TextLayer;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.panels.item.ImageSourceItem;
import ly.img.android.pesdk.ui.panels.item.ListOptionItem;
import res.ListViewIds;

/**
 * Jobs 12-14 on a photo cropped with the transform tool: a sticker, a text and a text design placed on a photo point
 * in parts of the whole photo (as saved edits give them) are drawn around that point, not shifted by the crop.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteCropTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void spritesOnACroppedPhotoAreDrawnAroundTheirPhotoPoint() throws Exception {
        ItemDataSource star = new ItemDataSource("star", ImageSource.create(EditorUi.png(folder, "star.png", 0xFFFFFFFF)));
        EditorActivity editor = EditorUi.open(folder, settingsList -> {
            settingsList.getSettingsModel(AssetConfig.class).addAssets(star);
            settingsList.getSettingsModel(UiConfigSticker.class).setStickerLists(Collections.singletonList(new ListOptionItem(
                    "shapes", "Shapes", null, Collections.singletonList(new ImageSourceItem("star", "star", star.getImageSource())))));
        });
        // The transform tool's 1 : 1 crops the 30 x 30 middle of the 40 x 30 photo.
        EditorUi.click(editor, "Transform");
        EditorUi.click(editor, "1 : 1");
        editor.menuState.acceptClicked();
        EditorUi.idle();
        LayerListSettings layers = editor.getStateHandler().getStateModel(LayerListSettings.class);

        EditorUi.click(editor, "Sticker");
        EditorUi.click(editor, "Shapes");
        EditorUi.click(editor, "star");
        SpriteLayerSettings sticker = placeOnPhotoPoint(editor, layers);
        editor.menuState.setToolById("imgly_tool_text");
        EditorUi.idle();
        editor.<EditText>findViewById(ListViewIds.textInput).setText("HELLO");
        editor.menuState.acceptClicked();
        EditorUi.idle();
        SpriteLayerSettings text = placeOnPhotoPoint(editor, layers);
        ObviLixToolTest.Companion.addDesign(editor, "HELLO", "Red");
        SpriteLayerSettings design = placeOnPhotoPoint(editor, layers);
        assertEquals(30, EditorUi.export(editor).getWidth());

        for (SpriteLayerSettings sprite : Arrays.asList(sticker, text, design)) {
            // The layer (its touches and its export draw) puts the sprite's centre on that photo point, which the export
            // maps to its place in the crop.
            Object layer = sprite.getLayer();
            TransformMatrix matrix = layer instanceof ImageStickerLayer ? ((ImageStickerLayer) layer).obtainSpriteMatrix()
                    : layer instanceof TextLayer ? ((TextLayer) layer).obtainSpriteMatrix() : ((StickerRenderer) layer).obtainSpriteMatrix();
            float[] centre = {0, 0};
            matrix.mapPoints(centre);
            matrix.recycle();
            assertArrayEquals(new float[] {14, 21}, centre, 0.05f);
        }
    }

    /** Puts the selected sprite on photo point (14, 21) as a saved edit holds it, in parts of the whole photo; then back to the main menu. */
    private static SpriteLayerSettings placeOnPhotoPoint(EditorActivity editor, LayerListSettings layers) {
        SpriteLayerSettings sprite = (SpriteLayerSettings) layers.getSelectedLayer();
        sprite.setNormalizedXValue(14 / 40.0);
        sprite.setNormalizedYValue(21 / 30.0);
        editor.menuState.acceptClicked();
        EditorUi.idle();
        return sprite;
    }
}
