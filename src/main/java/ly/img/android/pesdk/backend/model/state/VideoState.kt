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
  var selectedPart: Part? = null
  /**
   * The presentation time of the preview.
   */
  @JvmField
  var latestPresentationTime: Long = 0
  /**
   * The start time of the preview range.
   */
  @JvmField
  var previewRangeStart: Long = 0
  /**
   * The end time of the preview range, -1 if unset.
   */
  @JvmField
  var previewRangeEnd: Long = 0
  /**
   * If the current seek is accurate.
   */
  @JvmField
  var accurateSeek: Boolean = false
  /**
   * If a seek is in progress.
   */
  @JvmField
  var seeking: Boolean = false
  /**
   * While true, isSeekable reports the video as not started, whatever the value of started.
   */
  @JvmField
  var startBlocked: Boolean = false
  /**
   * If the first seek is still pending after the video is ready
   */
  @JvmField
  var initialSeekPending: Boolean = true
  /**
   * If the video is started
   */
  @JvmField
  var started: Boolean = true
  /**
   * Internal variable to cache duration
   */
  @JvmField
  var cachedDuration: Long = -1L
  /**
   * If playback is allowed
   */
  @Volatile
  @JvmField
  var playbackAllowed: Boolean = true
  /**
   * The time of the last requested seek
   */
  @JvmField
  var lastRequestedSeekTime: Long = -1L
  /**
   * Timer of the preview frames
   */
  @JvmField
  val frameTimer = PreviewFrameTimer()

  /**
   * These are lazy, so the lookups happen on first use rather than during construction.
   */
  @JvmField
  val loadStateLazy = lazy { getStateModel(LoadState::class.java) }

  @JvmField
  val trimSettingsLazy = lazy { getStateModel(TrimSettings::class.java) }

  private fun loadState(): LoadState = loadStateLazy.value as LoadState

  private fun trimSettings(): TrimSettings = trimSettingsLazy.value as TrimSettings

  /**
   * The current time of the frame timer, where the last requested seek moved it to
   */
  val requestedSeekTime: Long get() = frameTimer.time

  /**
   * The presentation time plus the clamped trim start time
   */
  val absolutePresentationTime: Long get() {
    // latestPresentationTime is relative to the clamped trim start.
    return latestPresentationTime + trimSettings().clampedStartTime
  }

  fun resetPreviewRange() {
    // A preview range end of -1 marks the range as unset. The timer then follows the trim range.
    this.previewRangeStart = 0
    this.previewRangeEnd = -1
    frameTimer.setRange(trimSettings().clampedStartTime, trimSettings().endTime)
  }

  fun setPreviewRange(start: Long, end: Long) {
    this.previewRangeStart = start
    this.previewRangeEnd = end
    frameTimer.setRange(start, end)
  }

  /**
   * The duration of the video in nanoseconds, -1 if unknown
   */
  var videoDuration: Long
    get() {
    // The value is cached after the first successful lookup. While no format info is available it
    // stays -1, and the lookup is retried on the next call. resetVideo clears the cache.
    if (cachedDuration == -1L) {
      loadState().editorVideoSource?.fetchFormatInfo()?.let {
        cachedDuration = it.durationInNano
      }
    }
    return cachedDuration
  }
    /**
     * Used to set the video duration, in nanoseconds.
     */
    set(videoDuration) {
      this.cachedDuration = videoDuration
    }


  /**
   * If playback is allowed
   */
  fun isPlaybackAllowed(): Boolean = playbackAllowed


  override fun notifyPartChanged(part: Part) {
    selectedPart?.also {
      setPreviewRange(it.startTime, it.duration)
    }
  }

  /**
   * @return `true` while a seek is in progress
   */
  val isSeeking: Boolean get() = seeking

  /**
   * @return `true` if the current seek is accurate
   */
  val isAccurateSeek: Boolean get() = accurateSeek

  /**
   * @return the latest presentation time
   */
  val presentationTime: Long get() {
    return latestPresentationTime
  }

  val video: Part? get() = selectedPart

  /**
   * @return If the first seek is still pending
   */
  val isInitialSeekPending: Boolean get() = initialSeekPending


  /**
   * @return If the video is started
   */
  val isSeekable: Boolean get() = started && !startBlocked

  /**
   * Handles a broken video and notifies whether it is the loaded source.
   *
   * @param video the broken video.
   */
  fun onVideoBroken(video: Part) {
    // Only a broken video matching the loaded source triggers loadState().notifyBroken() and the source notification.
    if (loadState().editorVideoSource == video.source) {
      loadState().notifyBroken()
      notifyStateChanged("VideoState.SOURCE_VIDEO_BROKEN")
    } else {
      notifyStateChanged("VideoState.VIDEO_BROKEN")
    }
  }

  fun onVideoReady() {
    // The preview is reset to 0 only on the first ready event.
    if (initialSeekPending) {
      updatePreviewTime(0)
      initialSeekPending = false
    }
    notifyStateChanged("VideoState.VIDEO_READY")
  }

  fun resetVideo() {
    cachedDuration = -1
    setVideo(null)
  }

  /**
   * Jump to first frame and play
   */
  fun playFromStart() {
    updatePreviewTime(0)
    playbackAllowed = true
    setPresentationTime(0)
  }

  fun followTrimRange() {
    // An explicit preview range end takes priority. Otherwise the timer follows the trim range.
    if (previewRangeEnd <= 0) {
      frameTimer.setRange(trimSettings().clampedStartTime, trimSettings().endTime)
    }
  }

  /**
   * @param playbackAllowed If playback is allowed
   */
  fun setPlaybackAllowed(playbackAllowed: Boolean) {
    this.playbackAllowed = playbackAllowed
  }

  /**
   * Sets the presentation time and notifies if it changed.
   *
   * @param time of the next frame
   */
  fun setPresentationTime(time: Long) {
    // Listeners are notified only when the time actually changes.
    if (latestPresentationTime != time) {
      latestPresentationTime = time
      notifyStateChanged("VideoState.PRESENTATION_TIME")
    }
  }

  /**
   * Request a seek to a time, moving the frame timer to it
   *
   * @param requestedSeekTime time of the seek
   */
  fun requestSeek(requestedSeekTime: Long) {
    this.lastRequestedSeekTime = requestedSeekTime
    frameTimer.seekTo(requestedSeekTime)
    notifyStateChanged("VideoState.REQUEST_SEEK")
  }

  fun setVideo(video: Part?) {
    // The listener is removed only when the video changes.
    if (this.selectedPart != video) {
      this.selectedPart?.removeListener(this)
      this.selectedPart = video
      video?.let {
        it.addListener(this)
        notifyPartChanged(video)
        if (frameTimer.isRunning) {
          frameTimer.seekTo(0)
        } else {
          frameTimer.seekTo(video.startTime)
        }
      } ?: run {
        resetPreviewRange()
        frameTimer.seekTo(0)
      }

      notifyStateChanged("VideoState.VIDEO_SELECTED")
    }
  }

  open fun startSeek(blocking: Boolean = true, accurate: Boolean = false) {
    // A blocking seek stops playback through stopVideo, which clears started and notifies VIDEO_STOP. A
    // non-blocking seek leaves started unchanged.
    if (isSeekable) {
      if (blocking)
        stopVideo()
      else
        frameTimer.stop()
    }
    seeking = true
    accurateSeek = accurate
    notifyStateChanged("VideoState.SEEK_START")
  }

  open fun startVideo() {
    started = true
    updateFrameTimer()
    notifyStateChanged("VideoState.VIDEO_START")
  }

  open fun stopSeek() {
    // Both flags are cleared before updateFrameTimer, so the timer can run again.
    seeking = false
    accurateSeek = false
    updateFrameTimer()
    notifyStateChanged("VideoState.SEEK_STOP")
  }

  open fun stopVideo() {
    started = false
    updateFrameTimer()
    notifyStateChanged("VideoState.VIDEO_STOP")
  }

  fun updateFrameTimer() {
    // The timer runs only while the video is started and no seek is in progress.
    if (isSeekable && !seeking) {
      frameTimer.start()
    } else {
      frameTimer.stop()
    }
  }

  fun updatePreviewTime(time: Long) {
    // A running timer goes on from the new time, a stopped one waits there.
    frameTimer.seekTo(time)
  }

  /**
   * Requests the next frame.
   */
  open fun requestNextFrame() {
    notifyStateChanged("VideoState.REQUEST_NEXT_FRAME")
  }
}
