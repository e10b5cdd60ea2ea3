package ly.img.android.pesdk.utils

import android.util.Log

/** Logs how long a named step took, from start to stop. */
class TimingLog {
    private var name = ""
    private var startNanos = 0L

    fun start(name: String) {
        this.name = name
        startNanos = System.nanoTime()
    }

    fun stop() {
        Log.d("TimingLog", "$name took ${(System.nanoTime() - startNanos) / 1_000_000} ms")
    }
}
