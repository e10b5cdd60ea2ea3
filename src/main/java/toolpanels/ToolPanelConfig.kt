/*
 * Pairs a tool id with a string resource id for its title and carries both through a Parcel.
 * writeToParcel writes the base fields first and then the resource id, and the Parcel constructor
 * reads them back in that order. getText resolves the id to text through the application context.
 */
package toolpanels

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import app.license.AppContextProvider
import assets.AssetDefinition

/**
 * The title shown in the title bar while the tool with this id is open.
 */
class ToolPanelConfig : AssetDefinition {

    @StringRes
    val titleRes: Int

    constructor(id: String, @StringRes titleRes: Int) : super(id) {
        this.titleRes = titleRes
    }

    constructor(parcel: Parcel) : super(parcel) {
        // This read must come after super(parcel) so that it matches the order in which
        // writeToParcel writes the fields.
        titleRes = parcel.readInt()
    }

    override val configType: Class<out AssetDefinition> get() = ToolPanelConfig::class.java

    fun getText(): CharSequence = AppContextProvider.getAppContext().getText(titleRes)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(titleRes)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ToolPanelConfig> {
            override fun createFromParcel(source: Parcel) = ToolPanelConfig(source)
            override fun newArray(size: Int) = arrayOfNulls<ToolPanelConfig>(size)
        }
    }
}
