/*
 * Supplies the four PatternDrawable shape types from which RotatedObviLix's shapeChoice picks its
 * head and tail row shapes.
 */
package obvilix

import ui.shape.PatternDrawable

object ShapeTypeSupplier : Function0<Array<PatternDrawable.ShapeType>> {
    override fun invoke() = arrayOf(
        PatternDrawable.ShapeType.rect,
        PatternDrawable.ShapeType.doubleRect,
        PatternDrawable.ShapeType.doubleRectFirstPunctuated,
        PatternDrawable.ShapeType.doubleRectSecondPunctuated
    )
}
