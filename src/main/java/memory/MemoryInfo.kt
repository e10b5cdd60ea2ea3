package memory

object MemoryInfo {
    /** Bytes the heap can still grow by before it reaches its limit. */
    @JvmStatic
    fun getAvailableMemory(): Long {
        val runtime = Runtime.getRuntime()
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory())
    }
}
