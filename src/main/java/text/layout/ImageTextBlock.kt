/*
 * Extends the default text element with an image from imageResource, tinted with solidColor and
 * fitted to the block frame. drawBackground may set the text color and draws the image when it is
 * neither shown nor forced. draw renders the text through super.draw and then, when shown or
 * forced, draws the image again in SRC_OUT mode. The inset rect shrinks the frame in getInnerFrame
 * and shifts the text frame up while the image is shown.
 */
package text.layout

import geometry.PooledRect
import elements.TextElement
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import attributes.LineAttributes
import line.DefaultTextElement
import wordlist.WordList
import ly.img.android.pesdk.backend.decoder.ImageSource
import drawing.ImageDrawer
import drawing.ScaleMode

open class ImageTextBlock(
  words: WordList,
  scale: Float,
  attributes: LineAttributes,
  private val imageResource: ImageSource?,
  imageInsets: PooledRect,
  private val imageModeFilter: Rect?,
  var solidColor: Int
) :
    DefaultTextElement(
        words,
        scale,
        attributes
    ) {
  private var forceImage = false

  private var autoColor = false

  private var imageMode = false

  init {
    super.getImageInsets()
        .setFrom(imageInsets)
    autoColor = true
    // Both start true, so isImageShown is true until setImageMode(false) and the text color is
    // picked automatically.
    imageMode = true
  }

  override fun draw(canvas: Canvas) {
    super.draw(canvas)
    if (isImageShown() || forceImage) {
      imageResource?.let {
        val layoutBounds = getFrame()

        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true

        ImageDrawer.setTint(
            paint,
            solidColor
        )

        // SRC_OUT keeps the image only where the canvas is still transparent, so it fills around
        // what super.draw painted.
        paint.xfermode = PorterDuffXfermode(
            PorterDuff.Mode.SRC_OUT
        )

        ImageDrawer.drawImage(
            canvas,
            it,
            layoutBounds,
            paint,
            ScaleMode.FIT,
            imageModeFilter
        )
      }
    }
  }

  override fun getInnerFrame(): PooledRect {
    val r = PooledRect.obtain(
        getFrame()
    )

    r.setTop(r.getTop() + getImageInsets().getTop())
    r.setLeft(r.getLeft() + getImageInsets().getLeft())
    // Example: a frame from 0 to 200 wide with insets 10 and 10 gives an inner frame from 10 to
    // 190.
    r.setRight(r.getRight() - getImageInsets().getRight())
    r.setBottom(r.getBottom() - getImageInsets().getBottom())

    return r
  }

  override fun textFrame(
    element: TextElement,
    fontSize: Float
  ): PooledRect {
    val position = PooledRect.obtain(
        super.textFrame(
            element,
            fontSize
        )
    )

    if (isImageShown()) {
      // Example: with a top inset of 20 the text frame moves 20 up.
      position.offset(
          0f,
          -getImageInsets().getTop()
      )
    }
    return position
  }

  override fun drawBackground(canvas: Canvas) {
    if (autoColor) {
      val v = solidColor
      if (!isImageShown()) {
        // The sum is 765 only for pure white, which gets black text; any other tint gets white
        // text, and alpha is not looked at.
        if (((Color.red(v) + Color.green(v)) + Color.blue(v)) == (255 * 3)) {
          getConfig().setColor(Color.BLACK)
        } else {
          getConfig().setColor(Color.WHITE)
        }
      }
    }
    if (!(isImageShown() || forceImage)) {
      imageResource?.let {
        val layoutBounds = getFrame()

        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true

        ImageDrawer.setTint(
            paint,
            solidColor
        )

        ImageDrawer.drawImage(
            canvas,
            it,
            layoutBounds,
            paint,
            ScaleMode.FIT,
            imageModeFilter
        )
      }
    }
  }

  fun isImageShown(): Boolean {
    // The result equals imageMode or forceImage.
    return imageMode || (forceImage && true)
  }

  fun setAutoColor(
    enabled: Boolean
  ) {
    autoColor = enabled
  }

  fun setTintColor(
    color: Int
  ) {
    solidColor = color
  }

  fun setImageMode(
    shown: Boolean
  ) {
    imageMode = shown
  }

  fun setForceImage(
    force: Boolean
  ) {
    forceImage = force
  }
}
