/*
 * Works with OverlaySettings and FrameSettings taken from a fresh PESDK state handler. In the
 * overlay test, the test itself copies the blend mode and intensity from the chosen asset, and
 * intensity is held between 0 and 1. The frame test sets a frame, overrides its scale and opacity,
 * then picks FrameAsset.None, which brings the scale back to 0.
 */
package ly.img.android.pesdk.backend.model.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.events.SettingsList;
import app.events.StateHandler;
import app.license.EditorMode;
import assets.FrameAsset;
import assets.OverlayAsset;
import blending.BlendMode;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.layer.OverlayLayer;

@RunWith(RobolectricTestRunner.class)
public class OverlayFrameSettingsTest {

    /**
     * Builds a new handler on each call, so each test starts from default settings.
     */
    private static StateHandler handler() {
        return new StateHandler(RuntimeEnvironment.getApplication(), new SettingsList(EditorMode.PESDK));
    }

    @Test
    public void choosingAnOverlaySetsAssetBlendModeAndClampedIntensity() {
        OverlaySettings settings = handler().get(OverlaySettings.class);
        // The layer is created before any overlay is chosen and draws nothing at first; the same
        // layer draws once an asset is set.
        OverlayLayer layer = settings.createLayer();
        assertFalse(layer.shouldDraw());

        // An intensity of 1.4, above 1, to exercise the clamp.
        OverlayAsset asset = new OverlayAsset("imgly_overlay_golden", ImageSource.create(1), BlendMode.SCREEN, 1.4f);
        settings.setOverlayAsset(asset);
        settings.setBlendMode(asset.getBlendMode());
        settings.setIntensity(asset.getIntensity());

        assertSame(asset, settings.getOverlayAsset());
        assertEquals(BlendMode.SCREEN, settings.getBlendMode());
        // 1.4 is stored as 1.
        assertEquals(1f, settings.getIntensity(), 0f);
        settings.setIntensity(-0.2f);
        // −0.2 is stored as 0.
        assertEquals(0f, settings.getIntensity(), 0f);
        assertTrue(layer.shouldDraw());
    }

    @Test
    public void frameSettingsHoldTheFrameWidthAndOpacityUntilNoneClearsThem() {
        FrameSettings settings = handler().get(FrameSettings.class);
        FrameAsset frame = new FrameAsset("imgly_frame_art", ImageSource.create(1), 0.075f, 3);

        settings.setFrameConfig(frame);
        assertSame(frame, settings.getFrameConfig());
        // Setting the frame takes its scale, 0.075, from the asset.
        assertEquals(0.075f, settings.getFrameScale(), 0f);
        settings.setFrameScale(0.2f);
        settings.setFrameOpacity(0.5f);
        assertEquals(0.2f, settings.getFrameScale(), 0f);
        assertEquals(0.5f, settings.getFrameOpacity(), 0f);

        settings.setFrameConfig(FrameAsset.None);
        assertTrue(settings.getFrameConfig().isNone());
        // Choosing None resets the frame scale to 0.
        assertEquals(0f, settings.getFrameScale(), 0f);
    }
}
