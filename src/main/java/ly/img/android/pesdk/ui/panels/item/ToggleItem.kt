/*
 * Panel item with an on/off state. The value constructor forwards the id, mode and state to
 * BindablePanelItem and also marks the item toggled, while the Parcel constructor and CREATOR
 * restore it entirely through the superclass.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

open class ToggleItem : BindablePanelItem {

  constructor(currentId: Int, mode: Int, on: Boolean) : super(currentId, mode, on) {
    setToggled(on)
  }

  @Suppress("LeakingThis")
  constructor(parcel: Parcel) : super(parcel)

  override fun describeContents(): Int = 0

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ToggleItem> = object : Parcelable.Creator<ToggleItem> {
      override fun createFromParcel(parcel: Parcel): ToggleItem {
        return ToggleItem(parcel)
      }

      override fun newArray(size: Int): Array<ToggleItem?> {
        return arrayOfNulls(size)
      }
    }
  }
}
