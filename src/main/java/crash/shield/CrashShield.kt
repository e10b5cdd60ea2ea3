/*
 * Collects failures from guarded code once enable has been called. report marks the source as
 * ignored, logs and saves a report when SDK crash reporting is on, and then passes the throwable
 * to postCrash. postCrash would rethrow it on the main thread wrapped in a RuntimeException, but
 * only when isActive is true, and isActive returns false.
 */
package crash.shield

import android.os.Handler
import android.os.Looper
import crash.report.CrashLogger
import crash.report.CrashReport
import sdk.SdkSettings
import java.util.Collections
import java.util.WeakHashMap

object CrashShield {
    var enabled = false
    /**
     * Backed by a WeakHashMap, so a marked source can still be garbage collected.
     */
    private val ignoredObjects: MutableSet<Any?> = Collections.newSetFromMap(WeakHashMap())

    @JvmStatic
    fun enable() {
        enabled = true
    }

    @JvmStatic
    fun report(throwable: Throwable?, source: Any) {
        if (!enabled) {
            return
        }
        ignoredObjects.add(source)
        if (SdkSettings.isCrashReportingEnabled()) {
            CrashLogger.log(throwable)
            CrashReport.Builder.build(throwable, CrashReport.Type.CrashShield).save()
        }
        postCrash(throwable)
    }

    @JvmStatic
    fun postCrash(throwable: Throwable?) {
        if (isActive()) {
            Handler(Looper.getMainLooper()).post(object : Runnable {
                override fun run() {
                    // A runnable that already reported a failure is in the ignored set and returns
                    // at once.
                    if (isIgnored(this)) {
                        return
                    }
                    try {
                        if (isIgnored(this)) {
                            return
                        }
                        try {
                            throw RuntimeException(throwable)
                        } catch (th: Throwable) {
                            report(th, this)
                        }
                    } catch (th: Throwable) {
                        report(th, this)
                    }
                }
            })
        }
    }

    @JvmStatic
    fun isIgnored(obj: Any): Boolean {
        return ignoredObjects.contains(obj)
    }

    @JvmStatic
    fun isActive(): Boolean{
        return false
    }
}
