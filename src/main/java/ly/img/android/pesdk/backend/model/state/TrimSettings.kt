package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import app.license.ToolType

/**
 * Settings for trimming the video.
 *
 * If a <b>startTime</b> is before the beginning or an
 * <b>endTime</b> exceeds the end of the source the <b>startTime</b> and the <b>endTime</b> values
 * will be clamped to fit the video.
 */
open class TrimSettings : ImglySettings {

  /**
   * Enum of available trim modes
   */
  enum class ForceTrimMode {
    ALWAYS, SILENT, IF_NEEDED
  }

  /**
   * The trim mode
   */
  var forceTrimMode by SettingDelegate(ForceTrimMode.SILENT, ForceTrimMode::class.java, RevertStrategy.NONE, true, arrayOf<String>(), ToolType.TRIM, null, null, null, null)

  /**
   * The mute state of the video.
   */
  var isMuted by SettingDelegate(false, Boolean::class.javaObjectType, RevertStrategy.NONE, true, arrayOf("TrimSettings.MUTE_STATE"), null, null, null, null, null)


  /**
   * When true, the startTime setter stores the start without bounds, and the endTime setter pins the start to clampedStartTime and then stores
   * the end without bounds.
   */
  var allowEndFrameShiftingValue by SettingDelegate(false, Boolean::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null)

  /**
   * The unclamped start time in nanoseconds.
   */
  var startTimeValue by SettingDelegate(0L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TrimSettings.START_TIME"), ToolType.TRIM, null, null, null, null)

  /**
   * The unclamped end time in nanoseconds, values up to 0 stand for the end of the video.
   */
  var endTimeValue by SettingDelegate(-1L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TrimSettings.END_TIME"), ToolType.TRIM, null, null, null, null)

  /**
   * 500000000 ns is 500 ms. The minimalVideoLength setter never stores a value below this.
   */
  var minimalVideoLengthValue by SettingDelegate(500000000L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, false, arrayOf("TrimSettings.MIN_TIME"), ToolType.TRIM, null, null, null, null)

  /**
   * -1 means there is no maximum. The maximumVideoLength setter stores -1 for any negative input, and its getter treats values up to
   * 0 as unset.
   */
  var maximumVideoLengthInNanosecondsValue by SettingDelegate(-1L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, false, arrayOf("TrimSettings.MAX_TIME"), ToolType.TRIM, null, null, null, null)

  /**
   * This method will set the trim start and the trim length, both given in [unit].
   *
   * The start is limited so that the trimmed segment ends within the video.
   *
   * @param time the start time in [unit]
   * @param length the length of the segment in [unit]
   * @param unit the unit of [time] and [length]
   */
  fun setTrimTime(time: Long, length: Long, unit: TimeUnit) {

    // Both values are converted to nanoseconds before any bound is applied.
    val start = unit.toNanos(time)
    val trimLength = unit.toNanos(length)

    val maxDuration = videoDuration

    // The start is capped at duration minus length so the segment ends within the video. For
    // example, with a 10 s video, a 4 s length and a 10 s time, the start is 6 s and the requested
    // end is 10 s. The end still passes through the clamping of the endTime setter.
    val endTrim = min(start, maxDuration - trimLength)
    val startTrim = endTrim + trimLength
    startTimeValue = endTrim
    endTime = startTrim
  }


  /**
   * The start time in nanoseconds, as set; the setter keeps it within the bounds of [endTime].
   */
  var startTime: Long
    get() = startTimeValue
    set(time) {
    var t = time
    // ensure that the start is valid: between endTime - maximum length and endTime - minimal length, not below 0
    if (!allowEndFrameShiftingValue) {
      // Bounds example: an end of 10 s, a maximum of 5 s and a minimum of 0.5 s keep the start
      // within 5 s to 9.5 s.
      val endTime = endTime
      t = clamp(
          t,
          max(endTime - maximumVideoLength, 0L),
          max(endTime - minimalVideoLength, 0L))
    }
    startTimeValue = t
  }

  override fun onStateChanged() {
    super.onStateChanged()
    // The start and end go back to their defaults only when isLicensed reports the trim tool.
    if (isLicensed(ToolType.TRIM)) {
      startTimeValue = 0L
      endTimeValue = -1L
    }
  }

  final override fun isLicensed(toolType: ToolType?): Boolean {
    // A null tool type always counts as matching.
    return if (toolType != null) hasConfigFlag(toolType) else true
  }

  /**
   * Non-positive end times will be filled by the duration of the video
   *
   */
  val endTimeOrDuration: Long get() {
    val endTime = endTime
    // endTime is already clamped. The duration is used only when it gives a non-positive value, for
    // example while the duration is still unknown.
    return if (endTime > 0) endTime else videoDuration
  }

  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super.clone()
  }


  /**
   * The end time in nanoseconds. The getter returns it clamped to the minimal and maximum length and to the video duration;
   * the setter tries to set it, clamped to fit the video, values up to 0 standing for the end of the video.
   */
  var endTime: Long
    get() {
    // A duration of 1 or below, including the unknown value -1, gives no upper bound. Only the
    // minimum and maximum lengths then limit the end.
    val duration = videoDuration.takeIf { it > 1 } ?: Long.MAX_VALUE
    val startTime = startTimeValue
    var endTime = endTimeValue
    if (endTime <= 0) {
      endTime = videoDuration
      // This getter can write endTimeValue through the setter when a maximum is set. Reading the end can
      // therefore change the stored end.
      if (maximumVideoLengthInNanosecondsValue != -1L) {
        this.endTime = endTime
      }
    }

    // The end is kept between start plus minimum and start plus maximum, each capped at the
    // duration. With a 2 s start, 0.5 s minimum, 5 s maximum and 10 s duration, the end lies
    // within 2.5 s to 7 s.
    return clamp(
        endTime,
        min(minimalVideoLength + startTime, duration),
        min(startTime + maximumVideoLength, duration)
    )
  }
    set(timeInNanoseconds) {
    when {
      // values up to 0 stand for the end of the video
      timeInNanoseconds <= 0 -> {
        // The value is written only when it differs from the stored one.
        if (this.endTimeValue != timeInNanoseconds) {
          endTimeValue = timeInNanoseconds
        }
      }
      allowEndFrameShiftingValue -> {
        // clampedStartTime is computed against the old end, before the new end is stored.
        startTimeValue = clampedStartTime
        endTimeValue = timeInNanoseconds
      }
      else -> {
        val startTime = startTimeValue
        // Unlike the getter, only a negative duration counts as unknown here, so a zero duration gives an
        // upper bound of 0.
        val tDuration = videoDuration.takeIf { it >= 0 } ?: Long.MAX_VALUE
        endTimeValue = clamp(
            timeInNanoseconds,
            min(startTime + minimalVideoLength, tDuration),
            min(startTime + maximumVideoLength, tDuration)
        )
      }
    }
  }


  /**
   *
   * Returns the start time properly clamped
   */
  val clampedStartTime: Long get() {
    // endTime may write endTimeValue as a side effect.
    val endTime = endTime
    val startTime = clamp(
        startTimeValue,
        max(endTime - maximumVideoLength, 0L),
        max(endTime - minimalVideoLength, 0L)
    )
    return startTime
  }

  /**
   * Returns the duration from the clamped start time to the effective end.
   */
  val remainingDuration: Long get() {
    return endTimeOrDuration - clampedStartTime
  }

  /**
   * The minimal video length in nanoseconds; the setter stores at least 500 ms.
   */
  var minimalVideoLength: Long
    get() = minimalVideoLengthValue
    set(timeInNanoseconds) {
    // For example, 100 ms becomes 500 ms.
    minimalVideoLengthValue = max(timeInNanoseconds, 500000000L)
  }

  /**
   * This method will set the minimal video length in the given [unit]
   *
   * @param timeInUnit the duration in the given [unit] that the video should at least be long
   * @param unit       TimeUnit that the [timeInUnit] represents.
   */
  fun setMinimalVideoLength(timeInUnit: Long, unit: TimeUnit) {
    minimalVideoLength = unit.toNanos(timeInUnit)
  }

  /**
   * This method will set the maximum video length in the given [unit]
   *
   * @param timeInUnit the duration in the given [unit] that the video should at most be long
   * @param unit       TimeUnit that the [timeInUnit] represents.
   */
  fun setMaximumVideoLength(timeInUnit: Long, unit: TimeUnit) {
    maximumVideoLength = unit.toNanos(timeInUnit)
  }

  /**
   * The maximum video length in nanoseconds. The getter returns it clamped between the minimal length and the video
   * duration, or the video duration without a set maximum; the setter removes the limit for negative values.
   */
  var maximumVideoLength: Long
    get() {
    val maximumVideoLength = maximumVideoLengthInNanosecondsValue
    // The maximum is kept between the minimal length and the duration. For example, a 20 s maximum
    // on a 10 s video gives 10 s.
    return if (maximumVideoLength > 0)
      clamp(
          maximumVideoLength, minimalVideoLengthValue, videoDuration)
    else videoDuration
  }
    set(timeInNanoseconds) {
    if (timeInNanoseconds < 0) {
      maximumVideoLengthInNanosecondsValue = -1L
    } else {
      // Zero and small positive values are raised to 500 ms, so a limit of 0 is not stored as 0.
      val nanos = max(timeInNanoseconds, 500000000L)
      maximumVideoLengthInNanosecondsValue = nanos
    }
  }

  /**
   * The duration of the video in nanoseconds, -1 while it is unknown.
   */
  val videoDuration: Long get() = getStateModelOf(VideoState::class).videoDuration

  /**
   * Clamps [value] to [min]..[max]; where the bounds cross, [max] wins, so while the duration is unknown
   * the end comes out non-positive.
   */
  private fun clamp(value: Long, min: Long, max: Long): Long = value.coerceAtLeast(min).coerceAtMost(max)


  @JvmOverloads
  constructor(parcel: Parcel? = null) : super(parcel)

  companion object {

    /**
     * Default reference to CREATOR Object required for implementing [Parcelable].
     * @see Parcelable
     */
    @JvmField
    val CREATOR: Parcelable.Creator<TrimSettings> = object : Parcelable.Creator<TrimSettings> {
      override fun createFromParcel(source: Parcel): TrimSettings = TrimSettings(source)
      override fun newArray(size: Int): kotlin.Array<TrimSettings?> = arrayOfNulls(size)
    }

  }
}
