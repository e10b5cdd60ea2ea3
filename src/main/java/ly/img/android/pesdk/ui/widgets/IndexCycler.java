/*
 * Returns the next index from one static counter shared across the process, wrapping modulo 8. The
 * first call returns 1, and 0 follows 7.
 */
package ly.img.android.pesdk.ui.widgets;

public abstract class IndexCycler {
    public static int counter = 0;

    public static final int nextIndex() {
        return advanceIndex();
    }

    // Cycles through the values 0 to 7
    public static final int advanceIndex() {
        counter = (counter + 1) % 8;
        return counter;
    }
}
