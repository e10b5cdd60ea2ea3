/*
 * Checks the focus settings and the focus layer on a PESDK state handler. configure stores the
 * centre, angle and radii, and the clamped radii are computed from those values and the intensity.
 * The drag test shows a 200 by 100 image one to one on its stage and activates a FocusLayer. It
 * then sends touches through TouchTracker and reads the focus centre from the settings, where it
 * is stored relative to the image size.
 */
package ly.img.android.pesdk.backend.layer

import android.view.MotionEvent
import app.events.SettingsList
import app.events.StateHandler
import app.license.EditorMode
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.utils.TouchTracker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The focus tool: configure's stored values and clamps, and a drag on the focus layer moving the focus. */
@RunWith(RobolectricTestRunner::class)
class FocusToolTest {
    /**
     * JUnit creates a new instance for each test, so every test gets a fresh handler and fresh
     * focus settings.
     */
    private val handler = StateHandler(RuntimeEnvironment.getApplication(), SettingsList(EditorMode.PESDK))
    private val focus = handler.getStateModel(FocusSettings::class.java)

    @Test
    fun configureStoresTheFocusAndTheRadiiAreClamped() {
        // With no focus set, the mode starts as NO_FOCUS.
        assertEquals(FocusSettings.Mode.NO_FOCUS, focus.focusMode)
        focus.configure(0.3, 0.7, 45f, 0.2, 0.4)
        assertEquals(0.3, focus.focusX, 1e-9)
        assertEquals(0.7, focus.focusY, 1e-9)
        assertEquals(45f, focus.focusAngle, 0f)
        assertEquals(0.2, focus.clampedInnerRadius, 1e-9)
        assertEquals(0.4, focus.clampedOuterRadius, 1e-9)

        // The inner radius never falls below 0.01, the outer stays intensity / 20 above it.
        focus.configure(0.5, 0.5, 0f, 0.0001, 0.0001)
        // Set after configure: the clamped radii are read afterwards and already reflect it. With
        // an intensity of 1 the outer radius is 0.01 + 0.05 = 0.06.
        focus.intensity = 1f
        assertEquals(0.01, focus.clampedInnerRadius, 1e-9)
        assertEquals(0.06, focus.clampedOuterRadius, 1e-6)
    }

    @Test
    fun draggingTheFocusCentreMovesTheFocus() {
        val show = handler.getStateModel(EditorShowState::class.java)
        show.setSourceSize(200, 100)
        // The stage is the same size as the image, so one screen pixel is one image pixel.
        show.setStageBounds(0, 0, 200, 100)
        focus.focusMode = FocusSettings.Mode.RADIAL
        val layer = FocusLayer(handler)
        layer.updateTransform(show)
        layer.onActivated()

        touch(layer, MotionEvent.ACTION_DOWN, 100f, 50f)
        // Moving 20 and 10 pixels from the centre gives 120 / 200 = 0.6 across and 60 / 100 = 0.6
        // down.
        touch(layer, MotionEvent.ACTION_MOVE, 120f, 60f)

        assertEquals(0.6, focus.focusX, 1e-4)
        assertEquals(0.6, focus.focusY, 1e-4)
        assertEquals(0.25, focus.clampedInnerRadius, 1e-4)

        // The centre stays inside the image.
        touch(layer, MotionEvent.ACTION_MOVE, 400f, 60f)
        // x = 400 lies beyond the 200 pixel image, so the centre stops at 1.0.
        assertEquals(1.0, focus.focusX, 1e-4)
        touch(layer, MotionEvent.ACTION_UP, 400f, 60f)
    }

    private fun touch(layer: FocusLayer, action: Int, x: Float, y: Float) {
        val tracker = TouchTracker.obtain(MotionEvent.obtain(0, 0, action, x, y, 0))
        layer.onMotionEvent(tracker)
        tracker.recycle()
    }
}
