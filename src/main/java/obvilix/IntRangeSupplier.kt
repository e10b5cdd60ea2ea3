/*
 * Supplies the inclusive range 0..1, matching the two cases pickSources handles.
 */
package obvilix

object IntRangeSupplier : Function0<IntRange> {
    override fun invoke() = IntRange(0, 1)
}
