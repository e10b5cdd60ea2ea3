package nullable

/**
 * Reads a value that needs an optional module; null where the module's classes are missing.
 */
object NullableMapper {
    @JvmStatic
    fun <T> getOrNull(block: () -> T): T? = try {
        block()
    } catch (e: NoClassDefFoundError) {
        null
    }
}
