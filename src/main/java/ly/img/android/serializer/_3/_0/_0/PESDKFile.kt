/*
 * Holds the data model of a saved edit that FileMapper builds: a PESDKFile root with optional
 * meta, image and asset library plus a list of operations, each a PESDKFileOperation subclass
 * wrapping its own Options class. Focus and sprite operations nest a second choice of kind,
 * through the PESDKFileFocus and PESDKFileSprite subclasses. Apart from getOperation,
 * PESDKFileVector.value and PESDKFileSize.max, the types only carry values.
 */
package ly.img.android.serializer._3._0._0

import android.graphics.Paint
import assets.SemVersion
import kotlin.reflect.KClass
import ly.img.android.sdk.config.Color

/**
 * A saved edit, format version 3: the source image (optionally embedded), the operations applied
 * to it in order, and the custom assets it uses. Positions and sizes are relative to the crop.
 */
class PESDKFile(
  val version: SemVersion,
  val meta: PESDKFileMeta?,
  val image: PESDKFileImage?,
  val operations: List<PESDKFileOperation>,
  val assetLibrary: PESDKFileAssetLibrary?,
) {
  /** The first operation of the type, or null when the edit has none. */
  fun <T : PESDKFileOperation> getOperation(type: KClass<T>): T? =
    operations.firstOrNull { type.isInstance(it) }?.let { type.java.cast(it) }
}

/**
 * FileMapper sets platform to null when the meta object has no platform or its name matches none
 * of the three values, compared ignoring case.
 */
class PESDKFileMeta(val platform: Platform?) {
  enum class Platform { ANDROID, IOS, HTML5 }
}

/** Base64 image data (the embedded source, or a custom sticker's raster). */
class PESDKFileImage(val data: String)

/**
 * assets is null when the library object has no "assets" key.
 */
class PESDKFileAssetLibrary(val assets: PESDKFileAssets?)

/**
 * Each list is null when its key is absent and empty when the key holds an empty array.
 */
class PESDKFileAssets(val stickers: List<PESDKFileStickerAsset>?, val resolvables: List<PESDKFileResolvable>?)

/**
 * identifier is required when reading; raster is null when the sticker has no raster data.
 */
class PESDKFileStickerAsset(val identifier: String, val raster: PESDKFileImage?)

/**
 * FileMapper fills dataAsMap from the "data" object in file order and leaves out null values; it
 * is empty when "data" is absent.
 */
class PESDKFileResolvable(val resolverId: String, val dataAsMap: MutableMap<String, Any>)

/** A point relative to the crop; [value] is a new [x, y] array on each call. */
class PESDKFileVector(val x: Double, val y: Double) {
  /**
   * The doubles are narrowed to Float, so precision beyond a float's is lost.
   */
  val value: FloatArray get() = floatArrayOf(x.toFloat(), y.toFloat())
}

class PESDKFileSize(val width: Double, val height: Double) {
  /**
   * The longer side, e.g. 0.3 x 0.5 gives 0.5.
   */
  val max: Double get() = maxOf(width, height)
}

/** An RGBA colour, each part 0..1. */
class PESDKFileColor(val rgba: Color)

/**
 * FileMapper falls back to CENTER when the saved alignment is absent or matches no name, ignoring
 * case.
 */
enum class PESDKFileAlignment(val value: Paint.Align) { LEFT(Paint.Align.LEFT), CENTER(Paint.Align.CENTER), RIGHT(Paint.Align.RIGHT) }

/**
 * Base of all operations; getOperation finds the first instance of a subclass, and FileMapper
 * drops operations of unknown type.
 */
abstract class PESDKFileOperation

/**
 * start and end are required when reading; a missing one throws.
 */
class PESDKFileTransformOperation(val options: Options) : PESDKFileOperation() {
  /** [rotation] is in radians; [identifier] names the crop aspect. */
  class Options(val start: PESDKFileVector, val end: PESDKFileVector, val rotation: Double?, val identifier: String?)
}

/**
 * FileMapper truncates the saved rotation to an Int and uses 0 when it is absent; each flip is
 * true only for a literal true.
 */
class PESDKFileOrientationOperation(val options: Options) : PESDKFileOperation() {
  /** [rotation] in degrees, a multiple of 90. */
  class Options(val rotation: Int, val flipHorizontally: Boolean, val flipVertically: Boolean)
}

class PESDKFileAdjustmentsOperation(val options: Options) : PESDKFileOperation() {
  /**
   * Each field is null when its key is absent, so an absent value stays distinct from 0.
   */
  class Options(
    val brightness: Double?, val saturation: Double?, val contrast: Double?, val gamma: Double?,
    val clarity: Double?, val exposure: Double?, val shadows: Double?, val highlights: Double?,
    val whites: Double?, val blacks: Double?, val temperature: Double?, val sharpness: Double?,
  )
}

class PESDKFileFilterOperation(val options: Options) : PESDKFileOperation() {
  /**
   * FileMapper uses an intensity of 1 when none is saved.
   */
  class Options(val identifier: String, val intensity: Float)
}

/**
 * A focus operation whose focus kind is unknown is dropped as a whole.
 */
class PESDKFileFocusOperation(val options: PESDKFileFocus) : PESDKFileOperation()

abstract class PESDKFileFocus

class PESDKFileRadialFocus(val options: Options) : PESDKFileFocus() {
  /**
   * All four values are required when reading.
   */
  class Options(val start: PESDKFileVector, val end: PESDKFileVector, val blurRadius: Double, val gradientRadius: Double)
}

class PESDKFileLinearFocus(val options: Options) : PESDKFileFocus() {
  class Options(val start: PESDKFileVector, val end: PESDKFileVector, val blurRadius: Double)
}

class PESDKFileMirroredFocus(val options: Options) : PESDKFileFocus() {
  class Options(val start: PESDKFileVector, val end: PESDKFileVector, val blurRadius: Double, val size: Double, val gradientSize: Double)
}

class PESDKFileGaussianFocus(val options: Options) : PESDKFileFocus() {
  /**
   * Unlike the other kinds, this one has no start or end points.
   */
  class Options(val blurRadius: Double)
}

class PESDKFileTrimOperation(val options: Options) : PESDKFileOperation() {
  /** Times in seconds. */
  class Options(val startTime: Double?, val endTime: Double?)
}

class PESDKFileAudioOperation(val options: Options) : PESDKFileOperation() {
  /**
   * clips is empty and volumeBalance 0 when the file omits them.
   */
  class Options(val clips: List<Clip>, val volumeBalance: Float)

  /**
   * type is kept as the saved string, without checking it against known kinds.
   */
  class Clip(val type: String, val options: ClipOptions)

  /** [startTime] in nanoseconds. */
  class ClipOptions(val identifier: String, val startTime: Long)
}

/**
 * Has no options; only its presence is recorded.
 */
class PESDKFileBackgroundRemovalOperation : PESDKFileOperation()

class PESDKFileSpriteOperation(val options: Options) : PESDKFileOperation() {
  /**
   * Sprites keep their file order; sprites of unknown type are left out.
   */
  class Options(val sprites: List<PESDKFileSprite>)
}

abstract class PESDKFileSprite

/**
 * Every sprite kind has null options when its object has no "options" key, instead of failing.
 */
class PESDKFileBrushSprite(val options: Options?) : PESDKFileSprite() {
  class Options(val paths: List<Path>)

  /**
   * points are in drawing order.
   */
  class Path(val points: List<PESDKFileVector>, val brush: Brush)

  /**
   * size, hardness and color are all required when reading.
   */
  class Brush(val size: Double, val hardness: Double, val color: PESDKFileColor)
}

class PESDKFileFrameSprite(val options: Options?) : PESDKFileSprite() {
  /**
   * identifier is required; size and alpha are null when absent.
   */
  class Options(val identifier: String, val size: Double?, val alpha: Double?)
}

class PESDKFileOverlaySprite(val options: Options?) : PESDKFileSprite() {
  /**
   * FileMapper uses the blend mode "normal" and an intensity of 1 when absent.
   */
  class Options(val identifier: String, val blendMode: String, val intensity: Float)
}

class PESDKFileStickerSprite(val options: Options?) : PESDKFileSprite() {
  /**
   * dimensions are 0 x 0 without a dimensions object, rotation is 0 when absent, metadata values
   * are turned to strings, and tintColor is null unless its key is present.
   */
  class Options(
    val identifier: String, val metadata: Map<String, String>?, val position: PESDKFileVector,
    val dimensions: PESDKFileSize, val rotation: Double, val flipHorizontally: Boolean, val flipVertically: Boolean,
    val adjustments: Adjustments?, val alpha: Double?, val tintColor: PESDKFileColor?, val tintMode: String?,
    val backgroundRemoval: Boolean, val startTime: Double?, val endTime: Double?,
  )

  /**
   * Each part is 0 when absent from the adjustments object.
   */
  class Adjustments(val brightness: Float, val contrast: Float, val saturation: Float)
}

class PESDKFileTextSprite(val options: Options?) : PESDKFileSprite() {
  /**
   * alignment defaults to CENTER, and backgroundColor to a default-constructed Color when its key
   * is absent.
   */
  class Options(
    val text: String, val fontIdentifier: String, val fontSize: Double, val maxWidth: Double,
    val alignment: PESDKFileAlignment, val color: PESDKFileColor, val backgroundColor: PESDKFileColor,
    val position: PESDKFileVector, val rotation: Double, val flipHorizontally: Boolean, val flipVertically: Boolean,
    val startTime: Double?, val endTime: Double?,
  )
}

class PESDKFileObviLixSprite(val options: Options?) : PESDKFileSprite() {
  /**
   * seed is read as a double and truncated to Long, so whole numbers above 2^53 lose precision;
   * padding is null when absent.
   */
  class Options(
    val identifier: String, val text: String, val seed: Long, val color: PESDKFileColor, val inverted: Boolean,
    val position: PESDKFileVector, val width: Double, val rotation: Double, val padding: Double?,
    val flipHorizontally: Boolean, val flipVertically: Boolean, val startTime: Double?, val endTime: Double?,
  )
}
