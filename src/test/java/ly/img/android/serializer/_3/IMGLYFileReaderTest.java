/*
 * Checks how IMGLYFileReader reads a saved edit into the models of a photo editor's SettingsList.
 * A saved edit is a JSON document of version, meta and a list of operations. The settings helper
 * writes a 40 x 30 PNG to a temporary file and makes it the load source, so relative crop
 * coordinates turn into pixels of a known photo. edit wraps operation objects into a document, and
 * crop builds a transform from the left edge to a fraction of the width. The tests cover crop and
 * aspect matching, adjustments and focus, reloading, overlays, stickers, and a missing value.
 */
package ly.img.android.serializer._3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.events.SettingsList;
import app.license.AppContextProvider;
import app.license.EditorMode;
import assets.CropAspect;
import blending.BlendMode;
import geometry.PooledRect;
import assets.ItemDataSource;
import java.util.List;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IMGLYFileReaderTest {
    /**
     * A fresh folder per test, so each test's photo file is its own.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A host's settings list for the photo editor, on a 40 x 30 photo. */
    private SettingsList settings() throws Exception {
        // The host app's context, which the editor's init sets.
        AppContextProvider.setContext(RuntimeEnvironment.getApplication());
        // newFile with no name gives a new empty file with a unique name, which the PNG then
        // fills.
        File file = folder.newFile();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG at quality 100 keeps the bitmap as it is. Its 40 x 30 size is what the crop
            // fractions below are multiplied by.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SettingsList settingsList = new SettingsList(EditorMode.PESDK);
        // The photo's file Uri becomes the load source, which the sticker and reload tests read
        // back from LoadSettings.
        settingsList.getSettingsModel(LoadSettings.class).setSource(Uri.fromFile(file));
        return settingsList;
    }

    private static String edit(String operations) {
        // The document has version 3.9.0 and an android platform in meta. The operations string is
        // inserted as it is, so callers pass comma-separated JSON objects.
        return "{\"version\":\"3.9.0\",\"meta\":{\"platform\":\"android\"},\"operations\":[" + operations + "]}";
    }

    private static String crop(double right) {
        // The crop runs from x 0 to right and y 0 to 1, as fractions of the photo. For example,
        // right 0.5 on the 40-wide photo gives a right edge at 20 pixels.
        return "{\"type\":\"transform\",\"options\":{\"start\":{\"x\":0,\"y\":0},\"end\":{\"x\":" + right + ",\"y\":1}}}";
    }

    @Test
    public void aSavedEditSetsCropAdjustmentsAndFocus() throws Exception {
        SettingsList settingsList = settings();

        // Three operations in one edit: a crop to the left half, colour adjustments, and a
        // gaussian focus.
        new IMGLYFileReader(settingsList).readJson(edit(crop(0.5)
                + ",{\"type\":\"adjustments\",\"options\":{\"gamma\":-0.4,\"contrast\":0.3,\"brightness\":0.2}}"
                + ",{\"type\":\"focus\",\"options\":{\"type\":\"gaussian\",\"options\":{\"blurRadius\":0.1}}}"));

        TransformSettings transform = settingsList.getSettingsModel(TransformSettings.class);
        // The crop rect is in photo pixels: 0.5 x 40 = 20 wide and the full 30 high.
        PooledRect rect = transform.obtainCropRect();
        assertEquals(0f, rect.left, 0.01f);
        assertEquals(20f, rect.right, 0.01f);
        assertEquals(30f, rect.bottom, 0.01f);
        // 20 x 30 is within the tolerance of the configured 2 : 3 aspect.
        assertEquals("imgly_crop_2_3", transform.getCropAspect().getId());
        ColorAdjustmentSettings adjustments = settingsList.getSettingsModel(ColorAdjustmentSettings.class);
        // A negative gamma is halved, a positive contrast doubled.
        assertEquals(0.8f, adjustments.getGamma(), 0.001f);
        assertEquals(0.6f, adjustments.getContrast(), 0.001f);
        assertEquals(0.2f, adjustments.getBrightness(), 0.001f);
        FocusSettings focus = settingsList.getSettingsModel(FocusSettings.class);
        // The nested focus type "gaussian" selects the gaussian mode, and its blurRadius of 0.1
        // reads back as an intensity of 2.
        assertEquals(FocusSettings.Mode.GAUSSIAN, focus.getFocusMode());
        assertEquals(2f, focus.getIntensity(), 0.001f);
    }

    @Test
    public void aCropRatioMatchingNoAspectGetsTheFreeCrop() throws Exception {
        SettingsList settingsList = settings();

        // 24 x 30 (0.8) is no configured ratio.
        new IMGLYFileReader(settingsList).readJson(edit(crop(0.6)));

        // assertSame demands the FREE_CROP constant itself, so an equal free aspect built anew
        // would not pass.
        assertSame(CropAspect.FREE_CROP, settingsList.getSettingsModel(TransformSettings.class).getCropAspect());
    }

    @Test
    public void aSecondLoadOntoALoadedSourceClearsTheFirstEdit() throws Exception {
        SettingsList settingsList = settings();
        // Both reads below load onto this same source, the photo already set in LoadSettings.
        Uri source = settingsList.getSettingsModel(LoadSettings.class).getSource();
        IMGLYFileReader reader = new IMGLYFileReader(settingsList);
        // This overload names the source to load onto; both calls pass the same source and false.
        reader.readJson(edit("{\"type\":\"adjustments\",\"options\":{\"brightness\":0.5}}"), source, false);

        reader.readJson(edit("{\"type\":\"adjustments\",\"options\":{\"saturation\":0.3}}"), source, false);

        ColorAdjustmentSettings adjustments = settingsList.getSettingsModel(ColorAdjustmentSettings.class);
        // Brightness is back at 0 although the second edit never names it. Loading again onto the
        // loaded source clears the first edit before the second is applied.
        assertEquals(0f, adjustments.getBrightness(), 0.001f);
        assertEquals(0.3f, adjustments.getSaturation(), 0.001f);
    }

    @Test
    public void anOverlayOfUnknownIdentifierKeepsItsBlendModeAndIntensityButAddsNoLayer() throws Exception {
        SettingsList settingsList = settings();
        // The layer count before reading, so the check below shows that neither sprite added a
        // layer.
        int layers = settingsList.getSettingsModel(LayerListSettings.class).getLayerSettingsList().size();

        // One sprite operation holds two sprites. The first is an overlay whose identifier matches
        // no asset, and the second is of an unknown type with empty options. Neither makes
        // readJson throw.
        new IMGLYFileReader(settingsList).readJson(edit("{\"type\":\"sprite\",\"options\":{\"sprites\":["
                + "{\"type\":\"overlay\",\"options\":{\"identifier\":\"unknown\",\"blendMode\":\"multiply\",\"intensity\":0.4}},"
                + "{\"type\":\"unknown\",\"options\":{}}]}}"));

        OverlaySettings overlay = settingsList.getSettingsModel(OverlaySettings.class);
        // The overlay's blend mode and intensity are still stored on OverlaySettings, although its
        // identifier matched nothing.
        assertEquals(BlendMode.MULTIPLY, overlay.getBlendMode());
        assertEquals(0.4f, overlay.getIntensity(), 0.001f);
        assertEquals(layers, settingsList.getSettingsModel(LayerListSettings.class).getLayerSettingsList().size());
    }

    @Test
    public void aStickerSpriteAddsItsLayerWithTintOpacityAndFlipButCustomStickersAreNotTaken() throws Exception {
        SettingsList settingsList = settings();
        // The loaded photo doubles as the sticker image, added to AssetConfig under "my_sticker"
        // so that identifier resolves.
        ImageSource image = ImageSource.create(settingsList.getSettingsModel(LoadSettings.class).getSource());
        settingsList.getSettingsModel(AssetConfig.class).addAssets(new ItemDataSource("my_sticker", image));
        // A sticker sprite template where %s is the identifier. The sticker is centred, 0.2 x 0.1
        // of the photo, flipped horizontally, at alpha 0.5, with a solid tint of rgba fractions
        // [1, 0, 0, 1].
        String sticker = "{\"type\":\"sticker\",\"options\":{\"identifier\":\"%s\",\"position\":{\"x\":0.5,\"y\":0.5},"
                + "\"dimensions\":{\"x\":0.2,\"y\":0.1},\"rotation\":0,\"flipHorizontally\":true,\"alpha\":0.5,"
                + "\"tintMode\":\"solid\",\"tintColor\":{\"rgba\":[1,0,0,1]}}}";

        // The document also carries an asset library with a sticker "custom". The second sprite
        // refers to that library sticker, and the first refers to the registered "my_sticker".
        new IMGLYFileReader(settingsList).readJson("{\"version\":\"3.9.0\","
                + "\"assetLibrary\":{\"assets\":{\"stickers\":[{\"identifier\":\"custom\",\"raster\":{\"data\":\"AAAA\"}}]}},"
                + "\"operations\":[{\"type\":\"sprite\",\"options\":{\"sprites\":["
                + String.format(sticker, "my_sticker") + "," + String.format(sticker, "custom") + "]}}]}");

        List<AbsLayerSettings> layers = settingsList.getSettingsModel(LayerListSettings.class).getLayerSettingsList();
        ImageStickerLayerSettings layer = null;
        int stickers = 0;
        // Counts the sticker layers and keeps the last one found. With exactly one sticker, that
        // is the layer checked below.
        for (AbsLayerSettings it : layers) {
            if (it instanceof ImageStickerLayerSettings) {
                layer = (ImageStickerLayerSettings) it;
                stickers++;
            }
        }
        // The editor allows no custom assets from files, so only the configured sticker is added.
        assertEquals(1, stickers);
        // The rgba fractions [1, 0, 0, 1] become the packed ARGB int 0xFFFF0000: full alpha, full
        // red, no green or blue.
        assertEquals(0xFFFF0000, layer.getSolidColor());
        assertEquals(0.5f, layer.getOpacity(), 0.001f);
        // flipHorizontally true reads back as a horizontal mirror.
        assertTrue(layer.isHorizontalMirrored());
    }

    @Test
    public void anEditMissingARequiredValueIsRefusedNamingIt() throws Exception {
        SettingsList settingsList = settings();
        IMGLYFileReader reader = new IMGLYFileReader(settingsList);

        // The transform has a start but no end, so readJson throws IllegalArgumentException.
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class, () ->
                reader.readJson(edit("{\"type\":\"transform\",\"options\":{\"start\":{\"x\":0,\"y\":0}}}")));

        // The message is also the assertion text, so a failure shows what was reported; it must
        // contain the missing key "end".
        assertTrue(error.getMessage(), error.getMessage().contains("end"));
    }
}
