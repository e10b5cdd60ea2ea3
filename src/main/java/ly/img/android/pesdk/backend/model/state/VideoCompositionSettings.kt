/*
 * Keeps an ordered list of video parts that make up a composition and maps composition time to
 * those parts, guarding the list with one fair read-write lock. The settings seed the list from
 * the loaded editor video on initialize or refresh and add, remove or move parts under the write
 * lock. After each change they recompute the video duration, usually reset trim, and fire
 * state-change events. Each VideoPart holds a back reference to these settings, so a change to its
 * start time or duration re-runs that recompute and informs its listeners. A part's previous and
 * next links, set through setPrevious and setNext, give its global offset.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import java.util.UUID
import java.util.concurrent.locks.ReentrantReadWriteLock

import kotlin.concurrent.read
import kotlin.concurrent.write

import app.license.ToolType

import nullable.NullableMapper

import editor.Part
import editor.PartListener
import editor.model.VideoClip

import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.ClampUtils as NumberUtils
import ly.img.android.pesdk.utils.WeakCallSet

open class VideoCompositionSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Set by markNeedsRefresh and cleared at the end of updateParts; the early return there when
     * no editor video source exists leaves it set.
     */
    private var needsRefresh = false

    val videoState: VideoState get() = getStateModel(VideoState::class.java)

    /**
     * Resolved on first use; findPartIndex reads its trim bounds and onUpdateVideoTime resets
     * them.
     */
    private val trimSettings: TrimSettings by lazy { getStateModel(TrimSettings::class.java) }

    /**
     * The delegate is handed this class's read and write acquire and release functions, so it
     * works with the same lock that guards the list here.
     */
    val videosValue: DataSourceArrayList<Part> by SettingDelegate(
            DataSourceArrayList<Part>(true),
            DataSourceArrayList::class.java,
            RevertStrategy.NONE,
            true,
            arrayOf<String>(),
            null,
            ::acquirePartListReadLock,
            ::releasePartListReadLock,
            ::acquirePartListWriteLock,
            ::releasePartListWriteLock
    )

    private val lock = ReentrantReadWriteLock(true)

    /**
     * Valid when there are two or more parts, or when the single part comes from a source other
     * than the loaded one or has been trimmed; an empty list is invalid.
     */
    override fun isValid(): Boolean {
        val source = getStateModel(LoadState::class.java).editorVideoSource
        val first = parts.firstOrNull()
        return parts.size > 1 || (first != null && (first.source != source || first.isModified))
    }

    val isCompositionMode: Boolean
        get() = hasConfigFlag(ToolType.COMPOSITION)

    public override fun clone(): Any {
        return super.clone()
    }

    override fun onInitialize() {
        super.onInitialize()

        val source = getStateModel(LoadState::class.java).editorVideoSource

        // The list is seeded only when it holds no parts yet, so a non-empty list is kept as it
        // is.
        if (source != null && source.sourceType != VideoSource.SOURCE_TYPE.EMPTY &&
                videosValue.size == 0) {
            videosValue.add(VideoPart(VideoClip(source)))
        }

        // Parts need this back reference, because without it their previous and next getters
        // return null and notifyChanged cannot recompute the duration.
        videosValue.forEach { (it as VideoPart).attachSettings(this) }

        // Stores -1 for an empty list, while onUpdateVideoTime stores the last end minus one, or 1
        // when empty.
        videoState.videoDuration = parts.lastOrNull()?.end ?: -1L
    }

    fun addPart(videoPart: VideoClip) {
        // The first clip added also becomes the LoadSettings source if none is set.
        if (videosValue.isEmpty()) {
            getStateModelOf(LoadSettings::class).let {
                if (it.source == null) {
                    it.source = videoPart.source.sourceAsUri
                }
            }
        }
        // Outside composition mode the clip is dropped, although the source above may already have
        // been set.
        if (isCompositionMode) {
            lock.write {
                videosValue.add(VideoPart(videoPart).also {
                    it.attachSettings(this@VideoCompositionSettings)
                })
            }
            onUpdateVideoTime()
            notifyStateChanged("VideoCompositionSettings.VIDEO_ADDED")
            notifyStateChanged("VideoCompositionSettings.VIDEO_LIST_CHANGED")
        }
    }

    fun removePart(part: Part?) {
        part?.let {
            lock.write { videosValue.remove(part) }
            notifyStateChanged("VideoCompositionSettings.VIDEO_REMOVED")
            notifyStateChanged("VideoCompositionSettings.VIDEO_LIST_CHANGED")
            onUpdateVideoTime()
        }
    }

    /**
     * Moves [part] to the given position of the part list.
     */
    fun movePart(part: Part, index: Int) {
        // Removing and re-inserting happen under one write lock, so readers never see the list
        // without the part. The index counts positions after removal, and a part that was not in
        // the list is still inserted.
        lock.write {
            videosValue.remove(part)
            videosValue.add(index, part)
        }
        notifyStateChanged("VideoCompositionSettings.VIDEO_LIST_CHANGED")
    }

    /**
     * Returns the part at the given composition time, shifted by [offset] parts, or null.
     */
    fun getPart(
            videosTrimmedTime: Long,
            offset: Int = 0,
            loopPlayback: Boolean = false,
            ignoreTrim: Boolean = false
    ): Part? {
        // A result of -1 from findPartIndex becomes null through getOrNull; the nested read lock
        // is reentrant.
        return lock.read {
            parts.getOrNull(findPartIndex(videosTrimmedTime, offset, loopPlayback, ignoreTrim))
        }
    }

    fun findPartIndex(
            videosTrimmedTime: Long,
            offset: Int,
            loopPlayback: Boolean,
            ignoreTrim: Boolean
    ): Int {
        // The window runs from the trim start, or 0, to the trim end when it is non-negative,
        // otherwise to the total duration. Each bare return -1 leaves the function and still
        // releases the read lock.
        return lock.read {
            val clampStart = if (ignoreTrim) 0L else trimSettings.clampedStartTime
            val clampEnd = trimSettings.endTime.takeIf { !ignoreTrim && it >= 0 }
            val time = (clampEnd ?: getTotalDuration())

            val curTime = if (loopPlayback) {
                val len = time - clampStart
                // Looping wraps the time into the window, and the length is at least 1 to avoid
                // division by zero. For example, with a window of 0 to 60, a time of 75 becomes
                // 15.
                clampStart + (videosTrimmedTime - clampStart) % len.coerceAtLeast(1L)
            } else if (videosTrimmedTime in clampStart..time) {
                videosTrimmedTime
            } else {
                return -1
            }
            // currentRef ends as the last part whose running start is at or below curTime.
            // firstTimeInserted is the first part ending at or after the trim start, and
            // lastTimeInserted is the last part starting at or before the window end.
            var length = 0L
            var currentRef = -1
            var firstTimeInserted = -1
            var lastTimeInserted = -1

            val count = parts.size
            for (idx in 0 until count) {
                val part = parts[idx]
                if (part.end >= clampStart && firstTimeInserted == -1) {
                    firstTimeInserted = idx
                }
                if (length <= time) {
                    lastTimeInserted = idx
                }
                if (length <= curTime) {
                    currentRef = idx
                }
                length += part.length
            }

            if (currentRef < 0) {
                return -1
            }

            // Without looping, for lengths 10, 20 and 30 and a time of 35, currentRef is 2, and an
            // offset of 1 gives 3, which is past lastTimeInserted 2, so the result is -1.
            val targetPos = if (loopPlayback)
                NumberUtils.wrapInt(currentRef + offset - firstTimeInserted, (lastTimeInserted - firstTimeInserted + 1).coerceAtLeast(1)) + firstTimeInserted
            else
                currentRef + offset

            if (firstTimeInserted > targetPos || targetPos > lastTimeInserted) -1
            else targetPos
        }
    }

    /**
     * With ends of 10, 30 and 60 and a first part that has no previous part, the total is 60 - 0 =
     * 60; with no parts it is 0.
     */
    fun getTotalDuration(): Long {
        return (parts.lastOrNull()?.end ?: 0L) - (parts.firstOrNull()?.previousEndTime ?: 0L)
    }

    fun markNeedsRefresh() {
        needsRefresh = true
    }

    fun updateParts() {
        // The first part is read under the explicit read lock, released in finally even if the
        // read throws.
        acquirePartListReadLock()
        val firstPart = try {
            parts.firstOrNull()
        } finally {
            releasePartListReadLock()
        }
        if (!needsRefresh && firstPart != null) {
            return
        }
        val videoSource = getStateModel(LoadState::class.java).editorVideoSource ?: return
        if (videoSource.sourceType != VideoSource.SOURCE_TYPE.EMPTY) {
            // A different source, or an empty list, replaces the whole list with one untrimmed
            // part of the current source.
            if (firstPart?.source != videoSource) {
                lock.write {
                    videosValue.clear()
                    videosValue.add(VideoPart(VideoClip(videoSource)).also { it.attachSettings(this@VideoCompositionSettings) })
                }
                notifyStateChanged("VideoCompositionSettings.VIDEO_LIST_CHANGED")
            } else if (firstPart != null && firstPart.isModified) {
                // Each setter runs notifyChanged, which calls onUpdateVideoTime with its default
                // trim reset, so trim is reset here even though the call below passes false.
                firstPart.startTime = 0
                firstPart.duration = firstPart.sourceDuration
            }

            onUpdateVideoTime(false)
        }
        needsRefresh = false
    }

    /**
     * One clip in the composition, identified by a random UUID that drives equality, hashing and
     * parceling. Its startTime and duration are positions in the source: with a start of 2s and a
     * duration of 10s, length is 8s. Its global position is the previous part's end, read through
     * the previous link under the settings lock. Changing startTime or duration makes the settings
     * recompute the video duration and notifies the registered PartListeners.
     */
    class VideoPart(
            videoPart: VideoClip,
            private val uuid: String = UUID.randomUUID().toString()
    ) : DataSourceArrayList.ListItem<Part>, Parcelable, Part {

        private val listeners = PartListenerSet()

        override val source: VideoSource = videoPart.source

        override val audioSource: AudioSource = AudioSource.create(source)

        override var startTime: Long = videoPart.startTime
            set(value) {
                field = value
                notifyChanged()
            }
        /**
         * Uses the clip's endTime when it is positive, else the source's format duration, else 0.
         */
        override var duration: Long = videoPart.endTime.takeIf { it > 0 }
                ?: source.fetchFormatInfo()?.durationInNano ?: 0L
            set(value) {
                field = value
                notifyChanged()
            }

        var settings: VideoCompositionSettings? by NullableMapper.delegate<VideoCompositionSettings>()
            private set

        /**
         * Reads the clip and then the UUID, matching the write order in writeToParcel.
         */
        constructor(parcel: Parcel) : this(
                parcel.readParcelable<VideoClip>(VideoClip::class.java.classLoader)!!,
                parcel.readString()!!
        )

        fun attachSettings(videoCompositionSettings: VideoCompositionSettings) {
            settings = videoCompositionSettings
        }

        /**
         * Forwards one change call to every registered listener.
         */
        class PartListenerSet : WeakCallSet<PartListener>(), PartListener {
            override fun notifyPartChanged(part: Part) {
                for (listener in this) {
                    listener.notifyPartChanged(part)
                }
            }
        }

        override fun addListener(listener: PartListener) {
            listeners.addCallback(listener)
        }

        override fun removeListener(listener: PartListener) {
            listeners.remove(listener)
        }

        override val end: Long get() = previousEndTime + length
        /**
         * A non-positive duration falls back to the full source duration and ignores startTime.
         */
        override val length: Long get() = if (duration > 0) duration - startTime else sourceDuration
        override val sourceDuration: Long
            get() = source.fetchFormatInfo()?.durationInNano ?: 0L

        /**
         * The getters read under the settings read lock, while the setters assign without it.
         */
        override var previousPart: Part? = null
            get() = settings?.lock?.read { field }
        override var nextPart: Part? = null
            get() = settings?.lock?.read { field }

        override fun setPrevious(videoPart: Part?) {
            previousPart = videoPart
        }

        override fun setNext(videoPart: Part?) {
            nextPart = videoPart
        }

        override val previousEndTime: Long get() = previousPart?.end ?: 0L
        /**
         * With a previous end of 30, a start of 5 and a global time of 40, the local time is 15.
         * Clamping bounds it to startTime and duration.
         */
        override fun toLocalTime(globalTime: Long, clamp: Boolean): Long {
            return (globalTime - previousEndTime + startTime).let {
                if (clamp) {
                    NumberUtils.clampLong(it, startTime, duration)
                } else { it }
            }
        }

        override fun toGlobalTime(localTime: Long): Long {
            return localTime + previousEndTime - startTime
        }

        override fun isLast() = nextPart == null
        /**
         * Modified means the part is trimmed away from the full source duration, with 0 used when
         * format info is missing.
         */
        override val isModified: Boolean get() = this.startTime != 0L || this.duration != (source.fetchFormatInfo()?.durationInNano ?: 0L)

        /**
         * Marks any Part property as changed.
         */
        fun notifyChanged() {
            settings?.onUpdateVideoTime()
            listeners.notifyPartChanged(this)
        }

        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // A fresh clip carries the current trim, so the restored part keeps the edits.
            dest.writeParcelable(VideoClip(source, startTime, duration), flags)
            dest.writeString(uuid)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (uuid != (other as? VideoPart)?.uuid) return false
            return true
        }

        override fun hashCode(): Int {
            return uuid.hashCode()
        }


        companion object {
            @JvmField
            @Suppress("unused")
            val CREATOR = object : Parcelable.Creator<VideoPart> {
                override fun createFromParcel(parcel: Parcel): VideoPart {
                    return VideoPart(parcel)
                }

                override fun newArray(size: Int): Array<VideoPart?> {
                    return arrayOfNulls(size)
                }
            }
        }

    }

    /**
     * With a last end of 60, the stored duration is 59. Trim is reset to a start of 0 and an end
     * of -1, which findPartIndex treats as no trim end.
     */
    fun onUpdateVideoTime(clearTrim: Boolean = true) {
        videoState.videoDuration = parts.lastOrNull()?.let { it.end - 1 } ?: 1L

        if (clearTrim) {
            trimSettings.startTime = 0
            trimSettings.endTime = -1
        }
        notifyStateChanged("VideoCompositionSettings.VIDEO_START_TIME")
    }

    val parts: List<Part> get() = videosValue

    /**
     * Acquire and release calls must pair on the same thread; only the read pair is public.
     */
    fun acquirePartListReadLock() = lock.readLock().lock()
    private fun acquirePartListWriteLock() = lock.writeLock().lock()
    fun releasePartListReadLock() = lock.readLock().unlock()
    private fun releasePartListWriteLock() = lock.writeLock().unlock()

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoCompositionSettings> {
            override fun createFromParcel(source: Parcel): VideoCompositionSettings {
                return VideoCompositionSettings(source)
            }

            override fun newArray(size: Int): Array<VideoCompositionSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
