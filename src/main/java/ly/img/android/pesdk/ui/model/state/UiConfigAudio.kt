/*
 * Settings object for the audio tool UI. It holds a quick-option list, which by default is filled
 * with a delete option and a play/pause item. It also holds the audio track list, which callers
 * read through audioTrackLists and replace through setAudioTrackItems. hasAudioTracks reports the
 * ToolType.AUDIO config flag, and isValid always returns false. CREATOR rebuilds an instance from
 * a Parcel through the constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import app.license.ToolType
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.BindablePanelItem
import ly.img.android.pesdk.ui.panels.item.GroupSeparatorItem
import ly.img.android.pesdk.ui.panels.item.IdentifiedItem
import ly.img.android.pesdk.ui.panels.item.IdOptionItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList
import res.DrawableIds
import res.StringIds

open class UiConfigAudio @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
  var quickOptionList: DataSourceArrayList<IdOptionItem> by SettingDelegate(
    DataSourceArrayList<IdOptionItem>().also {
      // fillWithGroups builds the default from three groups: delete with id 1, a bindable
      // play/pause item with id 0, and an empty group.
      GroupSeparatorItem.fillWithGroups(
        target = it,
        groups = listOf(
          listOf(IdOptionItem(1, StringIds.audioOptionName, ImageSource.create(DrawableIds.imgly_icon_delete))),
          listOf(
            BindablePanelItem(0, StringIds.audioOptionName, ImageSource.create(DrawableIds.imgly_icon_play_pause_option))
          ),
          emptyList()
        )
      )
    },
    DataSourceArrayList::class.java,
    RevertStrategy.PRIMITIVE,
    true,
    arrayOf<String>(),
    null,
    null,
    null,
    null,
    null
  )

  fun hasAudioTracks() = hasConfigFlag(ToolType.AUDIO)

  var audioTrackListsValue: DataSourceIdItemList by SettingDelegate(
    DataSourceIdItemList(),
    DataSourceIdItemList::class.java,
    RevertStrategy.PRIMITIVE,
    true,
    arrayOf<String>(),
    null,
    null,
    null,
    null,
    null
  )

  fun setAudioTrackItems(vararg audioTrackItem: IdentifiedItem) {
    // Replaces the whole contents with the given items in order; calling it with no arguments
    // passes an empty list.
    audioTrackLists.replaceItems(mutableListOf(*audioTrackItem))
  }

  /**
   * Returns the stored setting object itself, so changes made through it alter the setting's
   * value.
   */
  val audioTrackLists: DataSourceIdItemList
    get() = audioTrackListsValue

  override fun isValid() = false

  override fun clone(): Any {
    return super.clone()
  }

  companion object {
    /**
     * JvmField exposes CREATOR as a static field, where the Android Parcelable machinery looks for
     * it.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<UiConfigAudio> = object : Parcelable.Creator<UiConfigAudio> {
      override fun createFromParcel(source: Parcel): UiConfigAudio {
        return UiConfigAudio(source)
      }

      override fun newArray(size: Int): Array<UiConfigAudio?> {
        return arrayOfNulls(size)
      }
    }
  }
}
