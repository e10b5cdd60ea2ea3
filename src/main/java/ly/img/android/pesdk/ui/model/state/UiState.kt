package ly.img.android.pesdk.ui.model.state

import assets.AssetMap
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import toolpanels.ToolPanelConfig
import toolpanels.ToolPanelRegistration

/**
 * This is State saves all important information of the UI
 */
class UiState : ImglyState() {

    /**
     * Stays null until setMenuState is called. While it is null, title returns null.
     */
    var menuStateId: String? = null

    /**
     * Returns the title of the current [UiStateMenu]
     *
     * @return the title of the current [UiStateMenu]
     */
    val title: ToolPanelConfig?
        get() = menuStateId?.let { titleSerializer.get(it) }

    /**
     * Set the menu state
     *
     * @param menuState the new menuState
     */
    fun setMenuState(menuState: UiStateMenu) {
        // Only the id is stored. The title is looked up again from the shared registry on each
        // read.
        menuStateId = menuState.currentTool.id
    }

    companion object {

        /**
         * These maps live in the companion object, so every UiState instance shares the same
         * registrations.
         */
        private var titleSerializer = AssetMap(ToolPanelConfig::class.java)

        private var panelSerializer = AssetMap(ToolPanelRegistration::class.java)

        @JvmStatic
        fun getPanelSerializer() = panelSerializer

        @JvmStatic
        fun getTitleSerializer() = titleSerializer

        @JvmStatic
        fun registerPanel(panel: ToolPanelRegistration) = getPanelSerializer().add(panel)

        @JvmStatic
        fun registerTitle(title: ToolPanelConfig) = getTitleSerializer().add(title)

        /**
         * Looks for a specific [ToolPanelRegistration] by its ID.
         *
         * @param id the ID of the [ToolPanelRegistration]
         * @return a [ToolPanelRegistration]
         */
        @JvmStatic
        fun findPanelById(id: String): ToolPanelRegistration? {
            // Returns null when no panel was registered under this id.
            return getPanelSerializer().get(id)
        }
    }
}
