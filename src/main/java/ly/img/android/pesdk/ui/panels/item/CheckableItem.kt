/*
 * Extends a bindable panel item with a checked flag. When the item is bound, the flag is shown on
 * the row's view, and the flag is stored in a Parcel as an int. The constructor turns a drawable
 * resource into an ImageSource. It uses the checkable layout unless another layout is given.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import res.ItemLayouts
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * Adds a boolean field to an item.
 */
open class CheckableItem: BindablePanelItem {

    /**
     * True if the checkable item is checked
     */
    var checked: Boolean

    /**
     * Defaults make a new item unchecked and give it the checkable layout; the drawable resource
     * id is wrapped with ImageSource.create before it reaches the parent.
     */
    constructor(id: Int, @StringRes title: Int, @DrawableRes drawable: Int, checked: Boolean = false, layout: Int = ItemLayouts.checkable) : super(id, title, ImageSource.create(drawable), true, layout) {
        this.checked = checked
    }
    constructor(parcel: Parcel) : super(parcel) {
        // Only the value 1 restores checked; 0 or any other int restores unchecked.
        checked = parcel.readInt() == 1
    }

    override fun onBind(item: View) {
        super.onBind(item)
        // Copies the flag into the view's activated state after the parent binding, so each rebind
        // reflects the current value.
        item.isActivated = checked
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Stored as 1 or 0 after the parent's fields, in the order the parcel constructor reads
        // them.
        dest.writeInt(if (checked) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CheckableItem> = object : Parcelable.Creator<CheckableItem> {
            override fun createFromParcel(source: Parcel) = CheckableItem(source)
            override fun newArray(size: Int) = arrayOfNulls<CheckableItem>(size)
        }
    }
}
