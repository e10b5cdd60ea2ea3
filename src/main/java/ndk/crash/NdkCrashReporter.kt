package ndk.crash

import com.datadog.android.ndk.internal.NdkCrashReportsFeature
import core.access.SdkInstances
import core.api.SdkCore
import core.impl.InternalSdkCore

/**
 * register casts the core to InternalSdkCore, so any other SdkCore implementation fails with
 * ClassCastException.
 */
object NdkCrashReporter {

    /**
     * Registers an NDK crash reports feature with the given SDK core.
     *
     * @param sdkCore The instance of the SDK core that this NDK crash reporter feature will be
     * associated with.
     */
    @JvmStatic
    fun register(sdkCore: SdkCore = SdkInstances.getInstance()) {
        (sdkCore as InternalSdkCore).registerFeature(NdkCrashReportsFeature(sdkCore))
    }
}
