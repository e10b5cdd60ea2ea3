/*
 * Configures a speech-bubble design with centered alignment, bubbles always enabled, and the same
 * three watercolor row presets for every word list. Only these settings and the Parcelable creator
 * are defined here, and everything else is inherited from SpeechBubbleObviLix.
 */
package obvilix

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import wordlist.WordList

open class WatercolorObviLix(parcel: Parcel): SpeechBubbleObviLix(parcel) {

    override val alignment2 = Paint.Align.CENTER

    override val isBubbleEnabled get() = true

    /**
     * Ignores the words, so every line gets the full decorations list.
     */
    override fun getPresetsFor(words: WordList): List<MaskedObviLix.RowType> =
        decorations

    companion object {
        const val designId = "imgly_text_design_watercolor"
        val fontNames4 =
            listOf("imgly_font_permanent_marker", "imgly_font_cookie_regular", "imgly_font_cookie_regular")
        /**
         * let only shortens the RowType references.
         */
        val decorations = MaskedObviLix.RowType.let {
            listOf(
                it.watercolor01,
                it.watercolor02,
                it.watercolor03
            )
        }

        @JvmField
        val CREATOR: Parcelable.Creator<WatercolorObviLix> = object :
            Parcelable.Creator<WatercolorObviLix> {
            override fun createFromParcel(source: Parcel) = WatercolorObviLix(source)
            override fun newArray(size: Int): Array<WatercolorObviLix?> = arrayOfNulls(size)
        }
    }
}
