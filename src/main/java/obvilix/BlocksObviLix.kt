/*
 * Lays out uppercased text as a mix of left-aligned, right-aligned and plain lines, plus at most
 * one line per layout drawn as an ImageTextBlock over a banderole image. createLine picks each
 * line's form from pickers registered in listeners. createMaskedLine builds the banderole line and
 * sets masking. layout clears masking before the base pass, so each call may produce one banderole
 * again. The parcel holds the ObviLix fields followed by the banderole list.
 */
package obvilix

import aligned.AlignedLine
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import assets.Font
import attributes.LineAttributes
import text.layout.ImageTextBlock
import layout.BanderoleType
import layout.TextLayout
import line.DefaultTextElement
import line.LineLayout
import picker.BanderolePicker
import picker.IntPicker
import picker.addTo
import assets.TextStyle
import wordlist.WordList
import java.util.Locale

/**
 * A [ObviLix] with blocks fonts.
 *
 * This ObviLix can layout [ImageTextBlock]s as well as [AlignedLine]s
 */
public open class BlocksObviLix
/**
 * Restore instance from parcel.
 */
public constructor(parcel: Parcel) : ObviLix(parcel) {
  public override val textStyle: TextStyle? = null

  // Picks the mask case for lines under three words; as a listener it is reseeded by
  // notifyListeners together with the other pickers.
  private val maskPicker = IntPicker { IntRange(0, 2) }.addTo(listeners)
  private val layoutPicker = IntPicker { IntRange(0, 3) }.addTo(listeners)
  private val banderolePicker = BanderolePicker { banderoles }.addTo(listeners)
  public lateinit var banderoles: List<BanderoleType>
  // True once a banderole line has been built in the current layout, so later masked requests
  // become plain lines.
  public var masking: Boolean = false
    private set

  init {
    padding.set(0f, 0f, 0f, 0f)
    lineSpacing = 1f / 120.toFloat()
    // Read after the ObviLix part, matching the order writeToParcel writes.
    banderoles = parcel.createTypedArrayList(BanderoleType.CREATOR)!!
  }

  public enum class MaskType {
    noMask, masked
  }

  public open fun createMaskedLine(
    elements: WordList,
    maskType: MaskType,
    widthConstraint: Float,
    attributes: LineAttributes
  ): LineLayout {
    // Once masking is set, any masked request falls back to plain text, which limits a layout to
    // one ImageTextBlock.
    @Suppress("NAME_SHADOWING")
    val maskType = if (masking) MaskType.noMask else maskType
    return when (maskType) {
      MaskType.noMask -> DefaultTextElement(elements, widthConstraint, attributes)
      MaskType.masked -> {
        masking = true
        val banderoleType = banderolePicker.pick()
        // The given attributes are dropped: the font comes from the picked banderole's fontId and
        // the text is centered. getAssetOrThrow reaches assetConfig, which needs bindStateHandler
        // called first.
        ImageTextBlock(
          elements,
          widthConstraint,
          LineAttributes(
            font = this.assetConfig.getAssetOrThrow(Font::class.java, banderoleType.fontId()),
            textAlign = Paint.Align.CENTER
          ),
          banderoleType.image(),
          banderoleType.bounds(widthConstraint),
          null,
          -1
        )
      }
    }
  }

  public override fun layout(text: String, widthConstraint: Float): TextLayout {
    masking = false
    return super.layout(text, widthConstraint)
  }

  public override fun normalizeText(inputText: String): String {
    // Uppercasing uses the device default locale, so the result can differ by locale.
    return super.normalizeText(inputText).uppercase(Locale.getDefault())
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeTypedList(banderoles)
  }

  override fun createLine(words: WordList, index: Int, widthConstraint: Float, attributes: LineAttributes): LineLayout {
    // For one or two words, pick 0 requests a banderole and 1 or 2 stay plain; a banderole request
    // still turns plain once masking is set.
    if (words.size < 3) {
      return createMaskedLine(
        elements = words,
        maskType = when (maskPicker.pick()) {
          0 -> MaskType.masked
          1, 2 -> MaskType.noMask
          else -> throw RuntimeException("Random out of range")
        },
        widthConstraint = widthConstraint,
        attributes = attributes
      )
    }
    // For longer lines, 0 and 1 align left and right, 2 requests a banderole and 3 is plain.
    return when (layoutPicker.pick()) {
      0 -> AlignedLine(words, widthConstraint, attributes, AlignedLine.Alignment.left)
      1 -> AlignedLine(words, widthConstraint, attributes, AlignedLine.Alignment.right)
      2 -> createMaskedLine(words, MaskType.masked, widthConstraint, attributes)
      3 -> DefaultTextElement(words, widthConstraint, attributes)
      else -> throw RuntimeException("Random out of range")
    }
  }

  public companion object {
    public const val BLOCKS_ID: String = "imgly_text_design_blocks"

    public val defaultFonts: List<String> = listOf(
      "imgly_font_outfit_bold",
    )

    public val defaultBanderoles: List<BanderoleType> = listOf(
      BanderoleType.BLOCKS_PRIMARY,
      BanderoleType.BLOCKS_SECONDARY
    )

    @JvmField
    public val CREATOR: Parcelable.Creator<BlocksObviLix> =
      object : Parcelable.Creator<BlocksObviLix> {
        public override fun createFromParcel(parcel: Parcel): BlocksObviLix {
          return BlocksObviLix(parcel)
        }

        public override fun newArray(size: Int): Array<BlocksObviLix?> {
          return arrayOfNulls(size)
        }
      }
  }
}
