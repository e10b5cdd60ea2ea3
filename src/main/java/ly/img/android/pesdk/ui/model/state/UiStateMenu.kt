/*
 * Keeps a stack of open tool panels, with the main menu tool at the bottom, and sends named state
 * events as tools are entered, left, replaced or cleared. attachToStateHandler must run first,
 * because it creates the stack and pushes the main tool, and the current* getters read the top
 * entry. pushTool adds an entry on top, setTool replaces everything above the bottom entry,
 * popTool removes one entry if its panel agrees, and popToGround keeps only the bottom entry.
 * Accept and cancel clicks go through popTool, while close and save clicks are only announced when
 * no export is running.
 */
package ly.img.android.pesdk.ui.model.state

import android.util.Log
import android.view.View

import app.events.StateHandler

import toolpanels.ToolPanelRegistration

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.ui.panels.AbstractToolPanel

class UiStateMenu : ImglyState() {

    /**
     * Assigned in attachToStateHandler, so reading it before then throws because it is lateinit.
     */
    lateinit var toolStack: ToolStack

    // Guards against re-entrant calls while the stack is being unwound
    private var stackUpdating: Boolean = false

    var toolId: String? = null

    /**
     * When toolId is null this falls back to the fixed main menu id, which attachToStateHandler
     * uses to find the bottom panel.
     */
    internal val mainToolId: String
        get() = toolId ?: "imgly_tool_mainmenu"

    /**
     * This and the next two getters read the top entry and throw on an empty stack.
     */
    val currentTool: ToolPanelRegistration
        get() = toolStack[toolStack.size - 1].toolData

    val currentPanel: AbstractToolPanel
        get() = toolStack[toolStack.size - 1].toolPanel

    val currentEntry: ToolEntry
        get() = toolStack[toolStack.size - 1]

    fun getEntryBefore(toolPanel: AbstractToolPanel): ToolEntry? {
        // If the panel is not found, indexOfFirst gives -1 and index -2 returns null, and the
        // bottom entry also gets null. For example, a panel at index 2 returns the entry at index
        // 1.
        return toolStack.getOrNull(toolStack.indexOfFirst { it.toolPanel == toolPanel } - 1)
    }

    /**
     * The lookup is lazy, so it runs on first use rather than at construction.
     */
    val progressState: ProgressState by lazy { getStateModel(ProgressState::class.java) }

    class ToolEntry internal constructor(val toolData: ToolPanelRegistration,
                                         val toolPanel: AbstractToolPanel)

    /**
     * An ArrayList whose addTool builds each entry's panel from a registration through the state
     * handler.
     */
    class ToolStack(private val stateHandler: StateHandler)
        : ArrayList<ToolEntry>() {

        /**
         * When createPanel returns null, this logs the error, returns false and leaves the stack
         * unchanged.
         */
        fun addTool(panelData: ToolPanelRegistration): Boolean {
            val panel: AbstractToolPanel? = panelData.createPanel(stateHandler)
            if (panel != null) {
                val toolEntry = ToolEntry(panelData, panel)
                return super.add(toolEntry)
            } else {
                Log.e("IMGLY", "Panel class not found, you may not have included the package")
            }
            return false
        }
    }

    fun popTool(revert: Boolean) {
        // The bottom entry is never popped. With one entry this does nothing and sends no events.
        if (toolStack.size > 1) {
            val entry = currentEntry
            if (entry.toolPanel.canDetach()) {
                // The leave event is sent before removal, so listeners still see the leaving tool
                // as current. detach, revertChanges and onDetach then run in that order.
                notifyStateChanged(if (revert) CANCEL_AND_LEAVE else ACCEPT_AND_LEAVE)
                toolStack.remove(entry)
                entry.toolPanel.detach(revert)
                if (revert) {
                    entry.toolPanel.revertChanges()
                }
                entry.toolPanel.onDetach()
                notifyStateChanged(TOOL_STACK_CHANGED)
                notifyStateChanged(if (revert) LEAVE_AND_REVERT_TOOL else LEAVE_TOOL)
                // ENTER_GROUND is sent only when the main tool is alone again.
                if (toolStack.size == 1) {
                    notifyStateChanged(ENTER_GROUND)
                }
            } else {
                // The panel refused to leave and is passed the revert flag so it can react.
                entry.toolPanel.onDetachPrevented(revert)
            }
        }
    }

    val isRoot: Boolean get() = toolStack.size <= 1


    /** Accepts the open tool and leaves it; on the main tool only the click is told. */
    fun acceptClicked() {
        // ACCEPT_CLICKED is sent even at the root, where popTool then does nothing.
        notifyStateChanged(ACCEPT_CLICKED)
        popTool(false)
    }

    /** Reverts the open tool and leaves it; on the main tool only the click is told. */
    fun cancelClicked() {
        notifyStateChanged(CANCEL_CLICKED)
        popTool(true)
    }

    fun closeClicked() {
        if (!this.progressState.isExporting) {
            notifyStateChanged(CLOSE_CLICKED)
        }
    }

    fun saveClicked() {
        if (!this.progressState.isExporting) {
            notifyStateChanged(SAVE_CLICKED)
        }
    }

    /** Shows or hides the views of the open tool panels, the main menu included. */
    fun setMenuVisible(visible: Boolean) {
        // INVISIBLE keeps layout space, and panels without a view are skipped.
        toolStack.forEach { it.toolPanel.panelView?.visibility = if (visible) View.VISIBLE else View.INVISIBLE }
    }

    fun openLayerTool(listSettings: LayerListSettings) {
        // With no selected layer the stack returns to ground. A layer whose name is null changes
        // nothing.
        val layer: AbsLayerSettings? = listSettings.selectedLayer

        if (layer != null) {
            val layerName = layer.getLayerName()
            if (layerName != null) {
                setToolById(layerName)
            }
        } else {
            popToGround()
        }
    }

    fun popToGround() {
        if (toolStack.size > 1) {
            // A popToGround triggered by a listener during the unwind returns early. The flag
            // stays set until all three events below are sent.
            if (stackUpdating)
                return
            stackUpdating = true
            var useTransition = true
            // With more than one entry the loop runs at least once, so useTransition ends false
            // and LEAVE_TOOL is sent. Panels are only detached here, without revertChanges or
            // onDetach.
            for (i in toolStack.size - 1 downTo 1) {
                toolStack.removeAt(toolStack.size - 1).toolPanel.detach(false)
                useTransition = false
            }
            notifyStateChanged(TOOL_STACK_CHANGED)
            notifyStateChanged(if (useTransition) ENTER_TOOL else LEAVE_TOOL)
            notifyStateChanged(ENTER_GROUND)
            stackUpdating = false
        }
    }

    fun setTool(newTool: ToolPanelRegistration) {
        val entry = currentEntry
        // Choosing the registration already on top only refreshes its panel.
        if (entry.toolData != newTool) {
            var useTransition = true
            // useTransition stays true only when the main tool is alone. For size 3, indices 2 and
            // 1 are removed and LEAVE_TOOL is sent. For size 1 the loop is empty and ENTER_TOOL is
            // sent.
            for (i in toolStack.size - 1 downTo 1) {
                toolStack.removeAt(i).toolPanel.detach(false)
                useTransition = false
            }
            toolStack.addTool(newTool)

            notifyStateChanged(TOOL_STACK_CHANGED)
            notifyStateChanged(if (useTransition) ENTER_TOOL else LEAVE_TOOL)
        } else {
            entry.toolPanel.refresh()
        }
    }

    fun setToolById(toolId: String) {
        // An id with no registered panel sends the stack back to ground.
        val toolPanel = UiState.findPanelById(toolId)
        if (toolPanel != null) {
            setTool(toolPanel)
        } else {
            popToGround()
        }
    }


    fun pushTool(newTool: ToolPanelRegistration) {
        // Only the top entry is compared, so an equal tool triggers REFRESH_PANEL instead of a
        // second copy.
        if (newTool != currentEntry.toolData) {
            toolStack.addTool(newTool)
            notifyStateChanged(TOOL_STACK_CHANGED)
            notifyStateChanged(ENTER_TOOL)
        } else {
            notifyStateChanged(REFRESH_PANEL)
        }
    }

    fun pushToolById(toolId: String) {
        val toolPanel = UiState.findPanelById(toolId)
        if (toolPanel != null) {
            pushTool(toolPanel)
        } else {
            popToGround()
        }
    }

    override fun attachToStateHandler(stateHandler: StateHandler) {
        super.attachToStateHandler(stateHandler)
        getStateModelByName("ly.img.android.pesdk.ui.model.state.UiConfigMainMenu")
        toolStack = ToolStack(stateHandler)
        // The !! throws if the main tool id has no registered panel.
        val toolData = UiState.findPanelById(mainToolId)!!
        toolStack.addTool(toolData)
        notifyStateChanged(TOOL_STACK_CHANGED)
        notifyStateChanged(ENTER_TOOL)
    }

    /**
     * Event names passed to notifyStateChanged.
     */
    companion object {
        const val ENTER_TOOL = "UiStateMenu.ENTER_TOOL"
        const val LEAVE_TOOL = "UiStateMenu.LEAVE_TOOL"
        const val LEAVE_AND_REVERT_TOOL = "UiStateMenu.LEAVE_AND_REVERT_TOOL"
        const val TOOL_STACK_CHANGED = "UiStateMenu.TOOL_STACK_CHANGED"
        const val REFRESH_PANEL = "UiStateMenu.REFRESH_PANEL"

        const val ENTER_GROUND = "UiStateMenu.ENTER_GROUND"

        const val ACCEPT_CLICKED = "UiStateMenu.ACCEPT_CLICKED"
        const val CANCEL_CLICKED = "UiStateMenu.CANCEL_CLICKED"

        const val ACCEPT_AND_LEAVE = "UiStateMenu.ACCEPT_AND_LEAVE"
        const val CANCEL_AND_LEAVE = "UiStateMenu.CANCEL_AND_LEAVE"

        const val SAVE_CLICKED = "UiStateMenu.SAVE_CLICKED"
        const val CLOSE_CLICKED = "UiStateMenu.CLOSE_CLICKED"
    }

}
