/*
 * Uses one font for a whole layout and draws every line as plain text. layout picks the font
 * before calling the base layout, because createLines then asks getLineFont for each line, which
 * returns that stored font.
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import assets.Font
import attributes.LineAttributes
import layout.TextLayout
import line.DefaultTextElement
import line.LineLayout
import wordlist.WordList

/**
 * A [ObviLix] that uses one condensed font for all lines.
 *
 * @see [LightObviLix]
 * @see [CelebrateObviLix]
 */
public open class CondensedObviLix
/**
 * Restore instance from parcel.
 */
public constructor(parcel: Parcel) : BlocksObviLix(parcel) {

  // Holds the font picked in the latest layout and is SYSTEM_FONT until the first call.
  private var defaultFont: Font = Font.SYSTEM_FONT

  override fun createMaskedLine(
    elements: WordList,
    maskType: BlocksObviLix.MaskType,
    widthConstraint: Float,
    attributes: LineAttributes
  ): LineLayout {
    // Masked requests from BlocksObviLix.createLine end up here, so no banderole is drawn.
    return DefaultTextElement(elements, widthConstraint, attributes)
  }

  override fun getLineFont(index: Int, el: WordList) = defaultFont

  override fun layout(text: String, widthConstraint: Float) : TextLayout {
    defaultFont = fontPicker.pick()
    return super.layout(text, widthConstraint)
  }

  public companion object {
    public const val FONT_ID: String = "imgly_text_design_blocks_condensed"

    public val fonts4: List<String> = listOf(
      "imgly_font_ostrich_sans_heavy",
      "imgly_font_ostrich_sans_bold",
      "imgly_font_ostrich_sans_black",
    )

    @JvmField
    public val CREATOR: Parcelable.Creator<CondensedObviLix>
      = object : Parcelable.Creator<CondensedObviLix> {
      public override fun createFromParcel(parcel: Parcel): CondensedObviLix {
        return CondensedObviLix(parcel)
      }

      public override fun newArray(size: Int): Array<CondensedObviLix?> {
        return arrayOfNulls(size)
      }
    }
  }
}
