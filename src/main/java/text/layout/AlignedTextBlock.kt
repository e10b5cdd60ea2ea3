/*
 * Lays out one line of text inside an image-backed block, scaling it so its width fills
 * imageHeightRatio of the inner width and placing it by alignment, hugHeight and centerFactor.
 * createElements builds a single TextElement and may grow the block height to fit it. textFrame
 * positions that element through measureElement, and drawText scales the drawer's real bounds into
 * that frame. One lazily made TextDrawer is shared: measureElement loads each element's text into
 * it, so textFrame must run before the drawer's bounds are read or drawn.
 */
package text.layout

import geometry.PooledRect
import assets.Font
import text.TextDrawer
import elements.TextElement
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import attributes.LineAttributes
import typography.TypefaceHolder
import wordlist.WordList
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.ClampUtils as FloatUtils

open class AlignedTextBlock(
  words: WordList,
  imageHeight: Float,
  lineAttributes: LineAttributes,
  image: ImageSource?,
  relativeInsets: PooledRect,
  capInsets: Rect? = null,
  tintColor: Int,
  private var centerFactor: Float = 0f,
  private var sizeToFitContent:
  Boolean = false,
  private var imageHeightRatio :Float=0.95f,
  private var minimumHeightRatio:Float = 0f,
  private var hugHeight :Boolean =false
) :
    ImageTextBlock(
        words,
        imageHeight,
        lineAttributes,
        image,
        relativeInsets,
        capInsets,
        tintColor
    ) {

  init {
    // The image's height at the line's width (imageHeight is that width), and the least height.
    image?.size?.let { if (it.width > 0) getSize().setMaxHeight(imageHeight * it.height / it.width) }
    getSize().setMinHeight(minimumHeightRatio)
  }


  override fun createElements(): List<TextElement> {
    // Only the first word is used, cast to String, so the block holds one line of text.
    val line = getWords()[0] as String

    val layoutElement = TextElement(
      line,
        getInnerFrame(),
        getConfig().getFont()
    )
    layoutElement.getFrame().setFrom(
        textFrame(
            layoutElement,
            1000f
        )
    )
    // A height of 1 or less counts as unset. Example: element height 120 with insets 10 top and 15
    // bottom gives height 145.
    if (sizeToFitContent || getSize().getHeight() <= 1f  ) {
      getSize().setHeight(layoutElement.getFrame().getHeight() + getImageInsets().getTop() + getImageInsets().getBottom())
    }
    getSize().setHeight(
      FloatUtils.limit(
          getSize().getHeight(),
        minimumHeightRatio
      )
    )


    return mutableListOf(layoutElement)
  }

  override fun drawText(canvas: Canvas) {

    for (element in getElements()) {
      // textFrame calls measureElement, which loads this element's text into textDrawer, so the
      // bounds read next belong to this element.
      val layoutBounds = textFrame(
          element,
          1000f
      )


      val textBounds = textDrawer.getRealBounds(PooledRect.obtain())
      // The smaller ratio keeps the whole text inside the layout frame. Example: layout 475 by 100
      // and text 1000 by 250 give min(0.475, 0.4) = 0.4.
      val elementScale = minOf(
          layoutBounds.getWidth() / textBounds.getWidth(),
          layoutBounds.getHeight() / textBounds.getHeight()
      )

      canvas.save()
      canvas.translate(layoutBounds.getLeft(), layoutBounds.getTop())
      canvas.scale(elementScale, elementScale)

      // Draw text to canvas
      canvas.translate(textBounds.getLeft(), textBounds.getTop())
      textDrawer.draw(canvas)

      canvas.restore()

      // Both rects come from the pool and go back to it after each element.
      textBounds.recycle()
      layoutBounds.recycle()
    }
  }

  /**
   * Return the location rect of an element.
   */
  override fun textFrame(
    element: TextElement,
    fontSize: Float
  ): PooledRect {
    val layoutBounds = PooledRect.obtain(
        getFrame()
    )

    layoutBounds.setLeft(layoutBounds.getLeft() + getImageInsets().getLeft())
    layoutBounds.setRight(layoutBounds.getRight() - getImageInsets().getRight())

    val textSize = measureElement(element)

    // Offset including top and bottom padding
    var bottomOffset = 0f
    if (sizeToFitContent) {
      bottomOffset = getImageInsets().getTop()
        bottomOffset += textSize[1]
          bottomOffset += getImageInsets().getBottom()
    } else {
      // Offset without padding
      bottomOffset =  textSize[1]
    }

    // Move the text area
    if (hugHeight) {
      // Centers the measured height in the frame, then moves it down by the top inset. Example:
      // frame height 200, offset 80 and top inset 10 give top 70.
      layoutBounds.setTop(
          ((getFrame().getHeight() - bottomOffset) / 2) + getImageInsets().getTop()
      )
    } else {
      when (getConfig().getAlign()) {
        Paint.Align.LEFT -> {
          // Example: frame height 200, offset 80 and top inset 10 give top 110, which puts the
          // text toward the bottom.
          layoutBounds.setTop(
              getFrame().getHeight() - bottomOffset - getImageInsets().getTop()
          )
        }

        Paint.Align.CENTER -> {
          // Example: frame height 200, offset 80 and centerFactor 0.1 give top 60 + 8 = 68; with
          // inner width 400 and text width 300 the left edge moves 50 right.
          layoutBounds.setTop(
              (getFrame().getHeight() - bottomOffset) / 2 + (centerFactor * bottomOffset)
          )
          layoutBounds.setLeft(
              layoutBounds.getLeft() + (layoutBounds.getWidth() - textSize[0]) / 2
          )
        }

        Paint.Align.RIGHT -> {
          layoutBounds.setTop(
              getImageInsets().getTop()
          )
          // The text's right edge lands on the inner right edge.
          layoutBounds.setLeft(
              layoutBounds.getRight() - textSize[0]
          )
        }

        else -> throw RuntimeException("Unsupported alignment mode")
      }
    }

    // Set the element size
    layoutBounds.setWidth(textSize[0])
    // Width and height are set after left and top, so those edges stay; fontSize is not used here.
    layoutBounds.setHeight(textSize[1])

    return layoutBounds
  }

  /**
   * Returns width, height and scale. The text is scaled so its width fills imageHeightRatio of the inner
   * width. Example: inner width 500, measured width 1000 and imageHeightRatio 0.95 give scale 0.475 and
   * width 475.
   */
  fun measureElement(layoutElement: TextElement): FloatArray {
    // Get the layout size to determine the allowed text size
    val layoutBounds = PooledRect.obtain(
        getFrame()
    )
    // Apply internal padding
    layoutBounds.setTop(
        layoutBounds.getTop() + getImageInsets().getTop()
    )
    layoutBounds.setLeft(
        layoutBounds.getLeft() + getImageInsets().getLeft()
    )
    layoutBounds.setRight(
        layoutBounds.getRight() - getImageInsets().getRight()
    )
    layoutBounds.setBottom(
        layoutBounds.getBottom() - getImageInsets().getBottom()
    )

    textDrawer.setText(
        layoutElement.getText(),
        true,
        createTextPaint(
            layoutElement.getFont()
        )
    )

    // Shrink into the layout size
    if (layoutBounds.getHeight() > 1f && !sizeToFitContent) {
      // Once the block has a real inner height, the drawer fits its bounds to it; when sizing to
      // content the height stays open.
      textDrawer.setBoundsHeight(
          layoutBounds.getExactHeight()
              .toFloat()
      )
    }

    // Measure the text bounds
    val textBounds = textDrawer.getRealBounds(PooledRect.obtain())

    // Calculate the scale to fill the allowed text space
    val scale = layoutBounds.getWidth() / textBounds.getWidth() * imageHeightRatio

    layoutBounds.recycle()

    val size = floatArrayOf(textBounds.getWidth() * scale, textBounds.getHeight() * scale, scale)
    textBounds.recycle()
    return size
  }

  val textDrawer by lazy {
    TextDrawer().apply {
      setWrapLines(false)
      setFitToBounds(true)
    }
  }

  fun createTextPaint(
    font: Font
  ): TextPaint {
    val layoutElement = TypefaceHolder(
        font
    )

    val textPaint = TextPaint()
    textPaint.typeface = layoutElement.typeface
    textPaint.isAntiAlias = true
    textPaint.isFilterBitmap = true
    textPaint.textAlign = Paint.Align.LEFT
    textPaint.textAlign = getConfig().getAlign()
    // Text is laid out at size 1000 and measureElement scales the measured bounds afterwards, so
    // only ratios matter.
    textPaint.textSize = 1000f
    textPaint.color = getConfig().getColor()
    // The config spacing is offset by 1, so a config value of 1.05 gives 0.05 em.
    textPaint.letterSpacing = getConfig().letterSpacing - 1f
    return textPaint
  }
}
