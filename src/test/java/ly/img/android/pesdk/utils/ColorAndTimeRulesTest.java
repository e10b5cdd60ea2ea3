/*
 * Checks three things. The first is the colour-adjustment matrices of ColorMatrixUtils, by
 * applying them to sample colours. The second is the clock text of TimeFormatter, and the third is
 * the delay timer of PreviewPopup under Robolectric's paused main looper. The apply helper
 * multiplies a colour by the matrix's array the way ColorMatrix does, so each matrix's effect
 * reads as plain channel values. assertRgb then compares them within half a step.
 */
package ly.img.android.pesdk.utils;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.ColorMatrix;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ColorAndTimeRulesTest {
    /** The red, green, blue of the colour after the matrix, channels in 0..255. */
    private static float[] apply(ColorMatrix matrix, float r, float g, float b) {
        // The array is row-major with 5 entries a row: factors for R, G, B and A, then an offset.
        // Alpha is taken as 255, so m[row*5+3]*255 adds the alpha column. Only the first three
        // rows are read, leaving alpha's own row out.
        float[] m = matrix.getArray();
        float[] out = new float[3];
        for (int row = 0; row < 3; row++) {
            out[row] = m[row * 5] * r + m[row * 5 + 1] * g + m[row * 5 + 2] * b + m[row * 5 + 3] * 255 + m[row * 5 + 4];
        }
        return out;
    }

    private static void assertRgb(float r, float g, float b, float[] actual) {
        // The 0.5 tolerance absorbs float rounding in the matrix entries while still telling whole
        // channel steps apart.
        assertEquals(r, actual[0], 0.5f);
        assertEquals(g, actual[1], 0.5f);
        assertEquals(b, actual[2], 0.5f);
    }

    @Test
    public void adjustmentMatricesKeepNeutralAndMoveColoursTheirWay() {
        // Each adjustment at 0 must be the identity, so the input colour comes back unchanged.
        assertRgb(200, 100, 50, apply(ColorMatrixUtils.brightnessMatrix(0), 200, 100, 50));
        assertRgb(200, 100, 50, apply(ColorMatrixUtils.contrastMatrix(0), 200, 100, 50));
        assertRgb(200, 100, 50, apply(ColorMatrixUtils.saturationMatrix(0), 200, 100, 50));

        // Brightness 0.2 adds 51 to each channel.
        assertRgb(251, 151, 101, apply(ColorMatrixUtils.brightnessMatrix(0.2f), 200, 100, 50));
        // Contrast 1 doubles the distance from mid grey, which stays put.
        assertRgb(272.5f, 72.5f, 127.5f, apply(ColorMatrixUtils.contrastMatrix(1), 200, 100, 127.5f));
        // Saturation -1 leaves grey: all channels equal.
        float[] grey = apply(ColorMatrixUtils.saturationMatrix(-1), 200, 100, 50);
        assertEquals(grey[0], grey[1], 0.01f);
        assertEquals(grey[1], grey[2], 0.01f);
        // Shadows lift black and keep white.
        assertRgb(51, 51, 255, apply(ColorMatrixUtils.shadowsMatrix(0.2f), 0, 0, 255));
        // Index 18 is row 3, column 3, the factor alpha is multiplied by, so opacity 0.5 halves
        // alpha. The delta of 0 demands an exact match.
        assertEquals(0.5f, ColorMatrixUtils.opacityMatrix(0.5f).getArray()[18], 0f);
    }

    @Test
    public void durationsReadAsClockText() {
        // Half a second shows one fraction digit, while whole seconds show none. Past an hour an
        // hours field appears: 3 723 000 ms is 3723 s, which is 1 h 2 min 3 s.
        assertEquals("0:00.5", TimeFormatter.format(500_000_000L, TimeUnit.NANOSECONDS));
        assertEquals("1:05", TimeFormatter.format(65, TimeUnit.SECONDS));
        assertEquals("1:02:03", TimeFormatter.format(3723_000L, TimeUnit.MILLISECONDS));
    }

    @Test
    public void delayTimerFiresOnceAfterTheLastSchedule() {
        AtomicInteger timeouts = new AtomicInteger();
        // The popup is built with a null argument and used here only as a timer. The listener
        // counts each timeout.
        PreviewPopup timer = new PreviewPopup(null).setListener(state -> timeouts.incrementAndGet());
        timer.schedule(100);
        // The main looper is paused, so time only moves through idleFor. After 80 of the first 100
        // ms, the second schedule is made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
        timer.schedule(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
        // 160 ms have passed since the first schedule, well past its 100 ms, yet nothing fired:
        // the second schedule replaced the first.
        assertEquals(0, timeouts.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        // 110 ms after the second schedule it has fired exactly once, so the first schedule never
        // fires at all.
        assertEquals(1, timeouts.get());
    }
}
