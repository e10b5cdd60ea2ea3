package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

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
import java.util.Arrays;

import app.events.SettingsList;
import app.license.AppContextProvider;
import app.license.EditorMode;
import assets.ItemDataSource;
import editor.EditorBuilder;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.panels.item.ImageSourceItem;
import ly.img.android.pesdk.ui.panels.item.ListOptionItem;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import res.ListViewIds;

/** The sticker tool in the editor: pick a sticker from a category, colour, adjust, flip and delete it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerToolTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A file of one colour, as a gallery or a host would hand it over. */
    Uri png(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = folder.newFile(name);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
        return Uri.fromFile(file);
    }

    /** The editor on a photo, with the sticker category "Shapes" a host configures. */
    private EditorActivity openEditor(ItemDataSource... stickers) throws Exception {
        AppContextProvider.setContext(RuntimeEnvironment.getApplication());
        SettingsList settingsList = new SettingsList(EditorMode.PESDK);
        settingsList.getSettingsModel(LoadSettings.class).setSource(png("photo.png", 0xFF3366CC));
        settingsList.getSettingsModel(AssetConfig.class).addAssets(stickers);
        ArrayList<ImageSourceItem> items = new ArrayList<>();
        for (ItemDataSource sticker : stickers) items.add(new ImageSourceItem(sticker.getId(), sticker.getId(), sticker.getImageSource()));
        settingsList.getSettingsModel(UiConfigSticker.class).setStickerLists(
                Arrays.asList(new ListOptionItem("shapes", "Shapes", null, items)));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                new EditorBuilder(host).setSettingsList(settingsList).getIntent()).setup().get();
        FrameToolTest.idle();
        return editor;
    }

    @Test
    public void aStickerIsPickedColouredAdjustedFlippedAndDeleted() throws Exception {
        ItemDataSource star = new ItemDataSource("star", ImageSource.create(png("star.png", 0xFFFFFFFF)),
                ItemDataSource.StickerOptionMode.COLORIZED_STICKER);
        EditorActivity editor = openEditor(star);
        LayerListSettings layers = editor.getStateHandler().getStateModel(LayerListSettings.class);

        FrameToolTest.click(editor, "Sticker");
        assertEquals("imgly_tool_sticker_selection", editor.menuState.getCurrentTool().getId());
        FrameToolTest.click(editor, "Shapes");
        FrameToolTest.click(editor, "star");
        ImageStickerLayerSettings sticker = (ImageStickerLayerSettings) layers.getSelectedLayer();
        assertSame(star, sticker.getStickerConfigValue());
        assertTrue(layers.getLayerSettingsList().contains(sticker));
        assertEquals("imgly_tool_sticker_options", editor.menuState.getCurrentTool().getId());

        // A colorized sticker offers its ink colour.
        FrameToolTest.click(editor, "Colour");
        assertEquals("imgly_tool_sticker_ink_color", editor.menuState.getCurrentTool().getId());
        FrameToolTest.click(editor, "Red");
        assertEquals(0xFFE75050, sticker.getColorizeColor());
        editor.menuState.acceptClicked();
        FrameToolTest.idle();

        StickerOptionToolPanel options = (StickerOptionToolPanel) editor.menuState.getCurrentPanel();
        FrameToolTest.click(editor, "Opacity");
        options.onValueChanged((SeekSlider) options.getPanelView().findViewById(ListViewIds.seekSlider), 0.4f);
        assertEquals(0.4f, sticker.getOpacity(), 0f);

        FrameToolTest.click(editor, "Flip H");
        assertTrue(sticker.isHorizontalMirrored());
        FrameToolTest.click(editor, "Delete");
        assertFalse(layers.getLayerSettingsList().contains(sticker));
    }
}
