package obvilix

import android.os.Parcel
import android.os.Parcelable
import assets.AssetDefinition
import assets.Font
import attributes.LineAttributes
import geometry.PooledRect
import layout.TextLayout
import line.LineLayout
import ly.img.android.pesdk.backend.model.state.AssetConfig
import picker.FontPicker
import picker.LongRandom
import picker.TextListener
import picker.addTo
import app.events.StateHandler
import assets.TextStyle
import ly.img.android.pesdk.utils.ClampUtils as FloatUtils
import wordlist.WordList
import kotlin.math.ceil
import kotlin.math.sqrt

/**
 * An abstract class that defines a [TextLayout] for an given text.
 *
 * See [BlocksObviLix], [CelebrateObviLix], [CondensedObviLix] and [LightObviLix] to
 * find implementations for the given ObviLix class.
 */
public abstract class ObviLix : AssetDefinition, Parcelable {

  public var lineSpacing: Float = 0f
  public open val textStyle: TextStyle? = null

  private var stateHandler: StateHandler? = null

  /**
   * Resolved from the bound state handler on first read, so bindStateHandler must come before
   * anything reads assetConfig or fonts. The initialization is not synchronized.
   */
  public val assetConfig: AssetConfig by lazy(LazyThreadSafetyMode.NONE) {
    getStateHandler().getStateModel(AssetConfig::class.java)
  }

  public val listeners: HashSet<TextListener> = HashSet<TextListener>()

  internal var fontNames: List<String> = listOf()
  /**
   * Looked up once, on first read; later changes to fontNames are not picked up.
   */
  public open val fonts: Array<Font> by lazy {
    Array(fontNames.size) { index ->
      assetConfig.getAssetOrThrow(Font::class.java, fontNames[index])
    }
  }

  /**
   * Each random source registers itself in listeners, so one notifyListeners call reseeds all of
   * them.
   */
  public val fontPicker = FontPicker { fonts }.addTo(listeners)
  private val lineRandom = LongRandom().addTo(listeners)
  private val wordRandom = LongRandom().addTo(listeners)

  public val padding: PooledRect = PooledRect.permanent(0f, 0f, 0f, 0f)

  /**
   * Reads after the superclass part, in the same order writeToParcel writes. A missing list
   * throws.
   */
  public constructor(parcel: Parcel) : super(parcel) {
    fontNames = parcel.createStringArrayList()!!
  }

  public fun bindStateHandler(stateHandler: StateHandler) {
    this.stateHandler = stateHandler
  }

  public open fun getLineFont(index: Int, el: WordList): Font {
    return fontPicker.pick()
  }

  /**
   * Lays out a given text using the constraint width and this [ObviLix].
   *
   * @param text A text.
   * @param widthConstraint A width in which the text should be laid out.
   * @return A [TextLayout] object for the given text and width.
   */
  public open fun layout(text: String, widthConstraint: Float): TextLayout {
    var text = text
    text = normalizeText(text)
    val balancedLines = balanceLines(text)
    val preparedLines = processLines(balancedLines)
    // Padding is a fraction of the full width. For example, width 1000 with 0.05 on each side
    // leaves 900 for the lines, while TextLayout still receives the full width.
    val finalLines = createLines(
      preparedLines,
      widthConstraint - padding.relativeLeft() * widthConstraint - padding.relativeRight() * widthConstraint
    )
    val textLayout = TextLayout(
      text,
      preparedLines,
      padding,
      lineSpacing,
      finalLines,
      textStyle,
      widthConstraint
    )
    return textLayout
  }

  public fun getStateHandler(): StateHandler = stateHandler ?: throw RuntimeException(
    "You have to call bindStateHandler before you can render the layout")

  /**
   * Returns the config type of this asset.
   */
  override val configType: Class<out AssetDefinition>
    get() = ObviLix::class.java

  /**
   * Creates the line object for a given list of lines where width is the width of the rendering area.
   *
   * Override this method to add new line layouts.
   *
   * @param lines A list of lines to be laid out.
   * @param widthConstraint A width which is the maximum width of the given lineLayouts
   * @return A complete list of line objects for the text.
   */
  public open fun createLines(lines: ArrayList<WordList>, widthConstraint: Float): MutableList<LineLayout> {
    val len = lines.size
    val result: MutableList<LineLayout> = ArrayList(len)
    for (i in 0 until len) {
      val line = lines[i]
      val attributes = LineAttributes(font = this.getLineFont(i, lines[i]))

      val text = createLine(
        line,
        i,
        widthConstraint,
        attributes)
      text.measure()
      result.add(text)
    }
    return result
  }

  /**
   * Calculates the maximum number of lines for a given list of words.
   */
  public open fun wordsPerLine(el: WordList): Int {
    return el.size
  }

  /**
   * Calculates the number of lines for a given list of words.
   */
  public open fun estimateLineCount(el: WordList): Int {
    // Roughly a square arrangement: 10 words give ceil(3.16) = 4 lines, and no words give 0.
    return ceil(sqrt(el.size.toDouble())).toInt()
  }

  /**
   * Hook for adding custom modification of lines.
   */
  public open fun processLines(inputLines: ArrayList<WordList>): ArrayList<WordList> {
    return inputLines
  }

  /**
   * Hook for adding custom modification of texts.
   */
  public open fun normalizeText(inputText: String): String {
    // Newlines and tabs become spaces, so the user's own line breaks are dropped and balancing
    // decides all breaks.
    return inputText.replace('\n', ' ').replace('\t', ' ')
  }

  /**
   * Creates a single line for a given list of words in a given width.
   *
   * @param elements A list of words which will be rendered in the line.
   * @param lineIndex The index of this line.
   * @param widthConstraint A width constraint which defines the max size for this line.
   * @param attributes The attributes of the line with a suggested font, textAlign and fontColor.
   */
  public abstract fun createLine(
    elements: WordList,
    lineIndex: Int,
    widthConstraint: Float,
    attributes: LineAttributes
  ): LineLayout

  /**
   * Picks a slightly randomized number of lines for the given words.
   */
  public fun computeLineCount(words: WordList): Int {
    val lineCount = estimateLineCount(words)
    return FloatUtils.minInt(
      if (words.size >= 4) {
        // From four words up, this adds up to 40% more lines, with a range of at least 0..1. For
        // example, 9 words estimate 3 lines, and 3 * 0.4 = 1.2 truncates to 1, so there are 3 or 4
        // lines before the wordsPerLine cap.
        lineCount + lineRandom.nextInRange(IntRange(0, FloatUtils.maxFloat(lineCount * 0.4f, 1f).toInt()))
      } else {
        lineCount
      },
      wordsPerLine(words)
    )
  }

  /**
   * Splits the text into words and distributes them over the lines.
   */
  public fun splitLines(text: String): ArrayList<WordList> {
    val words = WordList()
    words.addWords(text)
    return partitionWords(words, distributeWords(computeLineCount(words), words.size))
  }

  /**
   * Calculate the number of words for each line.
   */
  public fun distributeWords(lineCount: Int, wordCount: Int): IntArray {
    if (lineCount == 0 && wordCount > 0)
      throw IllegalArgumentException("zero lines by more then zero words")
    // Each line starts with one word, then each remaining word goes to a random line. For example,
    // 7 words over 3 lines start as [1,1,1] and get 4 more increments.
    val numbers = IntArray(lineCount)
    // Every line gets at least one word
    for (i in numbers.indices) numbers[i] = 1

    // Add remaining numbers randomly
    for (i in lineCount until wordCount) {
      val value = wordRandom.nextInt(lineCount)
      numbers[value]++
    }
    return numbers
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeStringList(fontNames)
  }

  public fun notifyListeners(seed: Long) {
    for (listener in listeners) {
      listener.setSeed(seed)
    }
  }

  public fun partitionWords(words: WordList, counts: IntArray): ArrayList<WordList> {
    val lines = ArrayList<WordList>()
    var offset = 0
    for (count in counts) {
      val toIndex = offset + count
      // The end is clamped to the word count. Each line starts where the previous one ended.
      val list = words.subList(offset, FloatUtils.minInt(toIndex, words.size))
      lines.add(WordList(list))
      offset = toIndex
    }
    return lines
  }

  public open fun balanceLines(text: String) : ArrayList<WordList> {
    val lines = splitLines(text)
    var pos: Int
    // We loop through all lines and join short lines with a neighbour.
    do {
      pos = -1
      // Only the first line with fewer than 3 characters is merged per pass. The continue jumps to
      // the loop condition, which ends the loop once none is found.
      for ((index, el: WordList) in lines.withIndex()) {
        if (el.charCount() < 3)  {
          pos = index
          break
        }
      }

      // If there is no line, we can exit the loop
      if (pos <= -1) continue
      val last = lines.getOrNull(pos - 1)
      val next = lines.getOrNull(pos + 1)
      // A missing neighbour counts as Int.MAX_VALUE, so it never wins, and ties go to the next
      // line. Word order is kept, and a lone remaining line is left as is.
      if ((last?.charCount() ?: Int.MAX_VALUE) < (next?.charCount() ?: Int.MAX_VALUE)) {
        last?.addAll(lines.removeAt(pos))
      } else {
        // Add at first => 0 pos.
        next?.addAll(0, lines.removeAt(pos))
      }
    } while (pos > -1 && lines.size > 1)
    return lines
  }

  public companion object
}
