package ly.img.android.pesdk.backend.model.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.editor.config.PrimaryFontAssetRegistration;
import app.editor.config.SecondaryFontAssetRegistration;
import app.events.SettingsList;
import app.license.EditorMode;
import assets.CropAspect;
import assets.Font;
import kotlin.jvm.JvmClassMappingKt;

@RunWith(RobolectricTestRunner.class)
public class AssetConfigTest {

    @Test
    public void fontRegistrationsFillTheFontMapOfTheSettingsAssetConfig() {
        SettingsList settings = new SettingsList(EditorMode.PESDK);
        PrimaryFontAssetRegistration.register(settings);
        SecondaryFontAssetRegistration.register(settings);

        AssetConfig config = settings.getSettingsModel(AssetConfig.class);
        Font lobster = config.findAsset(JvmClassMappingKt.getKotlinClass(Font.class), "imgly_font_lobster");
        assertEquals("fonts/imgly_font_lobster.otf", lobster.getAssetPath());
        // A later id may share a file with an earlier one; both stay registered.
        assertEquals("fonts/imgly_font_permanent_marker.ttf",
            config.getAssetOrThrow(Font.class, "imgly_font_gagalin_regular").getAssetPath());
        assertEquals(41, config.getAssetMapFor(Font.class).getSize());
        assertNull(config.findAssetOfType(Font.class, "imgly_font_unknown"));

        // A second registration replaces the entries under the same ids instead of doubling them.
        Font first = config.findAssetOfType(Font.class, "imgly_font_aleo_bold");
        PrimaryFontAssetRegistration.register(settings);
        assertEquals(41, config.getAssetMapFor(Font.class).getSize());
        assertEquals(first, config.findAssetOfType(Font.class, "imgly_font_aleo_bold"));
    }

    @Test
    public void updateAssetsAddsAndRemovesByConfigTypeAndTheMapsSurviveAParcel() {
        SettingsList settings = new SettingsList(EditorMode.PESDK);
        AssetConfig config = settings.getSettingsModel(AssetConfig.class);
        Font custom = new Font("my_font", "fonts/my_font.ttf");
        config.addAssets(custom, new CropAspect("my_crop_5_4", 5, 4, false));

        assertSame(custom, config.findAssetOfType(Font.class, "my_font"));
        // The default crop aspects stay ahead of the added one.
        assertEquals(CropAspect.FREE_CROP, config.getAssetMapFor(CropAspect.class).iterator().next());
        assertEquals(1.25f, config.getAssetOrThrow(CropAspect.class, "my_crop_5_4").aspect(), 0f);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(settings, 0);
        parcel.setDataPosition(0);
        SettingsList copy = parcel.readParcelable(SettingsList.class.getClassLoader());
        parcel.recycle();
        AssetConfig copied = copy.getSettingsModel(AssetConfig.class);
        assertEquals("fonts/my_font.ttf", copied.findAssetOfType(Font.class, "my_font").getAssetPath());
        assertEquals(9, copied.getAssetMapFor(CropAspect.class).getSize());

        config.updateAssets(true, custom);
        assertNull(config.findAssetOfType(Font.class, "my_font"));
    }
}
