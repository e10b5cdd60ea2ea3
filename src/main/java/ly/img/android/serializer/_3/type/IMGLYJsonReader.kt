package ly.img.android.serializer._3.type

import java.io.File
import java.io.InputStream
import java.io.Reader
import org.json.JSONArray
import org.json.JSONObject

/**
 * Parses the JSON text of a saved edit into maps, lists (ArrayList), numbers, strings and
 * booleans. Without [assetSourcesIncluded] the embedded source image is dropped, since the caller
 * supplies its own source.
 */
object IMGLYJsonReader {

  @JvmStatic
  fun readJson(input: String, assetSourcesIncluded: Boolean): Map<String, Any> {
    @Suppress("UNCHECKED_CAST")
    val map = toValue(JSONObject(input)) as MutableMap<String, Any>
    if (!assetSourcesIncluded) map.remove("image")
    return map
  }

  @JvmStatic
  fun readJson(input: Reader, assetSourcesIncluded: Boolean) = readJson(input.readText(), assetSourcesIncluded)

  @JvmStatic
  fun readJson(input: InputStream, assetSourcesIncluded: Boolean) = readJson(input.reader(), assetSourcesIncluded)

  @JvmStatic
  fun readJson(input: File, assetSourcesIncluded: Boolean) = readJson(input.readText(), assetSourcesIncluded)

  @JvmStatic
  fun readJson(input: ByteArray, assetSourcesIncluded: Boolean) = readJson(String(input), assetSourcesIncluded)

  private fun toValue(value: Any?): Any? = when (value) {
    is JSONObject -> LinkedHashMap<String, Any?>().also { map -> value.keys().forEach { map[it] = toValue(value.get(it)) } }
    is JSONArray -> ArrayList<Any?>().also { list -> for (i in 0 until value.length()) list.add(toValue(value.get(i))) }
    JSONObject.NULL -> null
    else -> value
  }
}
