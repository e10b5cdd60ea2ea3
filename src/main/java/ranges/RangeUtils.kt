package ranges

object RangeUtils {
    /** The range from [start] to [end], both ends included. */
    @JvmStatic
    fun closedRange(start: Double, end: Double): ClosedFloatingPointRange<Double> = start..end
}
