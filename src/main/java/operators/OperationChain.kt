package operators

import app.events.StateHandler
import ly.img.android.pesdk.backend.operator.preview.GlScreenOperation
import opengl.GlTexture
import operation.GlOperation

/**
 * The camera preview's render chain for a view of [width] x [height]: each frame runs through the
 * operations in order, and the last one, a screen operation, draws to the screen when asked to.
 */
class OperationChain(private val stateHandler: StateHandler, private val width: Int, private val height: Int) {
  private var operations = emptyList<GlOperation>()

  fun getWidth() = width

  fun getHeight() = height

  fun setOperations(vararg operationClasses: Class<out GlOperation>) {
    operations = operationClasses.map { type ->
      type.getDeclaredConstructor().newInstance().also {
        it.setSize(width, height)
        it.bindStateHandler(stateHandler)
      }
    }
  }

  /** Renders a new frame of [texture]; the screen operation draws directly when [directToScreen]. */
  fun render(texture: GlTexture, directToScreen: Boolean): GlTexture? {
    var result: GlTexture? = texture
    for (operation in operations) {
      val input = result ?: return null
      operation.flagAsDirty()
      result = if (operation is GlScreenOperation) operation.renderWithDirect(input, directToScreen) else operation.render(input)
    }
    return result
  }

  fun release() {
    operations = emptyList()
  }
}
