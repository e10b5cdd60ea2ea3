/*
 * Adds two kinds of entries to the holder's AssetConfig: eight fonts, each an id bound to an asset
 * font file, and ten text designs. Each design is produced by writing its id, fonts and banderoles
 * into a Parcel and reading it back through the class's CREATOR. The field order written in design
 * therefore has to match what each CREATOR reads.
 */
package app.editor.config

import android.os.Parcel
import android.os.Parcelable
import app.events.SettingsHolder
import assets.Font
import layout.BanderoleType
import ly.img.android.pesdk.backend.model.state.AssetConfig
import obvilix.BlocksObviLix
import obvilix.CelebrateObviLix
import obvilix.CondensedObviLix
import obvilix.LightObviLix
import obvilix.MaskedBadgeObviLix
import obvilix.MaskedObviLix
import obvilix.ObviLix
import obvilix.RotatedObviLix
import obvilix.SpeechBubbleObviLix
import obvilix.SunshineObviLix
import obvilix.WatercolorObviLix

/**
 * Registers the text designs that the text design tool lists (UiConfigObviLix.obviLixList) in the
 * holder's AssetConfig, under their ids, and the fonts they draw with that the font registrations
 * don't hold (each shares a file of a registered font).
 */
object TextDesignAssetRegistration {
    /**
     * JvmStatic lets Java call register on the object class directly, without going through
     * INSTANCE.
     */
    @JvmStatic
    fun register(settingsHolder: SettingsHolder) {
        settingsHolder.getConfig(AssetConfig::class.java).getOrCreateAssetMap(Font::class.java).apply {
            add(Font("imgly_font_handycheera_regular", "fonts/imgly_font_permanent_marker.ttf"))
            add(Font("imgly_font_rasa_regular", "fonts/imgly_font_yeseva_one.ttf"))
            add(Font("imgly_font_ostrich_sans_heavy", "fonts/imgly_font_ostrich_sans_black.otf"))
            add(Font("imgly_font_cookie_regular", "fonts/imgly_font_lobster.otf"))
            add(Font("imgly_font_montserrat_light", "fonts/imgly_font_poppins.ttf"))
            add(Font("imgly_font_sue_ellen_francisco", "fonts/imgly_font_trash_hand.ttf"))
            add(Font("imgly_font_roboto_black", "fonts/imgly_font_roboto_black_italic.ttf"))
            add(Font("imgly_font_roboto_light", "fonts/imgly_font_roboto_light_italic.ttf"))
        }
        // Only the first three designs get banderoles. Blocks and Condensed share Blocks'
        // defaultBanderoles, Celebrate uses banderoles2, and the rest pass an empty list.
        settingsHolder.getConfig(AssetConfig::class.java).getOrCreateAssetMap(ObviLix::class.java).apply {
            add(design(BlocksObviLix.CREATOR, BlocksObviLix.BLOCKS_ID, BlocksObviLix.defaultFonts, BlocksObviLix.defaultBanderoles))
            add(design(CelebrateObviLix.CREATOR, CelebrateObviLix.FONT_ID, CelebrateObviLix.fonts6, CelebrateObviLix.banderoles2))
            add(design(CondensedObviLix.CREATOR, CondensedObviLix.FONT_ID, CondensedObviLix.fonts4, BlocksObviLix.defaultBanderoles))
            add(design(LightObviLix.CREATOR, LightObviLix.FONT_ID, LightObviLix.fonts5, emptyList()))
            add(design(RotatedObviLix.CREATOR, RotatedObviLix.designId, RotatedObviLix.fontNames2, emptyList()))
            add(design(MaskedObviLix.CREATOR, MaskedObviLix.maskName, MaskedObviLix.fonts2, emptyList()))
            add(design(MaskedBadgeObviLix.CREATOR, MaskedBadgeObviLix.badgeName, MaskedBadgeObviLix.fonts7, emptyList()))
            add(design(SpeechBubbleObviLix.CREATOR, SpeechBubbleObviLix.speechBubbleName, SpeechBubbleObviLix.fonts3, emptyList()))
            add(design(SunshineObviLix.CREATOR, SunshineObviLix.designId, SunshineObviLix.fontNames3, emptyList()))
            add(design(WatercolorObviLix.CREATOR, WatercolorObviLix.designId, WatercolorObviLix.fontNames4, emptyList()))
        }
    }

    /** A design made the only way its class offers, from a parcel: its id, its fonts, then its banderoles. */
    @JvmStatic
    fun <T : ObviLix> design(creator: Parcelable.Creator<T>, id: String, fonts: List<String>, banderoles: List<BanderoleType>): T {
        // Parcel.obtain hands out a pooled parcel, which must be recycled exactly once, as the
        // finally block does.
        val parcel = Parcel.obtain()
        try {
            parcel.writeString(id)
            // A single zero byte sits between the id and the font list. Since a Parcel is read
            // sequentially, dropping or moving it shifts every later field the CREATOR reads.
            parcel.writeByte(0)
            parcel.writeStringList(fonts)
            parcel.writeTypedList(banderoles)
            // The rewind is required: after the writes the position sits at the end, and
            // createFromParcel would start reading past the written data.
            parcel.setDataPosition(0)
            return creator.createFromParcel(parcel)
        } finally {
            // recycle in finally returns the parcel to the pool even if createFromParcel throws.
            parcel.recycle()
        }
    }
}
