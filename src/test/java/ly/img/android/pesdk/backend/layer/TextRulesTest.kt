/*
 * Checks text layer rules with native graphics, so text is really measured and drawn. drawer
 * builds a TextDrawer for a string with its own paint. Some tests use only TextLayerSettings,
 * TextDrawer and its input filter. Others set up a state handler with a layer, to draw the text
 * into a bitmap or to drag it with TouchTracker. The last test starts its own render thread and
 * blocks it, to show that a texture drawn elsewhere is only uploaded on the thread that created
 * it.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.SpannableStringBuilder
import android.view.MotionEvent
import app.events.SettingsList
import app.events.StateHandler
import app.license.EditorMode
import assets.Font
import assets.TextStyle
import geometry.PooledRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ly.img.android.pesdk.utils.TouchTracker
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import text.TextDrawer
import textures.GlCanvasTexture
import threads.RenderThread
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The rules of text layers: size clamping, line layout, the emoji filter, the drawn colours and the texture upload. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextRulesTest {

    private fun drawer(text: String) = TextDrawer().apply { setText(text, true, textPaint) }

    @Test
    fun aTooLargeTextSizeIsClampedAndTheWidthKeepsTheTextsShape() {
        val settings = TextLayerSettings(TextStyle("a", Paint.Align.LEFT, Font.SYSTEM_FONT, Color.WHITE, 0))
        // A size of 3.0 exceeds maxScale and is cut down to it. The width of 0.8 is scaled by the
        // same factor, maxScale / 3.0, so the ratio of width to size stays the same.
        settings.applyTransform(0.25, 0.75, 30f, 3.0, 0.8)
        assertEquals(TextLayerSettings.maxScale, settings.stickerTextSizeValue, 1e-9)
        assertEquals(0.8 * TextLayerSettings.maxScale / 3.0, settings.stickerWidth, 1e-9)
        assertEquals(0.25, settings.getX(), 1e-9)
        assertEquals(30f, settings.getRotation(), 0f)
        assertTrue(settings.hasInitialPosition())
    }

    @Test
    fun linesWrapAtTheMaximumWidthAndFitWidthIsCappedByIt() {
        val oneLine = drawer("word word word")
        val natural = oneLine.getBounds(PooledRect.obtain())
        // A single line is about one line height tall. The tolerance is half a line height.
        assertEquals(natural.height(), oneLine.lineHeight, oneLine.lineHeight / 2)

        val wrapped = drawer("word word word").apply {
            setAutoSize(false)
            // Half the natural width forces "word word word" onto more than one line.
            setMaxWidth((natural.width() / 2).toInt())
            layout()
        }
        assertTrue(wrapped.getBounds(PooledRect.obtain()).height() > 1.5f * natural.height())
        // fitWidth gives the text's unwrapped width, capped by the limit it is passed. Wrapping
        // does not shrink this width.
        assertEquals(natural.width().toInt(), wrapped.fitWidth(Int.MAX_VALUE))
        assertEquals(100, wrapped.fitWidth(100))
    }

    @Test
    fun emojiAreDroppedFromTypedTextUnlessAllowed() {
        val typed = SpannableStringBuilder()
        val filter = TextDrawer.createInputFilter()
        // An emoji, written as one surrogate pair of two chars, between two letters.
        val smile = "a\uD83D\uDE00b"
        try {
            TextLayer.allowEmojis = false
            // With emojis off, the filter returns the text without the emoji. With emojis on it
            // returns null, which InputFilter takes as keeping the input as it is.
            assertEquals("ab", filter.filter(smile, 0, smile.length, typed, 0, 0).toString())
            TextLayer.allowEmojis = true
            assertEquals(null, filter.filter(smile, 0, smile.length, typed, 0, 0))
        } finally {
            // allowEmojis is static, so it is restored even when an assertion fails, before it can
            // leak into other tests.
            TextLayer.allowEmojis = true
        }
        // Text with an emoji is reported as needing a shadow, and plain letters are not.
        assertTrue(TextDrawer.needsShadow(smile))
        assertFalse(TextDrawer.needsShadow("ab"))
    }

    @Test
    fun theLayerFillsItsBoxWithTheBackgroundAndWritesInTheTextColour() {
        val handler = StateHandler(RuntimeEnvironment.getApplication(), SettingsList(EditorMode.PESDK))
        val style = TextStyle("H", Paint.Align.LEFT, Font.SYSTEM_FONT, Color.RED, Color.BLUE)
        val settings = TextLayerSettings(style)
        handler[LayerListSettings::class.java].addLayer(settings)
        val layer = settings.createLayer()
        // At a text size of 100 the glyph strokes are thick enough to have solid red pixels.
        val drawer = drawer("H").apply { textPaint.textSize = 100f; layout() }
        val safe = drawer.threadSafe.obtainWorkerSafe()
        // The box comes from the worker-safe copy and sets the bitmap size, so the whole box is
        // drawn.
        val box = safe.obtainRealRectWithBounds()
        val bitmap = Bitmap.createBitmap(box.width().toInt(), box.height().toInt(), Bitmap.Config.ARGB_8888)
        layer.drawText(Canvas(bitmap), style, safe)

        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // (1, 1) lies inside the box but away from the letter, so only the blue background shows
        // there.
        assertEquals(Color.BLUE, bitmap.getPixel(1, 1))
        // Only the text colour gives a pixel that is strongly red and hardly blue.
        assertTrue(pixels.any { Color.red(it) > 200 && Color.blue(it) < 50 })
    }

    @Test
    fun draggingASelectedTextMovesIt() {
        val handler = StateHandler(RuntimeEnvironment.getApplication(), SettingsList(EditorMode.PESDK))
        val photo = java.io.File(RuntimeEnvironment.getApplication().cacheDir, "text.png")
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo.outputStream())
        handler[LoadSettings::class.java].source = android.net.Uri.fromFile(photo)
        // Loading a real 200 by 100 photo gives the show state its image size. With the 200 by 100
        // stage, screen and image pixels then match.
        handler[LoadState::class.java].loadSource()
        val show = handler[EditorShowState::class.java]
        show.setStageBounds(0, 0, 200, 100)
        // A long text, so that its middle is far from the frame's handles.
        val settings = TextLayerSettings(TextStyle("A rather long line of text", Paint.Align.LEFT, Font.SYSTEM_FONT, Color.WHITE, 0))
        handler[LayerListSettings::class.java].addAndSelectLayer(settings)
        val layer = settings.layer as TextLayer
        // The layer needs the image rect to turn screen movement into relative positions.
        layer.setImageRect(show.imageRect)
        // The text starts in the middle of the image.
        assertEquals(0.5, settings.getX(), 1e-3)

        touch(layer, MotionEvent.ACTION_DOWN, 100f, 50f)
        touch(layer, MotionEvent.ACTION_MOVE, 130f, 70f)
        touch(layer, MotionEvent.ACTION_UP, 130f, 70f)
        // A move of (30, 20) gives 0.5 + 30 / 200 = 0.65 across and 0.5 + 20 / 100 = 0.7 down.
        assertEquals(0.65, settings.getX(), 0.01)
        assertEquals(0.7, settings.getY(), 0.01)

        // Close to the image's centre line, the text snaps onto it.
        touch(layer, MotionEvent.ACTION_DOWN, 130f, 70f)
        touch(layer, MotionEvent.ACTION_MOVE, 104f, 71f)
        touch(layer, MotionEvent.ACTION_UP, 104f, 71f)
        // x = 104 lies 4 pixels from the centre line at 100, so x snaps to 0.5. y is not near a
        // snap line, so it follows the finger to 71 / 100.
        assertEquals(0.5, settings.getX(), 1e-3)
        assertEquals(0.71, settings.getY(), 0.01)
    }

    @Test
    fun aTextureDrawnByTheWorkerIsUploadedOnTheRenderThreadThatMadeIt() {
        // A daemon thread cannot keep the test JVM running if an assertion fails before quit.
        val renderThread = RenderThread().apply { isDaemon = true; start() }
        val made = ArrayBlockingQueue<GlCanvasTexture>(1)
        // The texture is created on the render thread. take blocks until the thread has handed it
        // back.
        renderThread.queueEvent { made.put(GlCanvasTexture()) }
        val texture = made.take()
        val busy = CountDownLatch(1)
        // This event blocks the render thread until busy is counted down, so anything queued after
        // it has to wait.
        renderThread.queueEvent { busy.await() }
        texture.setSize(4, 2)
        texture.lockCanvas()
        // Unlocking queues the upload on the render thread that created the texture, instead of
        // running it here.
        texture.unlockCanvas()
        // The render thread is busy, so the upload waits for it.
        assertEquals(0, texture.width)
        busy.countDown()
        val done = CountDownLatch(1)
        // The test relies on this event running after the waiting upload, so once done opens, the
        // upload has set the width.
        renderThread.queueEvent { done.countDown() }
        assertTrue(done.await(60, TimeUnit.SECONDS))
        assertEquals(4, texture.width)
        renderThread.quit()
    }

    private fun touch(layer: TextLayer, action: Int, x: Float, y: Float) {
        // Event times of 0 are enough, because the layer reads only the action and the position
        // here.
        val tracker = TouchTracker.obtain(MotionEvent.obtain(0, 0, action, x, y, 0))
        layer.onMotionEvent(tracker)
        tracker.recycle()
    }
}
