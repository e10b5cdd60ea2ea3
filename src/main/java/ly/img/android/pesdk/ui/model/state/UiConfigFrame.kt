package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.R
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.FrameItem
import ly.img.android.pesdk.ui.panels.item.IdOptionItem
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * The frame tools' lists: the frames to pick from (a host adds its frames, whose assets it puts in
 * AssetConfig; "None" removes the frame), and the frame options' entries and quick options.
 */
class UiConfigFrame @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    var frameList: DataSourceArrayList<Any?> by SettingDelegate(DataSourceArrayList<Any?>().apply {
        add(FrameItem("imgly_frame_none", R.string.imgly_frame_none, null))
    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)

    /** Option ids of FrameOptionToolPanel: 5 replace the frame, 3 width, 4 opacity. */
    var optionList: DataSourceArrayList<IdOptionItem> by SettingDelegate(DataSourceArrayList<IdOptionItem>().apply {
        add(IdOptionItem(5, R.string.imgly_frame_option_replace))
        add(IdOptionItem(3, R.string.imgly_frame_option_width))
        add(IdOptionItem(4, R.string.imgly_frame_option_opacity))
    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)

    /** Quick options: 0 brings the frame to the front, 2 undo, 1 redo. */
    var quickOptionList: DataSourceArrayList<IdOptionItem> by SettingDelegate(DataSourceArrayList<IdOptionItem>().apply {
        add(IdOptionItem(0, R.string.imgly_option_to_front))
        add(IdOptionItem(2, R.string.imgly_button_undo))
        add(IdOptionItem(1, R.string.imgly_button_redo))
    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigFrame> {
            override fun createFromParcel(source: Parcel) = UiConfigFrame(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigFrame>(size)
        }
    }
}
