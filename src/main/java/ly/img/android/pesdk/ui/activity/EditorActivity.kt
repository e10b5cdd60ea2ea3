/*
 * Hosts the editor screen: it sets up state, theme and layout, applies the configured screen
 * orientation, and routes back presses and close requests through the menu state and confirm
 * dialogs. Export runs from lockOrientationAndExport through exportTask (an ExportCheckTask) into
 * exportEditor. That either exports through EditorSaveState or hands the unchanged source straight
 * to startSaveTask. ResultSaveTask then builds an EditorResult and posts ResultDeliveryAction to
 * the UI thread, which calls sendResult and finishes; cancelling takes the shorter path through
 * cancelAndFinish. Every part reads and writes shared state through stateHandler, which initState
 * must set up before any view or orientation work.
 */
package ly.img.android.pesdk.ui.activity

import types.OutputMode
import broadcast.ResultBroadcaster
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import app.license.EditorMode
import app.license.ToolType
import picker.PickerPermissions
import editor.model.EditorResult
import editor.model.PickerCapabilities
import java.util.concurrent.TimeUnit
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.ui.model.state.UIConfigScreenOrientation
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiConfigTheme
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.ConfirmDialog
import ly.img.android.pesdk.ui.widgets.TooltipPopup
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TimeFormatter
import app.events.StateHandler
import res.ColorIds
import res.ItemLayouts
import res.ListViewIds
import permissions.Permissions

open class EditorActivity : BaseActivity() {

  /**
   * Open so subclasses can supply a different layout; initViews passes it to setContentView.
   */
  open val layoutId: Int = ItemLayouts.editorActivity

  /**
   * Both are assigned only in initViews, and reading them earlier throws because they are
   * lateinit; rootView anchors every tooltip and dialog.
   */
  lateinit var rootView: View
  lateinit var menuState: UiStateMenu

  // ====================================================================
  //
  //        Export after task
  //
  // ====================================================================

  open fun sendResult(result: EditorResult.Builder) {
    // A non-null resultAction sends results out as a broadcast instead of as an activity result.
    val resAction = resultAction
    if (resAction != null) {
      val intent = result.intent
      intent.action = resAction
      // Only receivers holding resultPermission get this broadcast, as with any Android
      // sendBroadcast call that names a receiver permission.
      sendBroadcast(intent, resultPermission)
    } else {
      when (result.status) {
        EditorResult.ResultStatus.CANCELED -> setResult(Activity.RESULT_CANCELED, result.intent)
        // Both finished outcomes map to RESULT_OK; any other status sets no result at all.
        EditorResult.ResultStatus.DONE_WITHOUT_EXPORT, EditorResult.ResultStatus.EXPORT_DONE -> setResult(Activity.RESULT_OK, result.intent)
        else -> {}
      }
    }
  }

  open fun applyScreenOrientation() {
    val orientation = stateHandler[UIConfigScreenOrientation::class]
    val mode = orientation.mode
    // The manifest orientation is captured only on the first call, so the stored value stays the
    // real manifest value even after requestedOrientation is later changed, for example to LOCKED.
    if (orientation.manifestValue == null) {
      orientation.manifestValue = requestedOrientation
      if (orientation.manifestValue == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED || mode == UIConfigScreenOrientation.Mode.MANIFEST) {
        // No conflict to check
      } else {
        val orientationValue = mode.value
        @Suppress("BooleanMethodIsAlwaysInverted")
        val specifiedOrientationNotOk = orientationValue != orientation.manifestValue
        // Example: a portrait manifest with mode set to landscape gives two different values, so
        // startup fails here.
        if (specifiedOrientationNotOk) {
          throw RuntimeException(
            "You have specified an orientation in the manifest, that differs the value in the settings. Please remove the orientation from the manifest")
        }
      }
    }

    // Every mode yields a configured value, so a later call (as in showStoragePermissionHint)
    // replaces a LOCKED orientation set by lockOrientationAndExport.
    val orientationValue = when (mode) {
      UIConfigScreenOrientation.Mode.MANIFEST -> orientation.manifestValue ?: requestedOrientation
      else -> mode.value
    }

    // Assigning only on change avoids a needless orientation request, which can recreate the
    // activity.
    if (orientationValue != requestedOrientation) {
      requestedOrientation = orientationValue
    }
  }

  /**
   * Shows a tooltip that warns that the video is too short, if needed
   *
   * @return true if the warning was shown, else false
   */
  open fun checkVideoTooShort(startFromIntent: Boolean): Boolean {
    // Nothing is checked outside VESDK mode or while the source is still loading.
    if (editorMode == EditorMode.VESDK && !stateHandler[LoadState::class].isSourceLoading) {
      val trimSettings = stateHandler[TrimSettings::class]
      val tooShort = stateHandler[VideoState::class].videoDuration < trimSettings.minimalVideoLength
      if (tooShort) {
        try {
          val composition = stateHandler[UiConfigComposition::class]
          // With the composition tool enabled and videos addable, no tooltip is shown and false is
          // returned, since tooShort is true here; isTrimValid then shows its dialog that leads to
          // the composition tool.
          if (stateHandler.hasConfigFlag(ToolType.COMPOSITION) && composition.canAddVideos) {
            return !tooShort
          }
        } catch (ignore: NoClassDefFoundError) { /* Composition classes may be unavailable */
        }

        // Confirming the tooltip cancels the editor and closes the activity.
        val listener = { button: Boolean -> if (button) cancelAndFinish() }
        TooltipPopup(this)
          .setListener(listener)
          .show(
            getString(ColorIds.titleVideoTooShortAlert),
            getString(ColorIds.textVideoTooShortAlert, TimeFormatter.format(trimSettings.minimalVideoLength, TimeUnit.NANOSECONDS)),
            rootView)
        return true
      }
    }
    return false
  }

  open fun showErrorAlert() {
    // Confirming this tooltip also cancels and closes the editor.
    val listener = { button: Boolean -> if (button) cancelAndFinish() }
    TooltipPopup(this)
      .setListener(listener)
      .show(
        getString(ColorIds.titleSomethingWentWrongAlert),
        getString(ColorIds.textSomethingWentWrongAlert),
        rootView)
  }

  /**
   * Checked before export, and false blocks it. Example: remainingDuration of 2 s against a
   * minimalVideoLength of 3 s gives false, and the user sees either the too-short tooltip or, when
   * that is suppressed for composition, a confirm dialog.
   */
  fun isTrimValid(): Boolean {
    var videoOk = true
    val type = stateHandler[LoadState::class].sourceType
    if (type === LoadState.SourceKind.VIDEO) {
      val trimSettings = stateHandler[TrimSettings::class]
      if (trimSettings.remainingDuration < trimSettings.minimalVideoLength) {
        videoOk = false
        if (!checkVideoTooShort(false)) {
          val listener = { button: Boolean ->
            if (button) {
              // Confirming jumps straight to the composition tool.
              menuState.setToolById("imgly_tool_composition")
            }
          }
          ConfirmDialog(this).setListener(listener)
            .show(
              rootView,
              getString(ColorIds.titleVideoTooShortDialog),
              getString(ColorIds.textVideoTooShortDialog, TimeFormatter.format(trimSettings.minimalVideoLength, TimeUnit.NANOSECONDS)),
              getString(ColorIds.buttonVideoTooShortConfirm),
              getString(ColorIds.buttonVideoTooShortCancel))
        }
      }
    }
    return videoOk
  }

  fun cancelAndFinish() {
    // Product, source and settings dump are taken into the result before reset clears the state,
    // so the cancel result still carries them.
    val handler = stateHandler
    val loadSettings = handler[LoadSettings::class]
    val result = EditorResult.Builder(EditorResult.ResultStatus.CANCELED)
    result.product = handler.getProduct()
    result.sourceUri = loadSettings.source
    result.settingsList = handler.createSettingsListDump()
    handler.reset()
    sendResult(result)
    finish()
  }

  open fun showStoragePermissionHint() {
    // Re-applies the configured orientation, replacing the lock set before export.
    applyScreenOrientation()
    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      // The permission was denied before, so only a toast is shown
      Toast.makeText(this, getString(ColorIds.textStoragePermissionToast), Toast.LENGTH_LONG).show()
    } else {
      val listener = { button: Boolean ->
        if (button) {
          val intent = Intent()
          intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
          // A package URI for this app opens its system details page, where storage access can be
          // granted.
          val uri = Uri.fromParts("package", packageName, null)
          intent.data = uri
          startActivity(intent)
        }
      }
      ConfirmDialog(this).setListener(listener)
        .show(rootView, getString(ColorIds.titleStoragePermission), getString(ColorIds.textStoragePermission),
          getString(ColorIds.buttonStoragePermissionSettings), getString(ColorIds.buttonStoragePermissionCancel))
    }
  }

  // ====================================================================
  //
  //        Start of the export task to call the export api
  //
  // ====================================================================

  fun exportEditor(stateHandler: StateHandler) {
    val saveState = stateHandler[EditorSaveState::class]
    var needExport = false
    // Without a resultAction the output mode decides whether rendering is needed; with one, the
    // export below always runs and needExport stays false.
    if (resultAction == null) {
      onBeforeExport(stateHandler)
      val exportOutputMode = stateHandler[SaveSettings::class].outputMode
      needExport = when (exportOutputMode) {
        OutputMode.EXPORT_ALWAYS -> true
        // Renders only when hasRenderableSettings(false) reports something to render.
        OutputMode.EXPORT_IF_NECESSARY -> saveState.hasRenderableSettings(false)
        OutputMode.EXPORT_ONLY_SETTINGS_LIST -> false
      }
      if (!needExport) {
        stateHandler[LoadSettings::class].apply {
          // Without an export, the source Uri is reported as both source and result with exported
          // false, which gives DONE_WITHOUT_EXPORT.
          startSaveTask(source, source, false)
        }
      }
    }

    if (resultAction != null || needExport) {
      // The first callback posts the storage permission hint to the UI thread; the second
      // continues toward onSaveStateReady.
      saveState.exportWithCallbacks(this, {
        ThreadUtils.runOnUiThread(StoragePermissionCheck(this))
      }, {
        // On Android 13 and newer, when the picker permission API is available, storage
        // permissions are requested first; ExportResultCallback continues on both grant and
        // denial.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && PickerCapabilities.hasPermissionApi) {
          PickerPermissions.requestPermissions(
            Permissions.Storage(this),
            PickerPermissions.requestCode,
            ExportResultCallback(this, saveState, needExport)
          )
        } else {
          onSaveStateReady(saveState, needExport)
        }
      })
    }
  }

  open fun onBeforeExport(stateHandler: StateHandler) {
  }

  fun onSaveStateReady(saveState: EditorSaveState, needExport: Boolean) {
    val handler = stateHandler
    // The broadcast is made whether or not an export follows.
    ResultBroadcaster.broadcast(this, handler, resultAction, resultPermission)
    if (needExport) {
      // Progress starts here and is ended by ResultDeliveryAction after the save task.
      handler[ProgressState::class].startExport()
      // The export callback passes the source and rendered result Uri to the save task with
      // exported set to true.
      saveState.export(this) { _, source, result -> startSaveTask(source, result, true) }
    }
  }

  open fun startSaveTask(sourceUri: Uri?, resultUri: Uri?, exported: Boolean) {
    val threadName = "OnResultSaving" + System.identityHashCode(null)
    ResultSaveTask(threadName, exported, this, sourceUri, resultUri).start()
  }

  // ====================================================================
  //
  //                 FINISH PE
  //
  // ====================================================================

  open fun closeEditor() {
    finish()
  }

  open fun lockOrientationAndExport() {
    // A NoClassDefFoundError from the trim check or task start is swallowed, so no export starts
    // and the orientation is left as it was.
    try {
      if (isTrimValid()) {
        // Locking keeps a rotation from recreating the activity during export.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        exportTask.start()
      }
    } catch (ignored: NoClassDefFoundError) {
    }

  }

  open fun checkVideoLengthOnStart() {
    checkVideoTooShort(true)
  }

  /**
   * Position in toolIdList of the next tool that showNextTool will open.
   */
  var toolIndex: Int = 0
  /**
   * Built once on first access, in the order trim, transform, then the default tool.
   */
  val toolIdList: List<String> by lazy {
    val toolIdList = ArrayList<String>()
    try {

      if (stateHandler.hasConfigFlag(ToolType.TRIM)) {
        // Lazy so ToolIdProvider runs only when a force trim mode needs the id.
        val generatedTrimId: String? by lazy(ToolIdProvider(this@EditorActivity))
        val trimSettings = stateHandler[TrimSettings::class]
        if (trimSettings.forceTrimMode == TrimSettings.ForceTrimMode.ALWAYS) {
          generatedTrimId?.let { toolIdList.add(it) }
        } else if (trimSettings.forceTrimMode == TrimSettings.ForceTrimMode.IF_NEEDED) {
          // IF_NEEDED adds trim only when the video is longer than the maximum. Example: 90 s
          // against a 60 s maximum adds the trim id, while exactly 60 s does not.
          val toolName = generatedTrimId?.takeUnless { stateHandler[VideoState::class].videoDuration <= trimSettings.maximumVideoLength }
          toolName?.let { toolIdList.add(it) }
        }
      }
    } catch (ignored: NoClassDefFoundError) {
    }

    try {
      if (stateHandler.hasConfigFlag(ToolType.TRANSFORM)) {
        val transformAspectDisplay = stateHandler[UiConfigAspect::class]
        if (transformAspectDisplay.showTool === UiConfigAspect.ToolVisibility.SHOW_TOOL_ALWAYS) {
          toolIdList.add(UiConfigMainMenu.TRANSFORM_TOOL)
        } else if (transformAspectDisplay.showTool === UiConfigAspect.ToolVisibility.SHOW_TOOL_WHEN_CROP_UNMATCHED
          && stateHandler[TransformSettings::class.java].isCropUnmatched) {
          toolIdList.add(UiConfigMainMenu.TRANSFORM_TOOL)
        }
      }
    } catch (ignored: NoClassDefFoundError) {
    }

    // The default tool, if there is one, always comes last.
    val defaultToolId = stateHandler[UiConfigMainMenu::class].defaultToolId
    if (defaultToolId != null) {
      toolIdList.add(defaultToolId)
    }

    toolIdList
  }

  open fun showNextTool() {
    val mainMenuConfig = stateHandler[UiConfigMainMenu::class]
    if (mainMenuConfig.isMenuHidden) return
    // Returns quietly once every queued tool has been shown.
    val get = toolIdList.getOrNull(toolIndex) ?: return
    menuState.setToolById(get)
    toolIndex++
  }

  open fun hideMenu() {
    menuState.setMenuVisible(false)
  }

  open fun showMenu() {
    menuState.setMenuVisible(true)
  }

  open fun shouldDeliverResult(result: EditorResult): Boolean = true

  open fun onCloseRequested() {
    val handler = stateHandler
    val mainMenuConfig = handler[UiConfigMainMenu::class]

    // Closes at once when the menu is disabled or no confirmation is needed; isExitConfirmNeeded
    // gets 1 when the menu is hidden, else 0.
    if (!mainMenuConfig.isEnabled || !handler.isExitConfirmNeeded(if (mainMenuConfig.isMenuHidden) 1 else 0)) {
      cancelAndFinish()
    } else {
      ConfirmDialog(this)
        .setListener { button -> if (button) cancelAndFinish() }
        .show(rootView, null, getString(if (editorMode === EditorMode.VESDK) ColorIds.textExitConfirmVideo else ColorIds.textExitConfirmImage))
    }
  }

  open fun resetLayerList(layerListSettings: LayerListSettings) {
    // While the menu is hidden the layer selection is kept.
    if (stateHandler[UiConfigMainMenu::class].isMenuHidden) return
    layerListSettings.selectedLayer = null
  }

  // ====================================================================
  //
  //                  ACTIVITY lifecycle
  //
  // ====================================================================

  override fun onCreate(savedInstanceState: Bundle?) {
    // State must exist before orientation and theme are read, and orientation is applied before
    // super.onCreate so the window starts in it.
    initState(savedInstanceState)
    applyScreenOrientation()
    super.onCreate(savedInstanceState)
    initViews()

    // A retained non-configuration instance means the activity was recreated, for example after
    // rotation, so the editor is not started again.
    if (lastCustomNonConfigurationInstance == null) {
      stateHandler[EditorShowState::class].startEditor()
    }
  }

  open fun initViews() {
    val handler = stateHandler
    // The theme is set before setContentView so the inflated views use it.
    setTheme(handler[UiConfigTheme::class].theme)
    val layerListSettings = handler[LayerListSettings::class]
    layerListSettings.applyBackgroundFromTheme()

    // LAYOUT
    setContentView(layoutId)

    // Falls back to the window decor view when the layout has no editor root.
    rootView = findViewById<View>(ListViewIds.editorRoot) ?: this.window.decorView

    menuState = handler[UiStateMenu::class]

    // Attach comes after the views and menuState are ready; onDestroy detaches.
    handler.attach(this)
  }

  override fun onDestroy() {
    val handler = stateHandler
    handler.detach(this)
    super.onDestroy()
  }


  override fun onPause() {
    super.onPause()
    try {
      // Any failure of the sticker provider is swallowed so pausing still reaches pauseSaving.
      stateHandler[SmartStickerConfig::class].stopProvider()
    } catch (ignored: NoClassDefFoundError) {
    } catch (ignored: Exception) {
    }

    // Saving pauses in the background and resumes in onResume.
    RoxSaveOperation.pauseSaving()
  }

  override fun onResume() {
    super.onResume()
    RoxSaveOperation.resumeSaving()
    try {
      stateHandler[SmartStickerConfig::class].startProvider()
    } catch (ignored: NoClassDefFoundError) {
    } catch (ignored: Exception) {
    }
  }

  override fun onBackPressed() {
    // A back press first closes the topmost dialog. On the main tool it then closes the editor;
    // otherwise it leaves the current panel, cancelling if the panel allows it and accepting if
    // not.
    if (ConfirmDialog.dismissTopmost(rootView)) {
      // An open dialog consumed the back press
    } else {
      val currentId = menuState.currentTool.id
      if (currentId == menuState.mainToolId) {
        menuState.closeClicked()
        return
      }

      if (menuState.currentPanel.isCancelable) {
        menuState.cancelClicked()
      } else {
        menuState.acceptClicked()
      }
    }

  }

  override fun onRequestPermissionsResult(requestCode: Int,
    permissions: Array<String?>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Forwards results so a PickerPermissions request, such as the one in exportEditor, can reach
    // its callback.
    PickerPermissions.handleResult(requestCode, permissions, grantResults)
  }

  // Starts the export unless an export is still running
  var exportTask: ThreadUtils.Task = ExportCheckTask("startExport" + System.identityHashCode(null), this)


}
