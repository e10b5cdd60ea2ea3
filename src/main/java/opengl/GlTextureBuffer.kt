package opengl

import android.media.MediaMetadataRetriever
import android.opengl.GLES20
import android.opengl.GLUtils
import app.license.AppContextProvider
import ly.img.android.pesdk.backend.decoder.VideoSource

/**
 * A texture that shows one frame of a video: [setVideo] picks the source and [setTime] the frame
 * at a source time, decoded by the platform's retriever and uploaded into the texture.
 */
open class GlTextureBuffer : GlTexture() {

    /** The video whose frames this buffer shows. */
    var texture: VideoSource? = null
        private set

    private var retriever: MediaMetadataRetriever? = null
    private var frameTimeUs = -1L

    /** True once a frame of the video is in the texture. */
    var isReady = false
        private set

    /** The turn that shows the frames upright, in degrees. */
    var rotation = 0
        private set

    // The retriever hands out frames already cut to the visible area.
    val cropLeft = 0
    val cropTop = 0
    val cropRight = 0
    val cropBottom = 0

    fun setVideo(video: VideoSource?) {
        if (video == texture) return
        releaseRetriever()
        texture = video
        isReady = false
        rotation = video?.fetchFormatInfo()?.rotation ?: 0
    }

    /** Decodes the frame shown at [timeInNano] of the source; [force] decodes it again. */
    fun setTime(timeInNano: Long, force: Boolean) {
        val source = texture ?: return
        val timeUs = timeInNano / 1000
        if (isReady && !force && timeUs == frameTimeUs) return
        val retriever = retriever ?: MediaMetadataRetriever().also {
            try {
                it.setDataSource(AppContextProvider.context, source.sourceAsUri)
            } catch (e: Exception) {
                it.release()
                throw e
            }
            retriever = it
        }
        val frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST) ?: return
        GLES20.glBindTexture(textureTarget, textureHandle)
        GLUtils.texImage2D(textureTarget, 0, frame, 0)
        width = frame.width
        height = frame.height
        frame.recycle()
        frameTimeUs = timeUs
        isReady = true
    }

    /** True while the video has frames up to [timeInNano] of its source. */
    fun hasFrameAt(timeInNano: Long): Boolean {
        val duration = texture?.fetchFormatInfo()?.durationInNano ?: return false
        return timeInNano < duration
    }

    private fun releaseRetriever() {
        retriever?.release()
        retriever = null
        frameTimeUs = -1L
    }

    /** Lets go of the video; the texture stays for the next one. */
    open fun release() {
        setVideo(null)
    }

    /** The operation that used the buffer is gone: the decoder is freed, the frame stays. */
    fun releaseDecoder() = releaseRetriever()

    override fun handleLost() {
        super.handleLost()
        isReady = false
        frameTimeUs = -1L
    }
}
