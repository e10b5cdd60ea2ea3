/*
 * Lays out every line as plain text, bypassing the mask and layout pickers of BlocksObviLix. Fonts
 * are taken in turn by line index, and the text gets fewer, shorter lines than the base estimate
 * gives. layout resets compact and line spacing, then BlocksObviLix.layout clears masking before
 * the base pass uppercases and splits the text.
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import attributes.LineAttributes
import layout.BanderoleType
import layout.TextLayout
import line.DefaultTextElement
import line.LineLayout
import ly.img.android.pesdk.utils.ClampUtils as FloatUtils
import wordlist.WordList

/**
 * A [ObviLix] that uses script fonts.
 *
 * @see [LightObviLix]
 * @see [CondensedObviLix]
 */
public open class CelebrateObviLix
/**
 * Restore instance from parcel.
 */
public constructor(parcel: Parcel) : BlocksObviLix(parcel) {

  public var compact: Boolean = false

  init {
    padding.set(0f, 0f, 0f, 0f)
  }

  public fun createCelebrateLine(elements: WordList, widthConstraint: Float, attributes: LineAttributes) : LineLayout {
    val id = attributes.font.id
    // The two script fonts get words reshaped by forScriptFont; any other font uses the words as
    // given.
    val elements =
      if (id == "imgly_font_handycheera_regular"
        || id == "imgly_font_allison_regular"
      ) {
        elements.forScriptFont()
      } else {
        elements
      }
    return DefaultTextElement(elements, widthConstraint, attributes);
  }

  // Cycles fonts by line index, so 3 lines over 2 fonts use 0, 1, 0; an empty fonts array makes
  // the modulo throw.
  override fun getLineFont(index: Int, el: WordList) = fonts[index % fonts.size]

  override fun layout(text: String, widthConstraint: Float) : TextLayout {
    // Reset on each layout; this spacing replaces the 1/120 set in the BlocksObviLix init.
    compact = false
    lineSpacing = 1f / 30f
    return super.layout(text, widthConstraint)
  }

  override fun wordsPerLine(el: WordList): Int {
    // Caps the line count at one line per five characters and at least 1, so 23 characters allow
    // at most 4 lines.
    return FloatUtils.maxInt(el.charCount() / 5, 1)
  }

  override fun estimateLineCount(el: WordList): Int {
    // Shrinks the base ceil(sqrt(words)) by 30%: 9 words give 3, then 2.1, truncated to 2, and
    // never below 1.
    return FloatUtils.maxInt((super.estimateLineCount(el) * 0.7f).toInt(), 1)
  }

  override fun createLine(elements: WordList, lineIndex: Int, widthConstraint: Float, attributes: LineAttributes): LineLayout {
    return createCelebrateLine(elements, widthConstraint, attributes)
  }

  public companion object {
    public const val FONT_ID: String = "imgly_text_design_celebrate"

    public val fonts6: List<String> = listOf(
      "imgly_font_handycheera_regular",
      "imgly_font_rasa_regular",
    )

    public val banderoles2: List<BanderoleType> = listOf(
      BanderoleType.CELEBRATE_PRIMARY,
      BanderoleType.CELEBRATE_SECONDARY
    )

    @JvmField
    public val CREATOR: Parcelable.Creator<CelebrateObviLix> = object : Parcelable.Creator<CelebrateObviLix> {
      public override fun createFromParcel(parcel: Parcel): CelebrateObviLix {
        return CelebrateObviLix(parcel)
      }

      public override fun newArray(size: Int): Array<CelebrateObviLix?> {
        return arrayOfNulls(size)
      }
    }
  }
}
