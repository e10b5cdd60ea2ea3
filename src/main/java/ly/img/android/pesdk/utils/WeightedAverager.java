package ly.img.android.pesdk.utils;

import java.util.HashMap;

/**
 * The progress of several parts as one fraction. Each part keeps its latest done/total sample, and
 * the result is the sum of done over the sum of total, so a part weighs by its size: parts at 50
 * of 100 and 10 of 10 give 60 / 110.
 */
public class WeightedAverager {
    private final HashMap<Integer, long[]> samples = new HashMap<>();

    public synchronized void add(int part, long done, long total) {
        samples.put(part, new long[]{done, total});
    }

    public synchronized float averageFloat() {
        long done = 0;
        long total = 0;
        for (long[] sample : samples.values()) {
            done += sample[0];
            total += sample[1];
        }
        return total > 0 ? (float) done / total : 0f;
    }

    public synchronized void clear() {
        samples.clear();
    }
}
