package ly.img.android.pesdk.backend.model.state.manager

/**
 * Wrapping class to Distinct between a non-value and an unset value.
 * This Wrapping of normal values happen when you dump settings.
 *
 * <pre>
 * <code>Array<*> = when {
 *     array[i] is {@link DumpValue.Unset} -> // do what you want here
 *     array[i] is {@link DumpValue.Value} -> array[i].value // get the value
 *     else -> array[i] // or a direct value
 * }</code>
 * </pre>
 */
internal sealed interface DumpValue : Unparcelable.ComparableValue {
    /**
     * Wraps a dumped value so that null can be told apart from Unset.
     */
    data class Value(val value: Any?) : DumpValue
    /**
     * Marks a setting that restoreDump skips.
     */
    object Unset : DumpValue
}
