/*
 * Renders the current preview texture into a GL texture view with the program that matches the set
 * filter: a 3D LUT program for LUT filters, a duo-tone program for duo-tone filters, or a plain
 * drawer otherwise. setFilter stores the filter and raises a shared atomic flag. The render thread
 * clears that flag when it reloads the LUT bitmap, so the bitmap is fetched again only after a
 * change or a completed render. Each frame posts another render request while the view is
 * attached, so the preview keeps redrawing.
 */
package ly.img.android.pesdk.ui.panels

import filters.DuoToneFilter
import filters.Filter
import filters.LutFilter

import android.content.Context
import android.opengl.GLES20
import android.util.AttributeSet

import java.util.concurrent.atomic.AtomicBoolean

import effect.GlProgram3DLut
import effect.GlProgramDuoTone

import canvas.GlProgram
import canvas.GlRect

import shapedraw.GlDrawer

import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation

import opengl.BitmapTexture

import views.GlTextureView

open class FilterPreviewView @JvmOverloads constructor(
    context: Context, attrs:
    AttributeSet? = null, defStyleAttr: Int = 0
) : GlTextureView(context, attrs, defStyleAttr) {
    override fun isRenderComplete(): Boolean {
        filterChanged.set(true) // Reload the LUT texture on the next render
        return true
    }

    private val shape by SetupInit { GlRect(GlProgram.DEFAULT, true) }
    private val lutProgram by SetupInit { GlProgram3DLut() }
    private val duoToneProgram by SetupInit { GlProgramDuoTone() }
    private val shapeDrawProgram by SetupInit { GlDrawer() }
    private val lutTexture by SetupInit {
        BitmapTexture().apply {
            setParameters(GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE)
        }
    }
    /**
     * Set by setFilter and isRenderComplete and cleared by compareAndSet during rendering, so a
     * change raised between two frames is not lost.
     */
    private val filterChanged = AtomicBoolean(false)

    private var filter: Filter<*>? = null

    override fun onRender() {
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        // Read once so the whole frame uses one filter even if setFilter runs meanwhile.
        val localFilter = filter
        val previewSource = RoxLoadOperation.previewTextureStore.currentTexture()

        // Until a preview texture exists, a frame shows only the black clear.
        if (previewSource != null) {
            if (localFilter is LutFilter) {
                if (filterChanged.compareAndSet(true, false)) {
                    lutTexture.bitmap = localFilter.lutImage()
                }

                lutProgram.setup(previewSource.texture())
                shape.drawWith(lutProgram)

                lutProgram.lutTexture = lutTexture
                lutProgram.columnCount = localFilter.columnCount()
                lutProgram.rowCount = localFilter.rowCount()
                lutProgram.strength = 1.0f
                lutProgram.intensity = localFilter.intensity()
                lutProgram.inputTexture = previewSource

                shape.bind()
                shape.unbind()
            } else if (localFilter is DuoToneFilter) {
                duoToneProgram.setup(previewSource.texture())
                shape.drawWith(duoToneProgram)

                duoToneProgram.strength = 0f
                duoToneProgram.inputTexture = previewSource
                duoToneProgram.darkColor = localFilter.darkColor()
                duoToneProgram.lightColor = localFilter.lightColor()

                shape.bind()
                shape.unbind()
            } else {
                shapeDrawProgram.run {
                    setup(previewSource.texture())
                    shape.drawWith(this)
                    draw(previewSource)
                }
                shape.bind()
                shape.unbind()
            }
        }
        // Posting defers the next render request to the view's message queue, and the loop ends
        // once the view is no longer attached.
        if (isAttached) {
            post {
                requestRender()
            }
        }
    }

    open fun setFilter(filter: Filter<*>) {
        this.filter = filter
        filterChanged.set(true)
    }

}
