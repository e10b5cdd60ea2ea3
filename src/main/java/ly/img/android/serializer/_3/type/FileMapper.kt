/*
 * Converts parsed JSON top-down: readFrom reads the root keys and passes each operation map to
 * operation, which picks a kind by its "type" string and hands focus and sprite data on to focus
 * and sprite. Every value is read through the Map extensions at the bottom, which do the type
 * checks: string, double, vector and color throw when a key is missing, the opt variants return
 * null, and flag is true only for a literal true. The expected input is the maps and ArrayLists
 * that IMGLYJsonReader makes, in which JSON null is already Kotlin null.
 */
package ly.img.android.serializer._3.type

import assets.SemVersion
import ly.img.android.sdk.config.Color
import ly.img.android.serializer._3._0._0.*
import time.TimeUtils

/**
 * Turns the parsed JSON of a saved edit (maps, lists, numbers, strings) into a [PESDKFile].
 * Operations, focus kinds and sprites of unknown type are skipped; a required value that is
 * missing or of the wrong kind throws an [IllegalArgumentException] naming it.
 */
object FileMapper {

  /**
   * Only "version" is required at the root; without "operations" the edit has an empty list, and
   * resolvable data drops null entries.
   */
  @JvmStatic
  fun readFrom(map: Map<String, Any>): PESDKFile = PESDKFile(
    version(map.string("version")),
    map.obj("meta")?.let { meta ->
      PESDKFileMeta(meta.optString("platform")?.let { p -> PESDKFileMeta.Platform.values().firstOrNull { it.name.equals(p, true) } })
    },
    map.obj("image")?.optString("data")?.let { PESDKFileImage(it) },
    map.objects("operations").mapNotNull { operation(it) },
    map.obj("assetLibrary")?.let { library ->
      PESDKFileAssetLibrary(library.obj("assets")?.let { assets ->
        PESDKFileAssets(
          assets.optObjects("stickers")?.map { PESDKFileStickerAsset(it.string("identifier"), it.obj("raster")?.optString("data")?.let { d -> PESDKFileImage(d) }) },
          assets.optObjects("resolvables")?.map { PESDKFileResolvable(it.string("resolverId"), LinkedHashMap<String, Any>().apply { it.obj("data")?.forEach { (k, v) -> if (v != null) put(k, v) } }) },
        )
      })
    },
  )

  /** "3.5.0" gives 3.5.0; missing parts count as 0. */
  private fun version(text: String): SemVersion {
    // Every part must be an integer, so "3.5.0-beta" or an empty string throws; a numeric version
    // such as 3.5 is read as the string "3.5".
    val parts = text.split('.').map { it.toIntOrNull() ?: throw IllegalArgumentException("version $text") }
    return SemVersion(parts.getOrElse(0) { 0 }, parts.getOrElse(1) { 0 }, parts.getOrElse(2) { 0 })
  }

  /**
   * Returns null for an unknown type, which readFrom drops through mapNotNull.
   */
  private fun operation(map: Map<String, Any?>): PESDKFileOperation? {
    // Missing options count as an empty map, so trim, adjustments or orientation still parse with
    // defaults, while transform throws "missing start".
    val o = map.obj("options") ?: emptyMap()
    // The type itself is required: an operation without one throws instead of being skipped.
    return when (map.string("type")) {
      "transform" -> PESDKFileTransformOperation(PESDKFileTransformOperation.Options(
        o.vector("start"), o.vector("end"), o.optDouble("rotation"), o.optString("identifier")))
      "orientation" -> PESDKFileOrientationOperation(PESDKFileOrientationOperation.Options(
        o.optDouble("rotation")?.toInt() ?: 0, o.flag("flipHorizontally"), o.flag("flipVertically")))
      "adjustments" -> PESDKFileAdjustmentsOperation(PESDKFileAdjustmentsOperation.Options(
        o.optDouble("brightness"), o.optDouble("saturation"), o.optDouble("contrast"), o.optDouble("gamma"),
        o.optDouble("clarity"), o.optDouble("exposure"), o.optDouble("shadows"), o.optDouble("highlights"),
        o.optDouble("whites"), o.optDouble("blacks"), o.optDouble("temperature"), o.optDouble("sharpness")))
      "filter" -> PESDKFileFilterOperation(PESDKFileFilterOperation.Options(o.string("identifier"), (o.optDouble("intensity") ?: 1.0).toFloat()))
      "focus" -> focus(o)?.let { PESDKFileFocusOperation(it) }
      "trim" -> PESDKFileTrimOperation(PESDKFileTrimOperation.Options(o.optDouble("startTime"), o.optDouble("endTime")))
      "audio" -> PESDKFileAudioOperation(PESDKFileAudioOperation.Options(
        o.optObjects("clips").orEmpty().map { clip ->
          val c = clip.obj("options") ?: emptyMap()
          // A clip without options throws "missing identifier"; its startTime in seconds goes
          // through TimeUtils.toNanos, 0 when absent.
          PESDKFileAudioOperation.Clip(clip.string("type"), PESDKFileAudioOperation.ClipOptions(
            c.string("identifier"), TimeUtils.toNanos(c.optDouble("startTime") ?: 0.0)))
        },
        (o.optDouble("volumeBalance") ?: 0.0).toFloat()))
      "backgroundRemoval" -> PESDKFileBackgroundRemovalOperation()
      "sprite" -> PESDKFileSpriteOperation(PESDKFileSpriteOperation.Options(o.objects("sprites").mapNotNull { sprite(it) }))
      else -> null
    }
  }

  /**
   * Returns null for an unknown kind, which makes operation drop the whole focus operation.
   */
  private fun focus(map: Map<String, Any?>): PESDKFileFocus? {
    val o = map.obj("options") ?: emptyMap()
    return when (map.string("type")) {
      "radial" -> PESDKFileRadialFocus(PESDKFileRadialFocus.Options(o.vector("start"), o.vector("end"), o.double("blurRadius"), o.double("gradientRadius")))
      "linear" -> PESDKFileLinearFocus(PESDKFileLinearFocus.Options(o.vector("start"), o.vector("end"), o.double("blurRadius")))
      "mirrored" -> PESDKFileMirroredFocus(PESDKFileMirroredFocus.Options(
        o.vector("start"), o.vector("end"), o.double("blurRadius"), o.double("size"), o.double("gradientSize")))
      "gaussian" -> PESDKFileGaussianFocus(PESDKFileGaussianFocus.Options(o.double("blurRadius")))
      else -> null
    }
  }

  private fun sprite(map: Map<String, Any?>): PESDKFileSprite? {
    // Unlike operation, missing options stay null, so the sprite is built with null options
    // instead of throwing.
    val o = map.obj("options")
    return when (map.string("type")) {
      "brush" -> PESDKFileBrushSprite(o?.let {
        // Without "paths" the brush has no paths; a path without a brush object throws "brush".
        PESDKFileBrushSprite.Options(it.objects("paths").map { path ->
          val brush = path.obj("brush") ?: throw IllegalArgumentException("brush")
          PESDKFileBrushSprite.Path(path.objects("points").map { p -> PESDKFileVector(p.double("x"), p.double("y")) },
            PESDKFileBrushSprite.Brush(brush.double("size"), brush.double("hardness"), brush.color("color")))
        })
      })
      "frame" -> PESDKFileFrameSprite(o?.let { PESDKFileFrameSprite.Options(it.string("identifier"), it.optDouble("size"), it.optDouble("alpha")) })
      "overlay" -> PESDKFileOverlaySprite(o?.let {
        PESDKFileOverlaySprite.Options(it.string("identifier"), it.optString("blendMode") ?: "normal", (it.optDouble("intensity") ?: 1.0).toFloat())
      })
      "sticker" -> PESDKFileStickerSprite(o?.let {
        // A dimensions object must hold numeric x and y, though the object itself may be absent; a
        // present tintColor key must hold a colour object.
        PESDKFileStickerSprite.Options(
          it.string("identifier"), it.obj("metadata")?.mapValues { (_, v) -> v.toString() }, it.vector("position"),
          it.obj("dimensions").let { d -> PESDKFileSize(d?.double("x") ?: 0.0, d?.double("y") ?: 0.0) },
          it.optDouble("rotation") ?: 0.0, it.flag("flipHorizontally"), it.flag("flipVertically"),
          it.obj("adjustments")?.let { a ->
            PESDKFileStickerSprite.Adjustments((a.optDouble("brightness") ?: 0.0).toFloat(), (a.optDouble("contrast") ?: 0.0).toFloat(), (a.optDouble("saturation") ?: 0.0).toFloat())
          },
          it.optDouble("alpha"), it["tintColor"]?.let { _ -> it.color("tintColor") }, it.optString("tintMode"),
          it.flag("backgroundRemoval"), it.optDouble("startTime"), it.optDouble("endTime"))
      })
      "text" -> PESDKFileTextSprite(o?.let {
        // With no alignment optString gives null, which matches no name, so CENTER is used.
        PESDKFileTextSprite.Options(
          it.string("text"), it.string("fontIdentifier"), it.double("fontSize"), it.double("maxWidth"),
          PESDKFileAlignment.values().firstOrNull { a -> a.name.equals(it.optString("alignment"), true) } ?: PESDKFileAlignment.CENTER,
          it.color("color"), it["backgroundColor"]?.let { _ -> it.color("backgroundColor") } ?: PESDKFileColor(Color()),
          it.vector("position"), it.optDouble("rotation") ?: 0.0, it.flag("flipHorizontally"), it.flag("flipVertically"),
          it.optDouble("startTime"), it.optDouble("endTime"))
      })
      "obvilix" -> PESDKFileObviLixSprite(o?.let {
        PESDKFileObviLixSprite.Options(
          it.string("identifier"), it.string("text"), it.optDouble("seed")?.toLong() ?: 0L, it.color("color"), it.flag("inverted"),
          it.vector("position"), it.double("width"), it.optDouble("rotation") ?: 0.0, it.optDouble("padding"),
          it.flag("flipHorizontally"), it.flag("flipVertically"), it.optDouble("startTime"), it.optDouble("endTime"))
      })
      else -> null
    }
  }

  /**
   * Absent or null gives null; a value that is present but not an object throws with the key as
   * its message.
   */
  @Suppress("UNCHECKED_CAST")
  private fun Map<String, Any?>.obj(key: String): Map<String, Any?>? = get(key)?.let { it as? Map<String, Any?> ?: throw IllegalArgumentException(key) }

  /**
   * Each element must itself be an object, or the whole read throws.
   */
  @Suppress("UNCHECKED_CAST")
  private fun Map<String, Any?>.optObjects(key: String): List<Map<String, Any?>>? =
    (get(key)?.let { it as? List<*> ?: throw IllegalArgumentException(key) })?.map { it as? Map<String, Any?> ?: throw IllegalArgumentException(key) }

  private fun Map<String, Any?>.objects(key: String) = optObjects(key).orEmpty()

  /**
   * Any value is turned to text, so a number 3 reads as "3"; string accepts numbers the same way.
   */
  private fun Map<String, Any?>.optString(key: String): String? = get(key)?.toString()

  private fun Map<String, Any?>.string(key: String): String = optString(key) ?: throw IllegalArgumentException("missing $key")

  /**
   * The value must be a Number: a string such as "1.0" throws.
   */
  private fun Map<String, Any?>.optDouble(key: String): Double? = get(key)?.let { (it as? Number ?: throw IllegalArgumentException(key)).toDouble() }

  private fun Map<String, Any?>.double(key: String): Double = optDouble(key) ?: throw IllegalArgumentException("missing $key")

  /**
   * A string "true" or the number 1 both read as false.
   */
  private fun Map<String, Any?>.flag(key: String): Boolean = get(key) == true

  private fun Map<String, Any?>.vector(key: String): PESDKFileVector =
    (obj(key) ?: throw IllegalArgumentException("missing $key")).let { PESDKFileVector(it.double("x"), it.double("y")) }

  /**
   * The colour object must exist; its "rgba" value goes as read to Color.parseRaw, without a check
   * here.
   */
  private fun Map<String, Any?>.color(key: String): PESDKFileColor =
    PESDKFileColor(Color().apply { parseRaw((obj(key) ?: throw IllegalArgumentException("missing $key"))["rgba"]) })
}
