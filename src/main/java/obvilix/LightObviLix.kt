/*
 * Draws every line as plain text and frames the text lines with two stripe patterns, one inserted
 * before the first line and one appended after the last. The base createLines builds and measures
 * the text lines first. The stripes are then measured too, so every entry in the returned list has
 * been measured.
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import attributes.LineAttributes
import line.DefaultTextElement
import line.LineLayout
import ui.shape.PatternDrawable
import wordlist.WordList

/**
 * A [ObviLix] that uses stripe decorations.
 *
 * @see [CelebrateObviLix]
 * @see [CondensedObviLix]
 */
public open class LightObviLix
/**
 * Restore instance from parcel.
 */
public constructor(parcel: Parcel) : BlocksObviLix(parcel) {

  override fun createMaskedLine(
    elements: WordList,
    maskType: BlocksObviLix.MaskType,
    widthConstraint: Float,
    attributes: LineAttributes
  ): LineLayout {
    // Both mask cases become plain text, so no banderole image appears.
    return DefaultTextElement(elements, widthConstraint, attributes)
  }

  override fun createLines(lines: ArrayList<WordList>, widthConstraint: Float): MutableList<LineLayout> {
    val list = super.createLines(lines, widthConstraint)

    // Stripe heights scale with width: at a width of 1000 the top stripe is 32 high and the bottom
    // stripe 80.
    val stripeTop: LineLayout = PatternDrawable(
        width = widthConstraint,
        height = widthConstraint * 0.032f,
        type = PatternDrawable.ShapeType.longLine
    )
    stripeTop.measure()

    val stripeBottom: LineLayout = PatternDrawable(
      width = widthConstraint,
      height = widthConstraint * 0.08f,
      type = PatternDrawable.ShapeType.longAndShortLine
    )
    stripeBottom.measure()

    // Index 0 puts the top stripe before all text lines, and the list grows by two.
    list.add(0, stripeTop)
    list.add(stripeBottom)

    return list
  }

  public companion object {
    public const val FONT_ID: String = "imgly_text_design_blocks_light"

    public val fonts5: List<String> = listOf(
      "imgly_font_sue_ellen_francisco",
    )

    @JvmField
    public val CREATOR: Parcelable.Creator<LightObviLix> = object : Parcelable.Creator<LightObviLix> {
      public override fun createFromParcel(parcel: Parcel): LightObviLix {
        return LightObviLix(parcel)
      }

      public override fun newArray(size: Int): Array<LightObviLix?> {
        return arrayOfNulls(size)
      }
    }
  }
}
