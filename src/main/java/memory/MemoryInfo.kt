package memory

object MemoryInfo {
    /** The bytes the app's heap can still grow by. */
    @JvmStatic
    fun getAvailableMemory(): Long = Runtime.getRuntime().let { it.maxMemory() - (it.totalMemory() - it.freeMemory()) }
}
