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
import obvilix.ObviLix

/**
 * Registers the text designs that the text design tool lists (UiConfigObviLix.obviLixList) in the
 * holder's AssetConfig, under their ids, and the fonts they draw with that the font registrations
 * don't hold (each shares a file of a registered font).
 */
object TextDesignAssetRegistration {
    @JvmStatic
    fun register(settingsHolder: SettingsHolder) {
        settingsHolder.getConfig(AssetConfig::class.java).getOrCreateAssetMap(Font::class.java).apply {
            add(Font("imgly_font_handycheera_regular", "fonts/imgly_font_permanent_marker.ttf"))
            add(Font("imgly_font_rasa_regular", "fonts/imgly_font_yeseva_one.ttf"))
            add(Font("imgly_font_ostrich_sans_heavy", "fonts/imgly_font_ostrich_sans_black.otf"))
        }
        settingsHolder.getConfig(AssetConfig::class.java).getOrCreateAssetMap(ObviLix::class.java).apply {
            add(design(BlocksObviLix.CREATOR, BlocksObviLix.BLOCKS_ID, BlocksObviLix.defaultFonts, BlocksObviLix.defaultBanderoles))
            add(design(CelebrateObviLix.CREATOR, CelebrateObviLix.FONT_ID, CelebrateObviLix.fonts6, CelebrateObviLix.banderoles2))
            add(design(CondensedObviLix.CREATOR, CondensedObviLix.FONT_ID, CondensedObviLix.fonts4, BlocksObviLix.defaultBanderoles))
        }
    }

    /** A design made the only way its class offers, from a parcel: its id, its fonts, then its banderoles. */
    @JvmStatic
    fun <T : ObviLix> design(creator: Parcelable.Creator<T>, id: String, fonts: List<String>, banderoles: List<BanderoleType>): T {
        val parcel = Parcel.obtain()
        try {
            parcel.writeString(id)
            parcel.writeByte(0)
            parcel.writeStringList(fonts)
            parcel.writeTypedList(banderoles)
            parcel.setDataPosition(0)
            return creator.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }
}
