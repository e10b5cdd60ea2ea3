/*
 * Text view that paints its text as a filled glyph path instead of using normal text drawing. Each
 * draw copies the current color state, typeface and ten times the text size into drawPaint. It
 * strips unwanted characters through a cached regex filter and falls back to defaultText when the
 * result is blank. The path is then scaled back by 0.1 and centered in the view. The layer type is
 * chosen once in init, and setLayerType is final.
 */
package ly.img.android.pesdk.ui.model

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.os.Build
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import geometry.PooledRect
import res.StringIds
import java.util.regex.Pattern

open class FontStyleTextView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

  /**
   * Pooled rectangle reused on every draw to hold the bounds of the generated path.
   */
  val drawBounds: PooledRect = PooledRect.obtain()
  val defaultText: String = resources.getText(StringIds.fontPreviewText).toString()
  /**
   * Matches any character that is not a letter, number, punctuation or separator, so symbols and
   * control characters are removed.
   */
  val textRegex = "[^\\p{L}\\p{N}\\p{P}\\p{Z}]"
  val drawPaint = TextPaint().apply { style = Paint.Style.FILL }
  val drawPath = Path()

  init {
    includeFontPadding = false

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
      super.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }
    else {
      super.setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }
  }


  override fun draw(canvas: Canvas) {
    // Update attributes every time
    drawPaint.color = textColors.getColorForState(drawableState, textColors.defaultColor)
    drawPaint.typeface = typeface
    // The path is built at ten times the size and the canvas is shrunk by 0.1. For example, a
    // textSize of 40 px gives a 400 px path drawn at 40 px.
    drawPaint.textSize = textSize * 10

    val textToDraw = filterText(text).takeIf { it?.isNotBlank() ?: false } ?: defaultText

    // Draws the text as a path, scaled up by 10 and centered in the view
    drawPaint.getTextPath(textToDraw, 0, textToDraw.length, 0f, 0f, drawPath)
    drawPath.computeBounds(drawBounds, false)
    canvas.scale(0.1f, 0.1f, width / 2f, height / 2f)
    // After this shift, the path centre sits at the view centre, which is the same pivot used by
    // the scale. For example, with a width of 300, left 5 and a bounds width of 200, the shift is
    // 45, and the centre 105 moves to 150.
    canvas.translate(
      -drawBounds.left + (this.width - drawBounds.width()) / 2f,
      -drawBounds.top + (this.height - drawBounds.height()) / 2f
    )
    canvas.drawPath(drawPath, drawPaint)
  }


  var cachedText: CharSequence? = null
  var cachedResult = ""

  /**
   * Filter invisible sign in one chunk
   *
   * @param text the char sequence to filter
   * @return the filtered text.
   */
  fun filterText(text: CharSequence): String {
    // The cache compares by equals, so the pattern is compiled again only when the text changes.
    if (text == cachedText) return cachedResult

    val safetyPattern = Pattern.compile(textRegex)
    val matcher = safetyPattern.matcher(text)
    val resultString = matcher.replaceAll("")

    cachedText = text
    cachedResult = resultString
    return resultString
  }


  /**
   * Marked final so subclasses cannot override it; it only forwards to the superclass.
   */
  final override fun setLayerType(layerType: Int, paint: Paint?) {
    super.setLayerType(layerType, paint)
  }
}
