/*
 * Checks two things in GeometryUtils. The first is clampOffset with its inverse
 * reverseClampOffset, which let an offset run elastically past a range by at most a given
 * overscroll. The second is excludeVerticalRange, which cuts a horizontal band out of a Rect in
 * place and keeps what remains.
 */
package ly.img.android.pesdk.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeometryUtilsTest {
    @Test
    public void elasticOffsetStopsShortOfTheOverscrollAndReversesToTheDrag() {
        float[] range = {0, 20000};
        // Inside the range [0, 20000] the offset passes through unchanged.
        assertEquals(500, GeometryUtils.clampOffset(500, range, 1000, true), 0f);
        // Dragged 1000 past the end with 1000 of overscroll stands half way.
        assertEquals(20500, GeometryUtils.clampOffset(21000, range, 1000, true), 0.01f);
        // The easing works the same below the start: a drag to -1000 stands at -500.
        assertEquals(-500, GeometryUtils.clampOffset(-1000, range, 1000, true), 0.01f);
        // With the elastic flag false, the offset is clamped hard to the range end.
        assertEquals(20000, GeometryUtils.clampOffset(21000, range, 1000, false), 0f);

        // reverseClampOffset maps eased offsets back to the drags that produced them, within 0.1.
        assertEquals(21000, GeometryUtils.reverseClampOffset(20500, range, 1000, true), 0.1f);
        assertEquals(-1000, GeometryUtils.reverseClampOffset(-500, range, 1000, true), 0.1f);
    }

    @Test
    public void excludedBandKeepsTheLargerPart() {
        Rect rect = new Rect(0, 0, 100, 1000);
        // The band 800..1200 overlaps the bottom, so only 0..800 above it is kept.
        GeometryUtils.excludeVerticalRange(rect, 800, 1200);
        assertEquals(new Rect(0, 0, 100, 800), rect);
        // The band -50..100 covers the top of the 0..800 rect, leaving 100..800.
        GeometryUtils.excludeVerticalRange(rect, -50, 100);
        assertEquals(new Rect(0, 100, 100, 800), rect);
        // A band lying wholly below the rect, which now ends at 800, leaves it unchanged.
        GeometryUtils.excludeVerticalRange(rect, 900, 950);
        assertEquals(new Rect(0, 100, 100, 800), rect);
    }
}
