package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * How the stage treats touches on sprites: [moveSpritesWithoutSelection] lets one finger move the
 * sprite under it without selecting it (the canvas then doesn't pan); [autoSelectSprites] selects
 * a sprite when it is added.
 */
open class CanvasSettings(source: Parcel? = null) : ImglySettings(source) {
    var autoSelectSprites: Boolean by SettingDelegate<Boolean>(true, Boolean::class.javaObjectType, RevertStrategy.NONE, false, arrayOf("CanvasSettings.AUTO_SELECT_SPRITES"), null, null, null, null, null)
    var moveSpritesWithoutSelection: Boolean by SettingDelegate<Boolean>(false, Boolean::class.javaObjectType, RevertStrategy.NONE, false, arrayOf("CanvasSettings.MOVE_SPRITES_WITHOUT_SELECTION"), null, null, null, null, null)

    override fun clone(): Any = super.clone()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CanvasSettings> = object : Parcelable.Creator<CanvasSettings> {
            override fun createFromParcel(source: Parcel) = CanvasSettings(source)
            override fun newArray(size: Int): Array<CanvasSettings?> = arrayOfNulls(size)
        }
    }
}
