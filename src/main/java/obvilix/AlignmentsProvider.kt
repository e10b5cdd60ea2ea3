/*
 * Returns the shared MaskedObviLix.alignments array, the choices for its FontPicker.
 */
package obvilix

import android.graphics.Paint

internal object AlignmentsProvider : () -> Array<Paint.Align> {
    override fun invoke() = MaskedObviLix.alignments
}
