/*
 * Supplies the tool id for the forced trim step. Without the composition flag it is always the
 * trim id. With the flag, the composition item's identifier from the main menu comes first, then
 * the trim item's, then the literal composition id, so the result is never null.
 */
package ly.img.android.pesdk.ui.activity

import app.license.ToolType
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.panels.item.DefaultItem

class ToolIdProvider(private val activity: EditorActivity) : Function0<String?> {
  override fun invoke(): String? {
    var foundId = "imgly_tool_trim"
    val toolItemList = activity.stateHandler[UiConfigMainMenu::class].toolItems()
    if (activity.stateHandler.hasConfigFlag(ToolType.COMPOSITION)) {
      foundId = (toolItemList.findByIdRecursive("imgly_tool_composition") as DefaultItem?)?.identifier
        ?: ((toolItemList.findByIdRecursive(
          "imgly_tool_trim") as DefaultItem?)?.identifier ?: "imgly_tool_composition")
    }
    return foundId
  }
}
