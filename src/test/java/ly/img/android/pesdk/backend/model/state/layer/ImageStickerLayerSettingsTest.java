/*
 * Builds ImageStickerLayerSettings from stickers made by sticker(), and a UiConfigSticker from
 * list items, then drives each through its setters and checks its getters. The variant test cycles
 * a three-item list and a single sticker. The fill test layers a colorize colour under a solid
 * one, and the size test feeds two aspects. The last test adds personal stickers to a config whose
 * lists begin with the add entry.
 */
package ly.img.android.pesdk.backend.model.state.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.license.AppContextProvider;
import assets.ItemDataSource;
import assets.ItemDataSourceList;
import ly.img.android.R;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.panels.item.AddPersonalStickerItem;
import ly.img.android.pesdk.ui.panels.item.IdentifiedItem;
import ly.img.android.pesdk.ui.panels.item.ImageSourceItem;
import ly.img.android.pesdk.ui.panels.item.ListOptionItem;

/** The rules of a sticker's settings: variants, fill type, size by aspect; and where personal stickers go. */
@RunWith(RobolectricTestRunner.class)
public class ImageStickerLayerSettingsTest {
    /**
     * All stickers share the one drawable, and only the id tells them apart, which is all the
     * assertions read.
     */
    private static ItemDataSource sticker(String id) {
        return new ItemDataSource(id, ImageSource.create(R.drawable.imgly_icon_personal_sticker));
    }

    @Test
    public void variantsWrapAroundAndStayPositive() {
        // A named list of three sources makes one sticker with three variants, at indices 0 to 2.
        ImageStickerLayerSettings settings = new ImageStickerLayerSettings(
                new ItemDataSourceList("dice", Arrays.asList(sticker("one"), sticker("two"), sticker("three"))));
        assertTrue(settings.getHasMultipleVariants());
        // Two steps from variant 0 reach index 2, the third item.
        settings.nextVariant();
        settings.nextVariant();
        assertEquals("three", settings.getResolvedStickerConfig().getId());
        // A third step wraps from the last index back to 0.
        settings.nextVariant();
        assertEquals("one", settings.getResolvedStickerConfig().getId());
        // A negative variant is expected to come out as 0, not to count back from the end of the
        // list.
        settings.setVariant(-3);
        assertEquals(0, settings.getVariant());

        // With a single source there is nothing to cycle, so nextVariant leaves the index at 0.
        ImageStickerLayerSettings single = new ImageStickerLayerSettings(sticker("star"));
        assertFalse(single.getHasMultipleVariants());
        single.nextVariant();
        assertEquals(0, single.getVariant());
        assertEquals("star", single.getResolvedStickerConfig().getId());
    }

    @Test
    public void aSolidColourWinsOverTheColorizeColour() {
        ImageStickerLayerSettings settings = new ImageStickerLayerSettings(sticker("star"));
        assertSame(ImageStickerLayerSettings.FillType.NONE, settings.getBackgroundType());
        // A colorize colour moves the fill type off NONE; the solid colour set after it takes over
        // as SOLID even though the colorize colour is still set.
        settings.setColorizeColor(0xFF00FF00);
        assertSame(ImageStickerLayerSettings.FillType.COLORIZED, settings.getBackgroundType());
        settings.setSolidColor(0xFFFF0000);
        assertSame(ImageStickerLayerSettings.FillType.SOLID, settings.getBackgroundType());
    }

    @Test
    public void theLongerSideTakesTheStickerSize() {
        ImageStickerLayerSettings settings = new ImageStickerLayerSettings(sticker("star"));
        // The aspect is width / height (ImageStickerLayer.setSourceSize): 0.5 is a tall sticker.
        settings.setSerializeAspect(0.5);
        // The longer side is fixed at 0.75: for aspect 0.5 the height is 0.75 and the width is
        // 0.75 * 0.5 = 0.375.
        assertEquals(0.375, settings.getWidth(), 1e-9);
        assertEquals(0.75, settings.getHeight(), 1e-9);
        settings.setSerializeAspect(2.0);
        // For aspect 2 the width is 0.75 and the height is 0.75 / 2 = 0.375.
        assertEquals(0.75, settings.getWidth(), 1e-9);
        assertEquals(0.375, settings.getHeight(), 1e-9);
    }

    @Test
    public void personalStickersGoIntoOneCategoryAfterTheAddEntry() {
        AppContextProvider.setContext(RuntimeEnvironment.getApplication());
        UiConfigSticker config = new UiConfigSticker();
        ListOptionItem shapes = new ListOptionItem("shapes", "Shapes", null, Arrays.asList());
        // The lists start with the add entry, followed by an empty shapes category.
        config.setStickerLists(Arrays.asList(new AddPersonalStickerItem(), shapes));

        // Two stickers are added, and the test expects one new category holding both, not one
        // category per sticker.
        config.addPersonalSticker(new ImageSourceItem("own1", "", null));
        config.addPersonalSticker(new ImageSourceItem("own2", "", null));

        // Add entry, personal category, shapes: the new category is inserted at index 1, right
        // after the add entry, and shapes moves to index 2 as the same object.
        assertEquals(3, config.getStickerList().size());
        ListOptionItem personal = (ListOptionItem) config.getStickerList().get(1);
        assertEquals("imgly_sticker_category_personal", personal.getIdentifier());
        // The personal items keep the order in which they were added.
        assertEquals("own1", ((IdentifiedItem) personal.items.get(0)).getIdentifier());
        assertEquals("own2", ((IdentifiedItem) personal.items.get(1)).getIdentifier());
        assertSame(shapes, config.getStickerList().get(2));
    }
}
