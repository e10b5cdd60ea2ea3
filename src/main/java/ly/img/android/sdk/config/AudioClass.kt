/*
 * Applies an audio configuration to the editor settings, but only in VESDK mode. When
 * canvasActions is set, the quick option list is replaced by delete and play/pause items in
 * separate groups. When categories is set, the audio track lists are replaced. A category whose
 * identifier matches one already present is reused as is; otherwise its clips are registered with
 * AssetConfig and wrapped in a GroupItem. A NoClassDefFoundError ends the call quietly.
 */
package ly.img.android.sdk.config

import app.events.SettingsList
import app.license.EditorMode
import android.util.Log
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem
import ly.img.android.pesdk.ui.panels.item.BindablePanelItem
import ly.img.android.pesdk.ui.panels.item.GroupItem
import ly.img.android.pesdk.ui.panels.item.GroupSeparatorItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import res.DrawableIds
import res.StringIds

class AudioClass {
  var canvasActions: Array<CanvasAction>? = null
  var categories: Array<AudioClipCategory>? = null
  fun applyOn(settingsList: SettingsList) {
kotlin.run {
  try {
    // In any other mode the call returns early, and both lists stay unchanged.
    if (settingsList.configType !== EditorMode.VESDK) return
    val audio = settingsList.getSettingsModel(UiConfigAudio::class.java)
    val canvasActions = this.canvasActions
    if (canvasActions != null) {
      // takeIf yields null when an action is not requested, and listOfNotNull then makes that
      // group empty; the third group is always empty.
      GroupSeparatorItem.fillWithGroups(
        target = audio.quickOptionList,
        groups = listOf(
		listOfNotNull(BindablePanelItem(
                1, StringIds.audioOptionName,
              ImageSource.create(DrawableIds.imgly_icon_delete)
            ).takeIf { canvasActions.contains(CanvasAction.DELETE) }),
		listOfNotNull(BindablePanelItem(0,
            StringIds.audioOptionName, ImageSource.create(DrawableIds.imgly_icon_play_pause_option)
        ).takeIf { canvasActions.contains(CanvasAction.PLAY_PAUSE) }),
              emptyList()))
    }
    // The categories set before, so that a category listed by its identifier alone is reused.
    val local = DataSourceIdItemList().apply { addAll(audio.audioTrackLists) }
    val cachedUrlFilter = DataSourceIdItemList()
    // Null categories keep the current track lists, because clearing only happens after this
    // check.
    val categories = this.categories ?: return
    val config = settingsList.getSettingsModel(AssetConfig::class.java)
    val trackLists = audio.audioTrackLists
    trackLists.clear()
    for (it in categories) {
      // This RuntimeException is not caught here, so the track lists keep only the categories
      // handled before it.
      val identifier = it.identifier ?: throw RuntimeException("Filter category must have an id")
      val existing = local.findByIdRecursive(identifier, true)
      if (existing != null) {
        trackLists.add(existing)
        continue
      }
      // An identifier that matches nothing and has no clips is logged and skipped.
      if (it.items == null) {
        Log.i("ConfigLoader", "Does not found filter category with id $identifier")
        continue
      }

      // When the lookup yields null, the clip's nativeAsset is passed to config.addAssets and its
      // nativeItem is used. Either one throws if the clip lacks an identifier.
      val tracks = it.items!!.map { local2 ->
        (cachedUrlFilter.findById(local2.identifier ?: "") as AudioTrackItem?) ?:
          local2.apply {
              config.addAssets(local2.nativeAsset)
          }.nativeItem
      }
      val s = it.thumbnailURI?.uri?.let { it2 -> ImageSource.create(it2)  }
      val t = it.name ?: ""

      // Without a thumbnail URI, the GroupItem is built without an image, and a missing name
      // becomes the empty string.
      if (s != null) {
        trackLists.add(GroupItem(
		identifier, t, s,
              tracks
        ))
      } else {
        trackLists.add(GroupItem(
		identifier, t,
              tracks
        ))
      }

    }
  } catch (e: NoClassDefFoundError) {
     return
  }
}
  }
}
