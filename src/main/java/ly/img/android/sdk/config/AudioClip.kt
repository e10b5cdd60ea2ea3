/*
 * Describes one audio clip from the configuration and builds, on first access, the AudioTrackAsset
 * and AudioTrackItem for it.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem

class AudioClip {
  var identifier: String? = null
  var title: String? = null
  var artist: String? = null
  /**
   * -1 stays when no duration is given and is passed to the asset unchanged.
   */
  var duration = -1
  var thumbnailURI: AssetURI? = null
  var audioURI: AssetURI? = null
  /**
   * Built lazily, so identifier and audioURI are read once, and later changes to them are not
   * reflected; a missing value throws.
   */
  val nativeAsset: AudioTrackAsset by lazy { AudioTrackAsset(this.identifier ?: throw RuntimeException("AudioClip needs a identifier"),
              AudioSource.create(this.audioURI?.uri ?: throw RuntimeException("AudioClip needs a valid audioURI")),
              this.title,
              this.artist,
              this.duration)}

  val nativeItem: AudioTrackItem by lazy { AudioTrackItem(this.identifier ?: throw RuntimeException("AudioClip needs a identifier"),
              this.thumbnailURI?.uri?.let { ImageSource.create(it)}) }
}
