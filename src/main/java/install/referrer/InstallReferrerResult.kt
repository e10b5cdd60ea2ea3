/*
 * Carries one install referrer result: store, referrer string, install and click timestamps.
 */
package install.referrer

internal data class InstallReferrerResult(
    val appStore: String?,
    val latestInstallTimestamp: Long,
    val latestRawReferrer: String?,
    val latestClickTimestamp: Long,
    val isClickThrough: Boolean = true
)
