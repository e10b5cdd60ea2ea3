/*
 * Shares one MediaMuxer among several track encoders and writes to a file descriptor opened for
 * the output Uri. Encoders must be registered with addEncoder before any tracks are added. The
 * muxer starts only when the number of added tracks reaches the number of registered encoders, and
 * writing samples before then fails. finish stops and releases the muxer, and copies a temporary
 * file to the Uri when one is set.
 */
package audio.encode

import storage.UriAccess
import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer

class MuxerWrapper(
  private val outputUri: Uri, outputFormat: Int
) {
  private val muxer: MediaMuxer
  private val encoders: ArrayList<TrackEncoder>
  private var tempFile: File? = null

  @Volatile
  var isStarted = false
    private set
  private var addedTrackCount = 0

  init {

    // A null descriptor makes the !! throw NullPointerException during construction.
    val fd = UriAccess.fileDescriptor(outputUri)!!

    muxer = MediaMuxer(fd, outputFormat)
    encoders = ArrayList()
  }

  fun addEncoder(encoder: TrackEncoder) {
    encoders.add(encoder)
  }

  /**
   * Synchronized so the increment, the compare and the start happen once even when encoders add
   * tracks from different threads. Example: with two registered encoders, the first call makes the
   * count 1 and the second makes it 2 and starts the muxer. With none registered, the count never
   * matches.
   */
  @Synchronized
  fun addTrack(format: MediaFormat): Int {
    return try {
      val trackId = muxer.addTrack(format)

      // the muxer starts once every registered encoder has added its track
      if (++addedTrackCount == encoders.size) {
        muxer.start()
        isStarted = true
      }

      trackId
    } catch (e: IllegalStateException) {
      throw IllegalStateException()
    }
  }

  fun finish() {
    try {
      try {
        muxer.stop()
      } finally {
        // release runs even when stop throws. Any failure in this block, including the copy,
        // surfaces as IllegalStateException.
        muxer.release()
      }

      val saveFile = tempFile ?: return

      UriAccess.openOutputStream(outputUri)!!.use { out ->
        FileInputStream(saveFile).use { stream ->
          stream.copyTo(out)
        }
      }

      saveFile.delete()
    } catch (e: Exception) {
      // failures while finishing are reported to the caller
      throw IllegalStateException(e)
    }
  }

  fun setOrientation(orientation: Int) {
    muxer.setOrientationHint(orientation)
  }

  fun writeSampleData(trackIndex: Int, byteBuf: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
    try {
      muxer.writeSampleData(trackIndex, byteBuf, bufferInfo)
    } catch (e: Exception) {
      e.printStackTrace()
      throw IllegalStateException()
    }
  }
}
