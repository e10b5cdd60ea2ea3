package decorated

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import attributes.LineAttributes
import drawing.ImageDrawer
import drawing.ScaleMode
import elements.TextElement
import line.LineLayout
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import wordlist.WordList

/**
 * A row without words that shows [source] in the line's colour, [height] high and as wide as its
 * aspect gives, centred in the row.
 */
class ImageRow(width: Float, height: Float, private val source: ImageSource) :
    LineLayout(WordList(), width, LineAttributes.DEFAULT) {

    // Its height is given, so the row is laid out at once; the designs add it without measuring.
    init {
        getSize().setHeight(height)
        measure()
    }

    override fun createElements(): List<TextElement> = emptyList()

    override fun drawBackground(canvas: Canvas) {
        val height = getSize().getHeight()
        val width = minOf(widthConstraint, height * source.size.aspectRatio)
        val left = (widthConstraint - width) / 2
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        ImageDrawer.setTint(paint, getConfig().getColor())
        ImageDrawer.drawImage(canvas, source, RectF(left, 0f, left + width, height), paint, ScaleMode.FIT, null)
    }

    companion object {
        val star: ImageSource = ImageSource.create(R.drawable.imgly_text_design_asset_star)
        val paint: ImageSource = ImageSource.create(R.drawable.imgly_text_design_asset_paint)
        val cloud: ImageSource = ImageSource.create(R.drawable.imgly_text_design_asset_cloud)
        val cocktail: ImageSource = ImageSource.create(R.drawable.imgly_text_design_asset_cocktail)
    }
}
