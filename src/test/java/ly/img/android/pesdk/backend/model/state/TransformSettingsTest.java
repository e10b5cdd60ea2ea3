/*
 * Checks crop aspects on TransformSettings for a 1600 × 1200 source. A chosen aspect sets the crop
 * rect, a quarter turn puts a portrait aspect onto the source sideways, and removing aspects from
 * AssetConfig makes the current crop count as unmatched until a configured aspect is chosen.
 */
package ly.img.android.pesdk.backend.model.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.events.SettingsList;
import app.events.StateHandler;
import app.license.EditorMode;
import assets.CropAspect;
import geometry.PooledRect;

@RunWith(RobolectricTestRunner.class)
public class TransformSettingsTest {

    private static float cropRatio(TransformSettings settings) {
        // obtainCropRect hands out a pooled rect, which is recycled once the ratio has been read.
        PooledRect crop = settings.obtainCropRect();
        float ratio = crop.width() / crop.height();
        crop.recycle();
        return ratio;
    }

    @Test
    public void choosingAnAspectCropsToItAndAFixedOnlyConfigFlagsOtherCrops() {
        StateHandler handler = new StateHandler(RuntimeEnvironment.getApplication(), new SettingsList(EditorMode.PESDK));
        // The source size is set on EditorShowState before any crop aspect is chosen.
        handler.get(EditorShowState.class).setSourceSize(1600, 1200);
        TransformSettings settings = handler.get(TransformSettings.class);
        AssetConfig assets = handler.get(AssetConfig.class);

        settings.setCropAspect(assets.findAssetOfType(CropAspect.class, "imgly_crop_16_9"));
        assertEquals(16f / 9f, cropRatio(settings), 0.01f);
        PooledRect crop = settings.obtainCropRect();
        // 16:9 on 1600 × 1200 keeps the full width: height 1600 × 9 / 16 = 900, centred at 1200 /
        // 2 = 600.
        assertEquals(1600f, crop.width(), 0.5f);
        assertEquals(600f, crop.centerY(), 0.5f);
        crop.recycle();

        // A quarter turn shows the crop sideways: 9:16 is then cut as 16:9 of the source.
        settings.setRotation(-90f);
        settings.setCropAspect(assets.findAssetOfType(CropAspect.class, "imgly_crop_9_16"));
        assertEquals(16f / 9f, cropRatio(settings), 0.01f);
        // 9:16 is still a configured aspect, so the crop matches.
        assertFalse(settings.isCropUnmatched());

        // With only 1:1 configured (no free crop) the crop no longer matches, until it is cut 1:1.
        for (CropAspect aspect : new java.util.ArrayList<>(java.util.List.of(
                assets.findAssetOfType(CropAspect.class, "imgly_crop_free"),
                assets.findAssetOfType(CropAspect.class, "imgly_crop_16_9"),
                assets.findAssetOfType(CropAspect.class, "imgly_crop_9_16")))) {
            // The aspects are looked up first into a separate list, then each one is removed with
            // updateAssets(true, …).
            assets.updateAssets(true, aspect);
        }
        // The current 9:16 crop is no longer among the configured aspects.
        assertTrue(settings.isCropUnmatched());
        settings.setCropAspect(assets.findAssetOfType(CropAspect.class, "imgly_crop_1_1"));
        assertFalse(settings.isCropUnmatched());
    }
}
