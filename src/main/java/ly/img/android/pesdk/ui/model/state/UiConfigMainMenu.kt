/*
 * Keeps the main menu's tool list and quick option list as settings, both empty until the first
 * onInitialize fills them. A stored flag makes that filling happen once. Default tools come from a
 * fixed table in menu order and are kept only where hasConfigFlag accepts their tool type, while
 * the quick options depend on the config type. defaultToolId combines the tool list with the
 * single-tool flag to pick a tool for the editor's start.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import app.license.EditorMode
import app.license.ToolType
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.BindablePanelItem
import ly.img.android.pesdk.ui.panels.item.DefaultItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList
import res.StringIds
import res.ToolTitleIds

/**
 * The main menu: its tools (each opens the tool panel of its id) and the quick options above them
 * (0 undo, 1 redo, 2 play/stop, 3 mute, 4 remove background). Unless configured otherwise, the menu
 * offers every tool that the editor's mode supports.
 */
class UiConfigMainMenu @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Empty at construction; onInitialize appends the default tools after any entries already in
     * it.
     */
    var toolList: DataSourceIdItemList by SettingDelegate(DataSourceIdItemList(), DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)

    /**
     * onInitialize appends play/pause and mute for VESDK only, then remove background, undo and
     * redo.
     */
    var quickOptionList: DataSourceArrayList<Any?> by SettingDelegate(DataSourceArrayList<Any?>(), DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)

    /** false closes the editor without asking, whatever changes were made. */
    var isEnabled: Boolean by SettingDelegate(true, Boolean::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null)

    /** true while the editor runs without its menu; no tool then opens by itself. */
    var isMenuHidden: Boolean by SettingDelegate(false, Boolean::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null)

    /** With a single tool in the menu, that tool opens at once. */
    private var singleToolUseValue: Boolean by SettingDelegate(true, Boolean::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null)

    /**
     * Set by the first onInitialize, so a later call returns early instead of adding every default
     * entry a second time.
     */
    private var defaultsSet: Boolean by SettingDelegate(false, Boolean::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null)

    /**
     * Java-style setter for the private flag that defaultToolId reads; with false, even a one-tool
     * menu opens no tool by itself.
     */
    fun setSingleToolUse(singleToolUse: Boolean) {
        singleToolUseValue = singleToolUse
    }

    /** The tool that opens when the editor starts, null for none. */
    val defaultToolId: String?
        get() = toolList.singleOrNull()?.identifier?.takeIf { singleToolUseValue }

    /**
     * This and getItemList hand out the same list object, so a change made through either one is
     * seen through the other.
     */
    fun toolItems(): DataSourceIdItemList = toolList

    fun getItemList(): DataSourceIdItemList = toolList

    /**
     * Returns the quick option list itself, not a copy.
     */
    fun getAudioItemSource(): DataSourceArrayList<Any?> = quickOptionList

    override fun onInitialize() {
        super.onInitialize()
        if (defaultsSet) return
        defaultsSet = true
        // Each triple is (id, title, tool type), and tools keep the table's order. For example, if
        // only TRIM and TEXT are accepted, the menu holds trim, then text.
        DEFAULT_TOOLS.filter { hasConfigFlag(it.third) }.forEach { (id, title) -> toolList.add(DefaultItem(id, title, null)) }
        // The play/pause and mute entries go first, before the common ones. A VESDK menu ends with
        // ids 2, 3, 4, 0, 1, and any other mode with 4, 0, 1.
        if (configType == EditorMode.VESDK) {
            quickOptionList.add(BindablePanelItem(2, StringIds.playPause, null))
            quickOptionList.add(BindablePanelItem(3, StringIds.mute, null))
        }
        quickOptionList.add(BindablePanelItem(4, StringIds.removeBackground, null))
        quickOptionList.add(BindablePanelItem(0, StringIds.undo, null))
        quickOptionList.add(BindablePanelItem(1, StringIds.redo, null))
    }

    /**
     * Makes clone public; the result is whatever the base class clone returns.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any = super.clone()

    companion object {
        // Public id of the transform tool; the default table uses it as well.
        const val TRANSFORM_TOOL = "imgly_tool_transform"

        // The order of this table is the order in which the tools appear in the menu.
        private val DEFAULT_TOOLS = listOf(
            Triple("imgly_tool_composition", ToolTitleIds.COMPOSITION, ToolType.COMPOSITION),
            Triple("imgly_tool_trim", ToolTitleIds.TRIM, ToolType.TRIM),
            Triple("imgly_tool_audio_overlay_options", ToolTitleIds.AUDIO, ToolType.AUDIO),
            Triple(TRANSFORM_TOOL, ToolTitleIds.TRANSFORM, ToolType.TRANSFORM),
            Triple("imgly_tool_filter", ToolTitleIds.FILTER, ToolType.FILTER),
            Triple("imgly_tool_adjustment", ToolTitleIds.ADJUSTMENT, ToolType.ADJUSTMENTS),
            Triple("imgly_tool_focus", ToolTitleIds.FOCUS, ToolType.FOCUS),
            Triple("imgly_tool_sticker_selection", ToolTitleIds.STICKER, ToolType.STICKER),
            Triple("imgly_tool_text", ToolTitleIds.TEXT, ToolType.TEXT),
            Triple("imgly_tool_text_design", ToolTitleIds.TEXT_DESIGN, ToolType.TEXT_DESIGN),
            Triple("imgly_tool_overlay", ToolTitleIds.OVERLAY, ToolType.OVERLAY),
            Triple("imgly_tool_frame", ToolTitleIds.FRAME, ToolType.FRAME),
            Triple("imgly_tool_brush", ToolTitleIds.BRUSH, ToolType.BRUSH)
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigMainMenu> {
            // Rebuilds through the parcel constructor, which hands the parcel to ImglySettings.
            override fun createFromParcel(source: Parcel) = UiConfigMainMenu(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigMainMenu>(size)
        }
    }
}
