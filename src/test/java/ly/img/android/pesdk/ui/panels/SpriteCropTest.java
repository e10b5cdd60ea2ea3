package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.Consumer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.events.SettingsList;
import assets.ItemDataSource;
import geometry.TransformMatrix;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.layer.ImageStickerLayer;
import ly.img.android.pesdk.backend.layer.StickerRenderer;
import ly.img.android.pesdk.backend.layer.TextLayer;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.panels.item.ImageSourceItem;
import ly.img.android.pesdk.ui.panels.item.ListOptionItem;
import res.ListViewIds;
import res.ViewIds;

/**
 * Jobs 12-14 on a photo cropped with the transform tool: a sticker, a text and a text design placed on a photo point
 * in parts of the whole photo (as saved edits give them) are drawn around that point, not shifted by the crop. On the
 * stage a finger selects, moves and edits them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteCropTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void spritesOnACroppedPhotoAreDrawnAroundTheirPhotoPoint() throws Exception {
        EditorActivity editor = openEditor(settingsList -> { });
        // The transform tool's 1 : 1 crops the 30 x 30 middle of the 40 x 30 photo.
        EditorUi.click(editor, "Transform");
        EditorUi.click(editor, "1 : 1");
        editor.menuState.acceptClicked();
        EditorUi.idle();
        LayerListSettings layers = editor.getStateHandler().getStateModel(LayerListSettings.class);

        EditorUi.click(editor, "Sticker");
        EditorUi.click(editor, "Shapes");
        EditorUi.click(editor, "star");
        SpriteLayerSettings sticker = placeOnPhotoPoint(editor, layers, 14 / 40.0, 21 / 30.0);
        SpriteLayerSettings text = placeOnPhotoPoint(editor, addText(editor, "HELLO"), 14 / 40.0, 21 / 30.0);
        ObviLixToolTest.Companion.addDesign(editor, "HELLO", "Red");
        SpriteLayerSettings design = placeOnPhotoPoint(editor, layers, 14 / 40.0, 21 / 30.0);
        assertEquals(30, EditorUi.export(editor).getWidth());

        for (SpriteLayerSettings sprite : Arrays.asList(sticker, text, design)) {
            // The layer (its touches and its export draw) puts the sprite's centre on that photo point, which the export
            // maps to its place in the crop.
            assertArrayEquals(new float[] {14, 21}, centre(sprite), 0.05f);
        }
    }

    @Test
    public void aTapSelectsASpriteADragMovesItADoubleTapEditsATextAndATapBesideDeselects() throws Exception {
        // A 400 x 300 photo: the sprites' hit areas (10 photo pixels around them) don't fill it.
        Uri photo = EditorUi.png(folder, "large.png", 0xFF3366CC, 400, 300);
        EditorActivity editor = openEditor(settingsList -> settingsList.getSettingsModel(LoadSettings.class).setSource(photo));
        LayerListSettings layers = editor.getStateHandler().getStateModel(LayerListSettings.class);
        EditorUi.click(editor, "Sticker");
        EditorUi.click(editor, "Shapes");
        EditorUi.click(editor, "star");
        SpriteLayerSettings sticker = placeOnPhotoPoint(editor, layers, 0.15, 0.15);
        SpriteLayerSettings text = placeOnPhotoPoint(editor, addText(editor, "ONE"), 0.85, 0.15);
        placeOnPhotoPoint(editor, addText(editor, "TWO"), 0.15, 0.85);
        ObviLixToolTest.Companion.addDesign(editor, "HI", "Red");
        SpriteLayerSettings design = placeOnPhotoPoint(editor, layers, 0.75, 0.75);

        // Each sprite, the first text too (a newer one was added after it), is selected by a tap and shows its options.
        String[] tools = {"imgly_tool_sticker_options", "imgly_tool_text_design_options", "imgly_tool_text_options"};
        SpriteLayerSettings[] sprites = {sticker, design, text};
        for (int i = 0; i < sprites.length; i++) {
            taps(editor, centre(sprites[i]), 1);
            assertSame(sprites[i], layers.getSelectedLayer());
            assertEquals(tools[i], editor.menuState.getCurrentTool().getId());
        }

        // A drag moves the selected text by the photo distance the finger went.
        float[] from = centre(text);
        View stage = rest(editor);
        touch(editor, stage, MotionEvent.ACTION_DOWN, from[0], from[1]);
        touch(editor, stage, MotionEvent.ACTION_MOVE, from[0] - 40, from[1] + 8);
        touch(editor, stage, MotionEvent.ACTION_MOVE, from[0] - 80, from[1] + 15);
        Thread.sleep(300);
        touch(editor, stage, MotionEvent.ACTION_UP, from[0] - 80, from[1] + 15);
        EditorUi.idle();
        assertArrayEquals(new float[] {from[0] - 80, from[1] + 15}, centre(text), 0.5f);

        // A double tap opens its text entry, which edits it.
        taps(editor, centre(text), 2);
        assertEquals("imgly_tool_text", editor.menuState.getCurrentTool().getId());
        EditText input = editor.findViewById(ListViewIds.textInput);
        assertEquals("ONE", input.getText().toString());
        input.setText("EDITED");
        editor.menuState.acceptClicked();
        EditorUi.idle();
        assertEquals("EDITED", ((TextLayerSettings) text).getStickerConfig().getText());

        taps(editor, new float[] {100, 180}, 1);
        assertNull(layers.getSelectedLayer());
    }

    /** The editor on a photo, with a sticker category "Shapes" that holds a star. */
    private EditorActivity openEditor(Consumer<SettingsList> host) throws Exception {
        ItemDataSource star = new ItemDataSource("star", ImageSource.create(EditorUi.png(folder, "star.png", 0xFFFFFFFF)));
        return EditorUi.open(folder, settingsList -> {
            host.accept(settingsList);
            settingsList.getSettingsModel(AssetConfig.class).addAssets(star);
            settingsList.getSettingsModel(UiConfigSticker.class).setStickerLists(Collections.singletonList(new ListOptionItem(
                    "shapes", "Shapes", null, Collections.singletonList(new ImageSourceItem("star", "star", star.getImageSource())))));
        });
    }

    /** Types the text into the text tool and accepts: the text becomes the selected layer. */
    private static LayerListSettings addText(EditorActivity editor, String text) {
        editor.menuState.setToolById("imgly_tool_text");
        EditorUi.idle();
        editor.<EditText>findViewById(ListViewIds.textInput).setText(text);
        editor.menuState.acceptClicked();
        EditorUi.idle();
        return editor.getStateHandler().getStateModel(LayerListSettings.class);
    }

    /** The photo point that the sprite's layer puts the sprite's centre on. */
    private static float[] centre(SpriteLayerSettings sprite) {
        Object layer = sprite.getLayer();
        TransformMatrix matrix = layer instanceof ImageStickerLayer ? ((ImageStickerLayer) layer).obtainSpriteMatrix()
                : layer instanceof TextLayer ? ((TextLayer) layer).obtainSpriteMatrix() : ((StickerRenderer) layer).obtainSpriteMatrix();
        float[] centre = {0, 0};
        matrix.mapPoints(centre);
        matrix.recycle();
        return centre;
    }

    /** The finger's quick taps on the stage at the photo point. */
    private static void taps(EditorActivity editor, float[] photoPoint, int count) throws InterruptedException {
        View stage = rest(editor);
        for (int i = 0; i < count; i++) {
            touch(editor, stage, MotionEvent.ACTION_DOWN, photoPoint[0], photoPoint[1]);
            touch(editor, stage, MotionEvent.ACTION_UP, photoPoint[0], photoPoint[1]);
        }
        EditorUi.idle();
    }

    /**
     * The finger rests longer than a double tap takes, so its next touch starts a new gesture; the stage, laid out on
     * the whole screen, where the sprites are larger than their handles.
     */
    private static View rest(EditorActivity editor) throws InterruptedException {
        Thread.sleep(300);
        EditorUi.layout(editor);
        EditorUi.idle();
        return editor.findViewById(ViewIds.stageView);
    }

    /** The finger's event on the stage at the photo point. */
    private static void touch(EditorActivity editor, View stage, int action, float x, float y) {
        TransformMatrix world = editor.getStateHandler().getStateModel(EditorShowState.class).obtainImageTransformation();
        float[] point = {x, y};
        world.mapPoints(point);
        world.recycle();
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, point[0], point[1], 0);
        stage.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Puts the selected sprite on the photo point (x, y) in parts of the whole photo, as a saved edit holds it; then back to the main menu. */
    private static SpriteLayerSettings placeOnPhotoPoint(EditorActivity editor, LayerListSettings layers, double x, double y) {
        SpriteLayerSettings sprite = (SpriteLayerSettings) layers.getSelectedLayer();
        sprite.setNormalizedXValue(x);
        sprite.setNormalizedYValue(y);
        editor.menuState.acceptClicked();
        EditorUi.idle();
        return sprite;
    }
}
