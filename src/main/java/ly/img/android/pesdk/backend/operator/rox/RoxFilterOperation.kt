package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import app.image.ImageInfo
import effect.LutProgram
import lut.LutFilter
import ly.img.android.pesdk.backend.model.state.FilterSettings
import opengl.BitmapTexture
import opengl.GlFrameBufferTexture
import opengl.GlTexture

/**
 * Applies the filter of FilterSettings at its intensity: a LUT filter maps the source through its
 * lookup table into a frame buffer texture; any other filter passes the source through.
 */
class RoxFilterOperation : RoxGlOperation() {
    override val estimatedMemoryConsumptionFactor: Float = 1f

    private val lutProgram: LutProgram by SetupInit { LutProgram() }
    private val lutTexture: BitmapTexture by SetupInit {
        // LINEAR sampling interpolates red and green within a tile; the program blends the two blue levels.
        BitmapTexture().apply { setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE) }
    }
    private val frameBufferTexture: GlFrameBufferTexture by SetupInit {
        GlFrameBufferTexture().apply { setFilter(GLES20.GL_LINEAR) }
    }
    private val filterSettings by lazy { stateHandler.getStateModel(FilterSettings::class.java) }

    /** The filter whose table is in lutTexture. */
    private var uploadedFilter: LutFilter? = null

    override fun glSetup() = true

    override fun doOperation(requested: ImageInfo): GlTexture {
        val texture = sourceTextureAsRequested(requested)
        val filter = filterSettings.filter as? LutFilter ?: return texture
        if (uploadedFilter != filter) {
            val table = filter.lutImage() ?: return texture
            lutTexture.uploadBitmap(table)
            uploadedFilter = filter
        }

        frameBufferTexture.changeSize(texture)
        frameBufferTexture.bind(true, 0)
        try {
            lutProgram.useProgram()
            lutProgram.setUniformImage(texture)
            lutProgram.setUniformLutTexture(lutTexture)
            lutProgram.setUniformHorizontalTileCount(filter.horizontalTileCount)
            lutProgram.setUniformVerticalTileCount(filter.verticalTileCount)
            lutProgram.setUniformTextureSize(filter.textureSize)
            lutProgram.setUniformIntensity(filterSettings.intensity)
            lutProgram.blit()
        } finally {
            frameBufferTexture.unbind()
        }
        return frameBufferTexture
    }

    override fun onRelease() {
        super.onRelease()
        uploadedFilter = null
    }
}
