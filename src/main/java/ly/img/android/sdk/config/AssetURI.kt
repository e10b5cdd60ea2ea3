/*
 * Holds one Uri that ConfigLoader.parseUri builds from a raw string.
 */
package ly.img.android.sdk.config

import android.net.Uri

class AssetURI {
  var uri: Uri? = null
  fun parseRaw(value: String) {
    uri = ConfigLoader.parseUri(value)
  }
}
