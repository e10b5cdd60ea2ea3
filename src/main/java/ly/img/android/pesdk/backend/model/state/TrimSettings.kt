package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.X_2
import ly.img.android.pesdk.utils.ClampUtils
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
  enum class ForceTrim {
    ALWAYS, SILENT, IF_NEEDED
  }

  /**
   * The trim mode
   */
  var forceTrimMode by SettingDelegate(ForceTrim.SILENT, ForceTrim::class.java, RevertStrategy.NONE, true, arrayOf<String>(), ToolType.TRIM, null, null, null, null)

  /**
   * The mute state of the video.
   */
  var isMuted by SettingDelegate(false, Boolean::class.javaObjectType, RevertStrategy.NONE, true, arrayOf("TrimSettings.MUTE_STATE"), null, null, null, null, null)


  /**
   * When true, H0 stores the start without bounds, and u0 pins the start to m0() and then stores
   * the end without bounds.
   */
  var allowEndFrameShiftingValue by SettingDelegate(false, Boolean::class.javaObjectType, RevertStrategy.NONE, true, arrayOf("TrimSettings.MUTE_STATE"), null, null, null, null, null)

  /**
   * The unclamped start time in nanoseconds.
   */
  var startTimeValue by SettingDelegate(0L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TrimSettings.START_TIME"), ToolType.TRIM, null, null, null, null)

  /**
   * The unclamped end time in nanoseconds, values up to 0 stand for the end of the video.
   */
  var endTimeValue by SettingDelegate(-1L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TrimSettings.END_TIME"), ToolType.TRIM, null, null, null, null)

  /**
   * 500000000 ns is 500 ms. C0 never stores a value below this.
   */
  var minimalVideoLengthValue by SettingDelegate(500000000L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, false, arrayOf("TrimSettings.MIN_TIME"), ToolType.TRIM, null, null, null, null)

  /**
   * -1 means there is no maximum. z0 stores -1 for any negative input, and i0 treats values up to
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
  fun G0(time: Long, length: Long, unit: TimeUnit) {

    // Both values are converted to nanoseconds before any bound is applied.
    val start = X_2.b(time, unit, TimeUnit.NANOSECONDS)
    val trimLength = X_2.b(length, unit, TimeUnit.NANOSECONDS)

    val maxDuration = r0()

    // The start is capped at duration minus length so the segment ends within the video. For
    // example, with a 10 s video, a 4 s length and a 10 s time, the start is 6 s and the requested
    // end is 10 s. The end still passes through the clamping in u0.
    val endTrim = min(start, maxDuration - trimLength)
    val startTrim = endTrim + trimLength
    startTimeValue = endTrim
    u0(startTrim)
  }


  /**
   * Set the start time
   * @param time the start time in nanoseconds
   */
  fun H0(time: Long) {
    var t = time
    // ensure that the start is valid: between endTime - maximum length and endTime - minimal length, not below 0
    if (!allowEndFrameShiftingValue) {
      // Bounds example: an end of 10 s, a maximum of 5 s and a minimum of 0.5 s keep the start
      // within 5 s to 9.5 s.
      val endTime = e0()
      t = ClampUtils.clamp(
          t,
          max(endTime - i0(), 0L),
          max(endTime - k0(), 0L))
    }
    startTimeValue = t
  }

  override fun N() {
    super.N()
    // The start and end go back to their defaults only when a0 reports the trim tool.
    if (a0(ToolType.TRIM)) {
      startTimeValue = 0L
      endTimeValue = -1L
    }
  }

  final override fun a0(toolType: ToolType?): Boolean {
    // A null tool type always counts as matching.
    return if (toolType != null) P0(toolType) else true
  }

  /**
   * Non-positive end times will be filled by the duration of the video
   *
   */
  fun c0(): Long {
    val endTime = e0()
    // e0 is already clamped. The duration is used only when e0 gives a non-positive value, for
    // example while the duration is still unknown.
    return if (endTime > 0) endTime else r0()
  }

  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super.clone()
  }


  /**
   * This will return the end time in nanoseconds, clamped to the minimal and maximum length and to the video duration.
   *
   * @return the end time of the video in nanoseconds.
   */
  fun e0(): Long {
    // A duration of 1 or below, including the unknown value -1, gives no upper bound. Only the
    // minimum and maximum lengths then limit the end.
    val duration = r0().takeIf { it > 1 } ?: Long.MAX_VALUE
    val startTime = startTimeValue
    var endTime = endTimeValue
    if (endTime <= 0) {
      endTime = r0()
      // This getter can write endTimeValue through u0 when a maximum is set. Reading the end can
      // therefore change the stored end.
      if (maximumVideoLengthInNanosecondsValue != -1L) {
        u0(endTime)
      }
    }

    // The end is kept between start plus minimum and start plus maximum, each capped at the
    // duration. With a 2 s start, 0.5 s minimum, 5 s maximum and 10 s duration, the end lies
    // within 2.5 s to 7 s.
    return ClampUtils.clamp(
        endTime,
        min(k0() + startTime, duration),
        min(startTime + i0(), duration)
    )
  }

  /**
   * This method will try to set end time to [timeInNanoseconds].
   * The real end time will be clamped to fit the video.
   *
   * @param timeInNanoseconds that should be set in Nanoseconds
   */
  fun u0(timeInNanoseconds: Long) {
    when {
      // values up to 0 stand for the end of the video
      timeInNanoseconds <= 0 -> {
        // The value is written only when it differs from the stored one.
        if (this.endTimeValue != timeInNanoseconds) {
          endTimeValue = timeInNanoseconds
        }
      }
      allowEndFrameShiftingValue -> {
        // m0 is computed against the old end, before the new end is stored.
        startTimeValue = m0()
        endTimeValue = timeInNanoseconds
      }
      else -> {
        val startTime = startTimeValue
        // Unlike e0, only a negative duration counts as unknown here, so a zero duration gives an
        // upper bound of 0.
        val tDuration = r0().takeIf { it >= 0 } ?: Long.MAX_VALUE
        endTimeValue = ClampUtils.clamp(
            timeInNanoseconds,
            min(startTime + k0(), tDuration),
            min(startTime + i0(), tDuration)
        )
      }
    }
  }


  /**
   *
   * Returns the start time properly clamped
   */
  fun m0(): Long {
    // e0 may write endTimeValue as a side effect.
    val endTime = e0()
    val startTime = ClampUtils.clamp(
        startTimeValue,
        max(endTime - i0(), 0L),
        max(endTime - k0(), 0L)
    )
    return startTime
  }

  /**
   * Returns the duration from the clamped start time to the effective end.
   */
  fun q0(): Long {
    return c0() - m0()
  }

  /**
   * This method will set the minimal video length, at least 500 ms.
   *
   * @param timeInNanoseconds the duration in nanoseconds that the video should at least be long
   */
  fun C0(timeInNanoseconds: Long) {
    // For example, 100 ms becomes 500 ms.
    minimalVideoLengthValue = max(timeInNanoseconds, 500000000L)
  }

  /**
   * This method will set the minimal video length in the given [unit]
   *
   * @param timeInUnit the duration in the given [unit] that the video should at least be long
   * @param unit       TimeUnit that the [timeInUnit] represents.
   */
  fun E0(timeInUnit: Long, unit: TimeUnit) {
    C0(X_2.b(timeInUnit, unit, TimeUnit.NANOSECONDS))
  }

  /**
   * This method will set the maximum video length in the given [unit]
   *
   * @param timeInUnit the duration in the given [unit] that the video should at most be long
   * @param unit       TimeUnit that the [timeInUnit] represents.
   */
  fun x0(timeInUnit: Long, unit: TimeUnit) {
    z0(X_2.b(timeInUnit, unit, TimeUnit.NANOSECONDS))
  }

  /**
   * This method will set the maximum video length, negative values remove the limit.
   *
   * @param timeInNanoseconds the duration in nanoseconds that the video should at most be long
   */
  fun z0(timeInNanoseconds: Long) {
    if (timeInNanoseconds < 0) {
      maximumVideoLengthInNanosecondsValue = -1L
    } else {
      // Zero and small positive values are raised to 500 ms, so a limit of 0 is not stored as 0.
      val nanos = max(timeInNanoseconds, 500000000L)
      maximumVideoLengthInNanosecondsValue = nanos
    }
  }

  /**
   * This method will return the maximum video length, clamped between the minimal length and the video duration.
   * Without a set maximum the video duration is returned.
   */
  fun i0(): Long {
    val maximumVideoLength = maximumVideoLengthInNanosecondsValue
    // The maximum is kept between the minimal length and the duration. For example, a 20 s maximum
    // on a 10 s video gives 10 s.
    return if (maximumVideoLength > 0)
      ClampUtils.clamp(
          maximumVideoLength, minimalVideoLengthValue, r0())
    else r0()
  }

  /**
   * This method will return the current set minimal video Length
   *
   * @return the min length the trimmed video should have
   */
  fun k0(): Long {
    return minimalVideoLengthValue
  }

  /**
   * The duration of the video in nanoseconds.
   */
  fun r0(): Long {
    // This is -1 while the duration is unknown.
    return k(VideoState::class).J()
  }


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
