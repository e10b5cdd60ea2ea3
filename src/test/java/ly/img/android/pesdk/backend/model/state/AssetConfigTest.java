/*
 * Checks that AssetConfig collects assets into one map per asset type. Two font registrations add
 * to the fonts the settings list registers itself, and running a registration again keeps the
 * map's size the same. addAssets and updateAssets add and remove entries in the map for each
 * asset's type. The second test also writes the whole SettingsList into a Parcel and reads it
 * back, so the asset maps must travel with the settings. Each test builds its own PESDK
 * SettingsList and reads AssetConfig from it through getSettingsModel.
 */
package ly.img.android.pesdk.backend.model.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Parcel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.editor.config.PrimaryFontAssetRegistration;
import app.editor.config.SecondaryFontAssetRegistration;
import app.events.SettingsList;
import app.license.Assets;
import app.license.EditorMode;
import assets.CropAspect;
import assets.Font;
import assets.ItemDataSource;
import assets.ItemDataSourceList;
import kotlin.jvm.JvmClassMappingKt;
import ly.img.android.pesdk.backend.decoder.ImageSource;

@RunWith(RobolectricTestRunner.class)
public class AssetConfigTest {

    @Test
    public void fontRegistrationsFillTheFontMapOfTheSettingsAssetConfig() {
        SettingsList settings = new SettingsList(EditorMode.PESDK);
        PrimaryFontAssetRegistration.register(settings);
        SecondaryFontAssetRegistration.register(settings);

        AssetConfig config = settings.getSettingsModel(AssetConfig.class);
        // findAsset takes a Kotlin KClass, so the Java class is converted with JvmClassMappingKt;
        // the other lookups take the Java class directly.
        Font lobster = config.findAsset(JvmClassMappingKt.getKotlinClass(Font.class), "imgly_font_lobster");
        assertEquals("fonts/imgly_font_lobster.otf", lobster.getAssetPath());
        // A later id may share a file with an earlier one; both stay registered.
        assertEquals("fonts/imgly_font_permanent_marker.ttf",
            config.getAssetOrThrow(Font.class, "imgly_font_gagalin_regular").getAssetPath());
        // The settings list registers them on creation, with the 8 fonts of the text designs.
        assertEquals(49, config.getAssetMapFor(Font.class).getSize());
        // An id that was never registered yields null here.
        assertNull(config.findAssetOfType(Font.class, "imgly_font_unknown"));

        // A second registration replaces the entries under the same ids instead of doubling them.
        Font first = config.findAssetOfType(Font.class, "imgly_font_aleo_bold");
        PrimaryFontAssetRegistration.register(settings);
        assertEquals(49, config.getAssetMapFor(Font.class).getSize());
        // assertEquals compares by equals, so the entry found after re-registering only has to
        // equal the first one, not be the same object.
        assertEquals(first, config.findAssetOfType(Font.class, "imgly_font_aleo_bold"));
    }

    @Test
    public void updateAssetsAddsAndRemovesByConfigTypeAndTheMapsSurviveAParcel() {
        SettingsList settings = new SettingsList(EditorMode.PESDK);
        AssetConfig config = settings.getSettingsModel(AssetConfig.class);
        Font custom = new Font("my_font", "fonts/my_font.ttf");
        // Only the red heart gets an explicit option mode; after the round trip the list is
        // expected to report NO_OPTIONS.
        ItemDataSource red = new ItemDataSource("heart_red", ImageSource.create(Assets.placeholder),
            ItemDataSource.StickerOptionMode.NO_OPTIONS);
        ItemDataSource blue = new ItemDataSource("heart_blue", ImageSource.create(Assets.placeholder));
        // One addAssets call takes three kinds of asset; each is then found under its own type.
        config.addAssets(custom, new CropAspect("my_crop_5_4", 5, 4, false),
            new ItemDataSourceList("hearts", Arrays.asList(red, blue)));

        assertSame(custom, config.findAssetOfType(Font.class, "my_font"));
        // The default crop aspects stay ahead of the added one.
        assertEquals(CropAspect.FREE_CROP, config.getAssetMapFor(CropAspect.class).iterator().next());
        // 5:4 gives 5 / 4 = 1.25, which a float holds exactly, so a delta of 0 is enough.
        assertEquals(1.25f, config.getAssetOrThrow(CropAspect.class, "my_crop_5_4").aspect(), 0f);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(settings, 0);
        // Rewinds to the start of the parcel; without this, the read would begin after the data
        // just written.
        parcel.setDataPosition(0);
        SettingsList copy = parcel.readParcelable(SettingsList.class.getClassLoader());
        // The copy is fully read before the parcel is recycled.
        parcel.recycle();
        AssetConfig copied = copy.getSettingsModel(AssetConfig.class);
        assertEquals("fonts/my_font.ttf", copied.findAssetOfType(Font.class, "my_font").getAssetPath());
        // Nine after the round trip: the defaults plus my_crop_5_4, so the defaults number eight.
        assertEquals(9, copied.getAssetMapFor(CropAspect.class).getSize());
        // A sticker with variants comes back as a list whose variants point at it.
        ItemDataSourceList hearts = (ItemDataSourceList) copied.findAssetOfType(ItemDataSource.class, "hearts");
        assertEquals(2, hearts.variantCount());
        assertEquals("hearts", hearts.getItem(1).getParentId());
        assertEquals(ItemDataSource.StickerOptionMode.NO_OPTIONS, hearts.getOptionMode());
        // Index 2 is past the two variants at 0 and 1, and getItem returns null there.
        assertNull(hearts.getItem(2));

        // With true, updateAssets removes the given asset from the original config.
        config.updateAssets(true, custom);
        assertNull(config.findAssetOfType(Font.class, "my_font"));
    }
}
