package ly.img.android.pesdk.backend.model.state

import editor.Part
import editor.PartListener
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.utils.PreviewFrameTimer

open class VideoState : ImglyState(), PartListener {
  /**
   * The selected video.
   */
  @JvmField
  var j: Part? = null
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
   * While true, isSeekable reports the video as not started, whatever the value of m.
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
  val h = PreviewFrameTimer()

  /**
   * These are lazy, so the lookups happen on first use rather than during construction.
   */
  @JvmField
  val f = lazy { getStateModel(LoadState::class.java) }

  @JvmField
  val g = lazy { getStateModel(TrimSettings::class.java) }

  private fun P(): LoadState = f.value as LoadState

  private fun V(): TrimSettings = g.value as TrimSettings

  /**
   * The current time of the frame timer, where the last requested seek moved it to
   */
  val requestedSeekTime: Long get() = h.time

  /**
   * The presentation time plus the clamped trim start time
   */
  val absolutePresentationTime: Long get() {
    // k is relative to the clamped trim start.
    return k + V().clampedStartTime
  }

  fun H() {
    // A preview range end of -1 marks the range as unset. The timer then follows the trim range.
    this.n = 0
    this.o = -1
    h.setRange(V().clampedStartTime, V().endTime)
  }

  fun I(start: Long, end: Long) {
    this.n = start
    this.o = end
    h.setRange(start, end)
  }

  /**
   * The duration of the video in nanoseconds, -1 if unknown
   */
  var videoDuration: Long
    get() {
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
     * Used to set the video duration, in nanoseconds.
     */
    set(videoDuration) {
      this.l = videoDuration
    }


  /**
   * If playback is allowed
   */
  fun L(): Boolean = p


  override fun notifyPartChanged(part: Part) {
    j?.also {
      I(it.startTime, it.duration)
    }
  }

  /**
   * @return `true` while a seek is in progress
   */
  val isSeeking: Boolean get() = r

  /**
   * @return `true` if the current seek is accurate
   */
  val isAccurateSeek: Boolean get() = q

  /**
   * @return the latest presentation time
   */
  val presentationTime: Long get() {
    return k
  }

  val video: Part? get() = j

  /**
   * @return If the first seek is still pending
   */
  val isInitialSeekPending2: Boolean get() = i


  /**
   * @return If the video is started
   */
  val isSeekable: Boolean get() = m && !t

  /**
   * Handles a broken video and notifies whether it is the loaded source.
   *
   * @param video the broken video.
   */
  fun Y(video: Part) {
    // Only a broken video matching the loaded source triggers P().notifyBroken() and the source notification.
    if (P().videoSource2 == video.source) {
      P().notifyBroken()
      notifyStateChanged("VideoState.SOURCE_VIDEO_BROKEN")
    } else {
      notifyStateChanged("VideoState.VIDEO_BROKEN")
    }
  }

  fun onVideoReady() {
    // The preview is reset to 0 only on the first ready event.
    if (i) {
      updatePreviewTime(0)
      i = false
    }
    notifyStateChanged("VideoState.VIDEO_READY")
  }

  fun a0() {
    l = -1
    setVideo(null)
  }

  /**
   * Jump to first frame and play
   */
  fun b0() {
    updatePreviewTime(0)
    p = true
    setPresentationTime(0)
  }

  fun c0() {
    // An explicit preview range end takes priority. Otherwise the timer follows the trim range.
    if (o <= 0) {
      h.setRange(V().clampedStartTime, V().endTime)
    }
  }

  /**
   * @param playbackAllowed If playback is allowed
   */
  fun setPlaybackAllowed(playbackAllowed: Boolean) {
    this.p = playbackAllowed
  }

  /**
   * Sets the presentation time and notifies if it changed.
   *
   * @param time of the next frame
   */
  fun setPresentationTime(time: Long) {
    // Listeners are notified only when the time actually changes.
    if (k != time) {
      k = time
      notifyStateChanged("VideoState.PRESENTATION_TIME")
    }
  }

  /**
   * Request a seek to a time, moving the frame timer to it
   *
   * @param requestedSeekTime time of the seek
   */
  fun requestSeek(requestedSeekTime: Long) {
    this.s = requestedSeekTime
    h.seekTo(requestedSeekTime)
    notifyStateChanged("VideoState.REQUEST_SEEK")
  }

  fun setVideo(video: Part?) {
    // The listener is removed only when the video changes.
    if (this.j != video) {
      this.j?.removeListener(this)
      this.j = video
      video?.let {
        it.addListener(this)
        notifyPartChanged(video)
        if (h.isRunning) {
          h.seekTo(0)
        } else {
          h.seekTo(video.startTime)
        }
      } ?: run {
        H()
        h.seekTo(0)
      }

      notifyStateChanged("VideoState.VIDEO_SELECTED")
    }
  }

  open fun startSeek(blocking: Boolean = true, accurate: Boolean = false) {
    // A blocking seek stops playback through stopVideo, which clears m and notifies VIDEO_STOP. A
    // non-blocking seek leaves m unchanged.
    if (isSeekable) {
      if (blocking)
        stopVideo()
      else
        h.stop()
    }
    r = true
    q = accurate
    notifyStateChanged("VideoState.SEEK_START")
  }

  open fun startVideo() {
    m = true
    q0()
    notifyStateChanged("VideoState.VIDEO_START")
  }

  open fun stopSeek() {
    // Both flags are cleared before q0, so the timer can run again.
    r = false
    q = false
    q0()
    notifyStateChanged("VideoState.SEEK_STOP")
  }

  open fun stopVideo() {
    m = false
    q0()
    notifyStateChanged("VideoState.VIDEO_STOP")
  }

  fun q0() {
    // The timer runs only while the video is started and no seek is in progress.
    if (isSeekable && !r) {
      h.start()
    } else {
      h.stop()
    }
  }

  fun updatePreviewTime(time: Long) {
    // A running timer goes on from the new time, a stopped one waits there.
    h.seekTo(time)
  }

  /**
   * Requests the next frame.
   */
  open fun u0() {
    notifyStateChanged("VideoState.REQUEST_NEXT_FRAME")
  }
}
