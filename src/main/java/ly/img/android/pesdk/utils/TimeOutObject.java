package ly.img.android.pesdk.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Delivers a value to its callback on the main thread once the given time has passed. Values sent
 * while one is pending replace it and are delivered with it, so a burst ends in one call.
 */
public class TimeOutObject<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Callback<T> callback;
    private T value;
    private boolean pending = false;

    private final Runnable timeOut = () -> {
        T delivered;
        Callback<T> target;
        synchronized (this) {
            pending = false;
            delivered = value;
            target = callback;
        }
        if (target != null) {
            target.onTimeOut(delivered);
        }
    };

    public TimeOutObject<T> setCallback(Callback<T> callback) {
        this.callback = callback;
        return this;
    }

    public synchronized void schedule(int timeMillis, T value) {
        this.value = value;
        if (!pending) {
            pending = true;
            MAIN.postDelayed(timeOut, timeMillis);
        }
    }

    public interface Callback<T> {
        void onTimeOut(T value);
    }
}
