package ly.img.android.pesdk.utils;

/** Logs how long a named step took, from {@link #start(String)} to {@link #stop()}. */
public class TimingLog {
    private String name;
    private long startNanos;

    public void start(String name) {
        this.name = name;
        this.startNanos = System.nanoTime();
    }

    public void stop() {
        Logger.log("TimingLog", name + " took " + (System.nanoTime() - startNanos) / 1000000 + " ms");
    }
}
