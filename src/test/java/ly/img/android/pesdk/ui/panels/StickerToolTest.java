/*
 * Drives the sticker tool through its menus and checks the layer settings each step leaves behind.
 * Most tests open the editor with a "Shapes" category built from the given stickers, click entries
 * by their visible label, and read the selected layer from the layer list. Other tests start from
 * the launcher with the default packs, restore a layer from saved-edit JSON, or answer a gallery
 * pick intent with a picture. Several tests also export the photo or check the layer order.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.launcher.EditorLauncher;
import assets.ItemDataSource;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.panels.item.AddPersonalStickerItem;
import ly.img.android.pesdk.ui.panels.item.ImageSourceItem;
import ly.img.android.pesdk.ui.panels.item.ListOptionItem;
import ly.img.android.sdk.config.Configuration;
import ly.img.android.serializer._3.IMGLYFileReader;
import res.ListViewIds;

/**
 * The sticker tool in the editor: pick a sticker from a category, colour, adjust, flip and delete it; a personal
 * sticker comes from the gallery.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerToolTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The editor on a photo, with the sticker category "Shapes" a host configures. */
    private EditorActivity openEditor(ItemDataSource... stickers) throws Exception {
        // Registers the stickers as assets and lists them in one category. Each item uses the
        // sticker's id as both of its first two arguments, so the tests click a sticker by its id.
        return EditorUi.open(folder, settingsList -> {
            settingsList.getSettingsModel(AssetConfig.class).addAssets(stickers);
            ArrayList<ImageSourceItem> items = new ArrayList<>();
            for (ItemDataSource sticker : stickers) items.add(new ImageSourceItem(sticker.getId(), sticker.getId(), sticker.getImageSource()));
            settingsList.getSettingsModel(UiConfigSticker.class).setStickerLists(
                    Arrays.asList(new ListOptionItem("shapes", "Shapes", null, items)));
        });
    }

    @Test
    public void aStickerIsPickedColouredAdjustedFlippedAndDeleted() throws Exception {
        ItemDataSource star = new ItemDataSource("star", ImageSource.create(EditorUi.png(folder, "star.png", 0xFFFFFFFF)),
                ItemDataSource.StickerOptionMode.COLORIZED_STICKER);
        EditorActivity editor = openEditor(star);
        LayerListSettings layers = editor.getStateHandler().getStateModel(LayerListSettings.class);

        EditorUi.click(editor, "Sticker");
        assertEquals("imgly_tool_sticker_selection", editor.menuState.getCurrentTool().getId());
        EditorUi.click(editor, "Shapes");
        EditorUi.click(editor, "star");
        ImageStickerLayerSettings sticker = (ImageStickerLayerSettings) layers.getSelectedLayer();
        // The layer holds the same data source object that was registered, which shows the click
        // picked it by identity.
        assertSame(star, sticker.getStickerConfigValue());
        assertTrue(layers.getLayerSettingsList().contains(sticker));
        assertEquals("imgly_tool_sticker_options", editor.menuState.getCurrentTool().getId());

        // A colorized sticker offers its ink colour.
        EditorUi.click(editor, "Colour");
        assertEquals("imgly_tool_sticker_ink_color", editor.menuState.getCurrentTool().getId());
        EditorUi.click(editor, "Red");
        // The layer keeps the colour picked from the colorize palette, and the ink colour panel
        // stays open until the accept.
        assertEquals(0xFFE75050, sticker.getColorizeColor());
        editor.menuState.acceptClicked();
        EditorUi.idle();

        EditorUi.slide(editor, "Opacity", 0.4f);
        // The opacity slider is set at 0.4 of its width; the 0.02 tolerance covers the slider's
        // own step.
        assertEquals(0.4f, sticker.getOpacity(), 0.02f);

        EditorUi.click(editor, "Flip H");
        assertTrue(sticker.isHorizontalMirrored());
        EditorUi.click(editor, "Delete");
        assertFalse(layers.getLayerSettingsList().contains(sticker));

        // On a mirrored photo a new sticker is mirrored too, not turned upside down.
        editor.getStateHandler().getStateModel(TransformSettings.class).setHorizontalFlipped(true);
        EditorUi.click(editor, "Sticker");
        EditorUi.click(editor, "Shapes");
        EditorUi.click(editor, "star");
        sticker = (ImageStickerLayerSettings) layers.getSelectedLayer();
        assertTrue(sticker.isHorizontalMirrored());
        // A rotation of zero tells a mirrored sticker apart from one rotated by 180 degrees.
        assertEquals(0f, sticker.getRotation(), 0.01f);
    }

    @Test
    public void fromTheLauncherTheDefaultPacksAreListedAndAPickedPackStickerIsExported() throws Exception {
        Uri photo = EditorUi.png(folder, "photo.png", 0xFF3366CC);
        EditorLauncher launcher = Robolectric.buildActivity(EditorLauncher.class, new Intent(Intent.ACTION_VIEW, photo)).setup().get();
        // The activity the launcher started is built from the launcher's recorded intent, so the
        // editor gets the settings that the launcher put there.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        EditorUi.idle();

        // The photo editor features the first two packs; personal stickers are not configured.
        EditorUi.click(editor, "Sticker");
        // An empty result from find means no view shows that label. Among the default packs,
        // "Signs" is listed while "Marks" and the personal "Add" entry are not.
        assertFalse(EditorUi.find(editor, "Signs").isEmpty());
        assertTrue(EditorUi.find(editor, "Marks").isEmpty());
        assertTrue(EditorUi.find(editor, "Add").isEmpty());
        EditorUi.click(editor, "Shapes");
        RecyclerView stickers = editor.menuState.getCurrentPanel().getPanelView().findViewById(ListViewIds.quickOptionList);
        // The first child of the sticker list is clicked directly, because that sticker has no
        // label to find it by.
        stickers.getChildAt(0).performClick();
        EditorUi.idle();
        ImageStickerLayerSettings sticker = (ImageStickerLayerSettings)
                editor.getStateHandler().getStateModel(LayerListSettings.class).getSelectedLayer();
        // The pack's sticker as the configuration registered it.
        assertSame(editor.getStateHandler().getStateModel(AssetConfig.class).getAssetMapFor(ItemDataSource.class).find("imgly_sticker_disc"),
                sticker.getStickerConfigValue());

        editor.menuState.acceptClicked();
        EditorUi.idle();
        Bitmap exported = EditorUi.export(editor);
        // Reads every exported pixel into one array in row order, so the stream can look for a
        // single exact colour value.
        int[] pixels = new int[exported.getWidth() * exported.getHeight()];
        exported.getPixels(pixels, 0, exported.getWidth(), 0, 0, exported.getWidth(), exported.getHeight());
        // The red disc is drawn on the photo.
        assertTrue(Arrays.stream(pixels).anyMatch(pixel -> pixel == 0xFFE53935));
    }

    @Test
    public void aSavedEditNamingAPackStickerOpensWithItsLayer() throws Exception {
        EditorActivity editor = EditorUi.open(folder, settingsList -> {
            // The default configuration is applied first, so the pack sticker named in the JSON is
            // registered before the reader resolves its identifier.
            new Configuration().applyOn(settingsList);
            new IMGLYFileReader(settingsList).readJson("{\"version\":\"3.9.0\",\"operations\":[{\"type\":\"sprite\",\"options\":{\"sprites\":["
                    + "{\"type\":\"sticker\",\"options\":{\"identifier\":\"imgly_sticker_square\",\"position\":{\"x\":0.5,\"y\":0.5},"
                    + "\"dimensions\":{\"x\":0.2,\"y\":0.2},\"rotation\":0}}]}}]}");
        });
        ImageStickerLayerSettings sticker = null;
        // Keeps the last image sticker in the layer list; the saved edit holds only one sticker.
        for (Object layer : editor.getStateHandler().getStateModel(LayerListSettings.class).getLayerSettingsList()) {
            if (layer instanceof ImageStickerLayerSettings) sticker = (ImageStickerLayerSettings) layer;
        }
        assertEquals("imgly_sticker_square", sticker.getStickerConfigValue().getId());
    }

    @Test
    public void aPersonalStickerFromTheGalleryIsAddedAndKeptInItsCategory() throws Exception {
        EditorActivity editor = EditorUi.open(folder, settingsList -> settingsList.getSettingsModel(UiConfigSticker.class)
                .setStickerLists(Arrays.asList(new AddPersonalStickerItem())));
        LayerListSettings layers = editor.getStateHandler().getStateModel(LayerListSettings.class);
        EditorUi.click(editor, "Sticker");
        EditorUi.click(editor, "Add");

        // The gallery answers with the picked image.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals("image/*", pick.getType());
        Uri picked = EditorUi.png(folder, "own.png", 0xFF00FF00);
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        EditorUi.idle();

        ImageStickerLayerSettings sticker = (ImageStickerLayerSettings) layers.getSelectedLayer();
        // A sticker made from a picked picture is marked temporary. Its pixel at (1, 1) shows that
        // the picked file is what the sticker draws.
        assertTrue(sticker.getStickerConfigValue().isTemporary());
        assertEquals(0xFF00FF00, sticker.getStickerConfigValue().getImageSource().getBitmap().getPixel(1, 1));
        ListOptionItem personal = (ListOptionItem) editor.getStateHandler().getStateModel(UiConfigSticker.class)
                .findItemById("imgly_sticker_category_personal");
        // The personal category's first item points to the new sticker's data source by id, so the
        // sticker stays listed under that category.
        assertEquals(sticker.getStickerConfigValue().getId(), ((ImageSourceItem) personal.items.get(0)).getIdentifier());
    }

    @Test
    public void aSolidStickerIsTintedAndOffersNoAdjustments() throws Exception {
        ItemDataSource heart = new ItemDataSource("heart", ImageSource.create(EditorUi.png(folder, "heart.png", 0xFFFFFFFF)),
                ItemDataSource.StickerOptionMode.SOLID_STICKER);
        EditorActivity editor = openEditor(heart);
        EditorUi.click(editor, "Sticker");
        EditorUi.click(editor, "Shapes");
        EditorUi.click(editor, "heart");
        ImageStickerLayerSettings sticker = (ImageStickerLayerSettings)
                editor.getStateHandler().getStateModel(LayerListSettings.class).getSelectedLayer();
        // A solid sticker's options show neither adjustment entry; an empty find result means no
        // view carries that label.
        assertTrue(EditorUi.find(editor, "Brightness").isEmpty());
        assertTrue(EditorUi.find(editor, "Remove background").isEmpty());

        EditorUi.click(editor, "Colour");
        assertEquals("imgly_tool_sticker_tint_color", editor.menuState.getCurrentTool().getId());
        EditorUi.click(editor, "Blue");
        assertEquals(0xFF6686FF, sticker.getSolidColor());
        // Choosing a tint writes only the solid colour, and the colorize colour stays at 0.
        assertEquals(0, sticker.getColorizeColor());
    }

    @Test
    public void anotherStickerIsAddedFromTheOptionsAndTheFirstBroughtToFront() throws Exception {
        ItemDataSource star = new ItemDataSource("star", ImageSource.create(EditorUi.png(folder, "star.png", 0xFFFFFFFF)));
        ItemDataSource moon = new ItemDataSource("moon", ImageSource.create(EditorUi.png(folder, "moon.png", 0xFF000000)));
        EditorActivity editor = openEditor(star, moon);
        LayerListSettings layers = editor.getStateHandler().getStateModel(LayerListSettings.class);
        EditorUi.click(editor, "Sticker");
        EditorUi.click(editor, "Shapes");
        EditorUi.click(editor, "star");
        ImageStickerLayerSettings first = (ImageStickerLayerSettings) layers.getSelectedLayer();

        // "Add" in the sticker options returns to the sticker selection tool.
        EditorUi.click(editor, "Add");
        assertEquals("imgly_tool_sticker_selection", editor.menuState.getCurrentTool().getId());
        EditorUi.click(editor, "Shapes");
        EditorUi.click(editor, "moon");
        List<?> list = layers.getLayerSettingsList();
        // The newest layer is last in the list, which puts it on top.
        assertSame(layers.getSelectedLayer(), list.get(list.size() - 1));

        layers.setSelectedLayer(first);
        EditorUi.idle();
        // Once the first sticker is selected again, "To front" moves it to the end of the list,
        // above the moon.
        EditorUi.click(editor, "To front");
        list = layers.getLayerSettingsList();
        assertSame(first, list.get(list.size() - 1));
    }
}
