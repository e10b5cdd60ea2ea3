package ly.img.android.pesdk.backend.model.state

import editor.Video
import editor.VideoListener
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.utils.q_2

open class VideoState : ImglyState(), VideoListener {
  /**
   * The selected video.
   */
  @JvmField
  var j: Video? = null
  /**
   * The presentation time of the preview.
   */
  @JvmField
  var k: Long = 0
  /**
   * The start time of the preview range.
   */
  @JvmField
  var n: Long = 0
  /**
   * The end time of the preview range, -1 if unset.
   */
  @JvmField
  var o: Long = 0
  /**
   * If the current seek is accurate.
   */
  @JvmField
  var q: Boolean = false
  /**
   * If a seek is in progress.
   */
  @JvmField
  var r: Boolean = false
  /**
   * While true, X() reports the video as not started, whatever the value of m.
   */
  @JvmField
  var t: Boolean = false
  /**
   * If the first seek is still pending after the video is ready
   */
  @JvmField
  var i: Boolean = true
  /**
   * If the video is started
   */
  @JvmField
  var m: Boolean = true
  /**
   * Internal variable to cache duration
   */
  @JvmField
  var l: Long = -1L
  /**
   * If playback is allowed
   */
  @Volatile
  @JvmField
  var p: Boolean = true
  /**
   * The time of the last requested seek
   */
  @JvmField
  var s: Long = -1L
  /**
   * Timer of the preview frames
   */
  @JvmField
  val h = q_2()

  /**
   * These are lazy, so the lookups happen on first use rather than during construction.
   */
  @JvmField
  val f = lazy { l(LoadState::class.java) }

  @JvmField
  val g = lazy { l(TrimSettings::class.java) }

  private fun P(): LoadState = f.value as LoadState

  private fun V(): TrimSettings = g.value as TrimSettings

  /**
   * The current time of the frame timer
   */
  fun R(): Long = h.b()

  /**
   * The presentation time plus the clamped trim start time
   */
  fun K(): Long {
    // k is relative to the clamped trim start.
    return k + V().m0()
  }

  fun H() {
    // A preview range end of -1 marks the range as unset. The timer then follows the trim range.
    this.n = 0
    this.o = -1
    h.e(V().m0(), V().e0())
  }

  fun I(start: Long, end: Long) {
    this.n = start
    this.o = end
    h.e(start, end)
  }

  /**
   * The duration of the video in nanoseconds, -1 if unknown
   */
  fun J(): Long {
    // The value is cached after the first successful lookup. While no format info is available it
    // stays -1, and the lookup is retried on the next call. a0 clears the cache.
    if (l == -1L) {
      P().videoSource2?.fetchFormatInfo()?.let {
        l = it.durationInNano
      }
    }
    return l
  }


  /**
   * If playback is allowed
   */
  fun L(): Boolean = p


  override fun onVideoChanged(part: Video) {
    j?.also {
      I(it.startTime, it.endTime)
    }
  }

  /**
   * @return `true` while a seek is in progress
   */
  fun N(): Boolean = r

  /**
   * @return `true` if the current seek is accurate
   */
  fun O(): Boolean = q

  /**
   * @return the latest presentation time
   */
  fun T(): Long {
    return k
  }

  fun U(): Video? = j

  /**
   * @return If the first seek is still pending
   */
  fun W(): Boolean = i


  /**
   * @return If the video is started
   */
  fun X(): Boolean = m && !t

  /**
   * Handles a broken video and notifies whether it is the loaded source.
   *
   * @param video the broken video.
   */
  fun Y(video: Video) {
    // Only a broken video matching the loaded source triggers P().notifyBroken() and the source notification.
    if (P().videoSource2 == video.source) {
      P().notifyBroken()
      c("VideoState.SOURCE_VIDEO_BROKEN")
    } else {
      c("VideoState.VIDEO_BROKEN")
    }
  }

  fun Z() {
    // The preview is reset to 0 only on the first ready event.
    if (i) {
      updatePreviewTime(0)
      i = false
    }
    c("VideoState.VIDEO_READY")
  }

  fun a0() {
    l = -1
    i0(null)
  }

  /**
   * Jump to first frame and play
   */
  fun b0() {
    updatePreviewTime(0)
    p = true
    f0(0)
  }

  fun c0() {
    // An explicit preview range end takes priority. Otherwise the timer follows the trim range.
    if (o <= 0) {
      h.e(V().m0(), V().e0())
    }
  }

  /**
   * Used to set the video duration.
   *
   * @param videoDuration in nanoseconds
   */
  fun d0(videoDuration: Long) {
    this.l = videoDuration
  }

  /**
   * @param playbackAllowed If playback is allowed
   */
  fun e0(playbackAllowed: Boolean) {
    this.p = playbackAllowed
  }

  /**
   * Sets the presentation time and notifies if it changed.
   *
   * @param time of the next frame
   */
  fun f0(time: Long) {
    // Listeners are notified only when the time actually changes.
    if (k != time) {
      k = time
      c("VideoState.PRESENTATION_TIME")
    }
  }

  /**
   * Request a seek to a time, moving the frame timer to it
   *
   * @param requestedSeekTime time of the seek
   */
  fun g0(requestedSeekTime: Long) {
    this.s = requestedSeekTime
    h.i(requestedSeekTime)
    c("VideoState.REQUEST_SEEK")
  }

  fun i0(video: Video?) {
    // The listener is removed before comparing with the new video.
    this.j?.removeListener(this)
    if (this.j != video) {
      this.j = video
      video?.let {
        it.addListener(this)
        onVideoChanged(video)
        if (h.a()) {
          h.i(0)
        } else {
          h.i(video.startTime)
        }
      } ?: run {
        H()
        h.i(0)
      }

      c("VideoState.VIDEO_SELECTED")
    }
  }

  open fun startSeek(blocking: Boolean = true, accurate: Boolean = false) {
    // A blocking seek stops playback through p0, which clears m and notifies VIDEO_STOP. A
    // non-blocking seek leaves m unchanged.
    if (X()) {
      if (blocking)
        p0()
      else
        q_2.d(h, 0L, 1, null)
    }
    r = true
    q = accurate
    c("VideoState.SEEK_START")
  }

  open fun l0() {
    m = true
    q0()
    c("VideoState.VIDEO_START")
  }

  open fun m0() {
    // Both flags are cleared before q0, so the timer can run again.
    r = false
    q = false
    q0()
    c("VideoState.SEEK_STOP")
  }

  open fun p0() {
    m = false
    q0()
    c("VideoState.VIDEO_STOP")
  }

  fun q0() {
    // The timer runs only while the video is started and no seek is in progress.
    if (X() && !r) {
      h.g()
    } else {
      q_2.d(h, 0L, 1, null)
    }
  }

  fun updatePreviewTime(time: Long, accurate: Boolean = X()) {
    // By default the accuracy follows X(), so h.h is used while playing and h.c otherwise.
    if (accurate) {
      h.h(time)
    } else {
      h.c(time)
    }
  }

  /**
   * Requests the next frame.
   */
  open fun u0() {
    c("VideoState.REQUEST_NEXT_FRAME")
  }
}
