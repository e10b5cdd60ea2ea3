package toolpanels

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import app.events.StateHandler
import assets.AssetDefinition
import ly.img.android.pesdk.ui.panels.AbstractToolPanel

/**
 * A tool id and the panel class that opens for it; UiState keeps these in an AssetMap.
 */
class ToolPanelRegistration : AssetDefinition {

    val panelClass: Class<out AbstractToolPanel>?

    constructor(id: String, panelClass: Class<out AbstractToolPanel>?) : super(id) {
        this.panelClass = panelClass
    }

    constructor(parcel: Parcel) : super(parcel) {
        @Suppress("UNCHECKED_CAST")
        panelClass = parcel.readString()?.let { Class.forName(it) as Class<out AbstractToolPanel> }
    }

    override val configType: Class<out AssetDefinition> get() = ToolPanelRegistration::class.java

    /** A new panel through the panel's (StateHandler) constructor, null if it can't be made. */
    fun createPanel(stateHandler: StateHandler): AbstractToolPanel? = try {
        panelClass?.getConstructor(StateHandler::class.java)?.newInstance(stateHandler)
    } catch (e: ReflectiveOperationException) {
        Log.e("IMGLY", "Can't create the panel of $id", e)
        null
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(panelClass?.name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ToolPanelRegistration> {
            override fun createFromParcel(source: Parcel) = ToolPanelRegistration(source)
            override fun newArray(size: Int) = arrayOfNulls<ToolPanelRegistration>(size)
        }
    }
}
