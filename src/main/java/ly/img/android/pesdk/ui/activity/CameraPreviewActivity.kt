package ly.img.android.pesdk.ui.activity

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import androidx.camera.core.CameraSelector
import androidx.core.app.ActivityCompat
import camera.CameraController
import camera.CameraPreviewView
import camera.settings.CameraFacing
import camera.settings.FlashMode
import camerax.Preview
import cameraui.R
import app.license.AppContextProvider
import app.license.EditorMode
import app.license.ToolType
import editor.EditorBuilder
import filter.FilterAsset
import picker.PickerPermissions
import ly.img.android.acs.CameraView
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.CameraSettings
import ly.img.android.pesdk.backend.model.state.CameraState
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.ui.activity.widgets.buttons.ExpandToggleButton
import ly.img.android.pesdk.ui.activity.widgets.buttons.GalleryButton
import ly.img.android.pesdk.ui.activity.widgets.buttons.ShutterButton
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.model.state.UiConfigTheme
import ly.img.android.pesdk.ui.panels.item.IdentifiedItem
import ly.img.android.pesdk.ui.widgets.ExpandableView
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.ImageSourceView
import ly.img.android.pesdk.ui.widgets.ConfirmDialog
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.PreviewPopup
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.ViewAnimatorListener
import editor.model.EditorResult

/**
 * This class shows a camera preview.
 */
open class CameraPreviewActivity : BaseActivity(), OptionAdapter.OptionAdapterListener, CameraView.ResultCallback, CameraController.CameraReadyListener, SeekSlider.OnSeekListener {

    companion object

    /**
     * Starts the camera once the view has been laid out.
     */
    class CameraStartRunnable(private val view: CameraView, private val activity: CameraPreviewActivity) : Runnable {
        override fun run() {
            // A width of 0 means the view has not been laid out yet. The runnable reposts itself
            // until it has a size, because the camera cannot be bound to an unmeasured view.
            if (view.width <= 0) {
                // This means the view is not ready yet. Try again!
                view.post(this)
            } else {
                // Open camera
                when (activity.cameraState.getCameraFacing()) {
                    // BACK maps to `DEFAULT_BACK_CAMERA` and every other facing to `DEFAULT_FRONT_CAMERA`. `onSwitchCamera`
                    // uses the same mapping.
                    CameraFacing.BACK -> activity.startCamera(CameraSelector.DEFAULT_BACK_CAMERA)
                    else -> activity.startCamera(CameraSelector.DEFAULT_FRONT_CAMERA)
                }
            }
        }
    }

    var previewActive: Boolean = false

    /**
     * The cameraPreview
     */
    var preview: CameraPreviewView? = null

    /**
     * This is the view to get the camera preview
     */
    var cameraView: CameraView? = null

    /**
     * This is the view that holds the flash label
     */
    var flashLabelHolder: View? = null

    /**
     * This is the themable label with shows the flash state
     */
    var flashLabel: TextView? = null

    /**
     * This view shows the latest taken picture
     */
    var galleryPreview: ImageSourceView? = null

    /**
     * The toggle to expend / collapse the filter panel
     */
    var hiddenToggle: ToggleButton? = null

    /**
     * The filter list sets the cameras Filter
     */
    var filterList: HorizontalListView? = null

    /**
     * Container for the [filterList]
     */
    var filterPanel: ExpandableView? = null

    /**
     * Holder of the filter intensity
     */
    var intensitySlider: SeekSlider? = null
    /**
     * Thread priority that is set again when the activity pauses
     */
    var threadPriority: Int = Thread.NORM_PRIORITY

    /**
     * States
     */
    val cameraState: CameraState by lazy { stateHandler[CameraState::class] }
    val filterSettings: FilterSettings by lazy { stateHandler[FilterSettings::class] }
    /**
     * This handles the camera
     */
    lateinit var camera: CameraController


    /**
     * Shows and hides the seek slider for the filter intensity
     *
     * @param toShow if this is true we gonna show the slider.
     * @param delayed if this is true the slide will be delayed
     */
    private fun fadeControls(toShow: Boolean, delayed: Boolean) {
        val intensitySlider = intensitySlider ?: return
        AnimatorSet().apply {
            playTogether(
                    ObjectAnimator.ofFloat(
                            intensitySlider,
                            "alpha",
                            intensitySlider.alpha,
                            if (toShow) 1f else 0f
                    )
            )
            if (toShow) hideHandler.schedule(3000)
            addListener(ViewAnimatorListener(intensitySlider))
            if (delayed)
                startDelay = 300
        }.start()
    }

    /**
     * This hides the [intensitySlider] after a delay
     */
    var hideHandler = PreviewPopup(null)

    /**
     * Apply the changes of the flash.
     *
     * @param flashMode new flash mode
     * @return returns the flash mode reported by the camera
     */
    fun applyFlashMode(flashMode: FlashMode?): FlashMode? {
        return flashMode?.let { camera.setFlashMode(it) }
    }

    //CameraController starts ***********************************************************************
    /**
     * This starts and configure the camera for preview and take pictures.
     */
    fun startCamera(cameraSelector: CameraSelector) {
        // Returns without binding when `preview` or `cameraView` is null. `onResume` creates
        // `preview` before posting the start.
        val preview = preview ?: return
        val cameraView = cameraView ?: return
        Log.i("CameraActivity", "onResume: " + Size(cameraView.width, cameraView.height))


        camera.runOnProvider {
            camera.bindUseCases(
                    this@CameraPreviewActivity,
                    Preview.Builder()
                            .setTargetAspectRatio(1)
                            .build().apply {
                                preview.setPreview(this)
                            },
                    cameraSelector
            )
        }

        cameraView.setPreview(preview)

        // Apply the stored flash mode after the camera was started
        applyFlashMode(cameraState.getFlashMode())
        previewActive = true

        // The ready listener is registered before the preview starts so `onCameraReady` can update
        // the flash label. `onPause` clears it again.
        camera.setReadyListener(this)
        cameraView.resume()
    }

    /**
     * Animate the intensitySlider to move to the specific values.
     *
     * @param targetValue   the value to animate for
     * @param neutralOffset the neutral offset to animate for
     */
    fun animateSlider(targetValue: Float, neutralOffset: Float) {
        val intensitySlider = intensitySlider ?: return
        AnimatorSet().apply {
            playTogether(
                    ObjectAnimator.ofFloat(intensitySlider, "neutralStartPoint", intensitySlider.neutralStartPoint, neutralOffset),
                    ObjectAnimator.ofFloat(intensitySlider, "value", intensitySlider.value, targetValue)
            )
        }.start()
    }

    /**
     * This is calls when the filter value changes by the slider.
     */
    override fun onValueChanged(bar: SeekSlider, value: Float) {
        filterSettings.intensity = value
        // Every slider change restarts the 3000 ms hide timer, so the slider stays visible while
        // in use.
        hideHandler.schedule(3000)
    }

    override fun onSeekFinished(bar: SeekSlider, value: Float) {}

    //ResultHolderCallback **************************************************************************
    /**
     * This is called by the camera when a new imageSource has to be saved.
     */
    override fun requestOutputUri(): Uri? {
        val resultHolder = ThreadUtils.ResultHolder<Uri?>()
        resultHolder.lock()
        cameraState.checkStoragePermission(this,
                {
                    ThreadUtils.runOnMainThread { requestStoragePermission() }
                    resultHolder.setResult(null)
                },
                {
                    resultHolder.setResult(cameraState.createOutputUri(this))
                }
        )
        return resultHolder.awaitResult()
    }

    //CameraController.CameraReadyListener **********************************************************
    /**
     * When the camera is ready this shows the flash state on the flash label.
     */
    override fun onCameraReady(camera: CameraController) {
        // The label is updated inside `post` so it runs on the view's thread. A null or unlisted
        // flash mode shows the "off" text.
        flashLabelHolder?.post {
            flashLabel?.let { label ->
                label.text = resources.getString(
                        when (this@CameraPreviewActivity.camera.flashMode) {
                            FlashMode.AUTO -> R.string.flashAuto
                            FlashMode.ON -> R.string.flashOn
                            FlashMode.OFF -> R.string.flashOff
                            else -> R.string.flashOff
                        }
                )
            }
        }
    }

    //Callbacks *************************************************************************************
    override fun onPictureTaken(uri: Uri?) {
        cameraState.pictureTaken()
        loadImage(uri)
    }

    override fun onError(e: Exception?) {
        e?.printStackTrace()
    }

    /**
     * Shows the storage permission rationale, or a dialog that leads to the app settings.
     *
     * Used by [requestOutputUri]
     */
    open fun requestStoragePermission() {
        // The rationale toast appears only when the platform says one should be shown. Otherwise
        // the dialog offers the app's settings page, where the permission can be granted by hand.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, getString(common.R.string.storagePermissionRationale), Toast.LENGTH_LONG).show()
        } else {
            // Offer to open the app settings to grant the permission.
            ConfirmDialog(this).setListener { granted ->
                if (granted) {
                    // Launching App settings
                    startActivity(Intent().apply {
                        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        data = Uri.fromParts("package", this@CameraPreviewActivity.packageName, null)
                    })
                }
            }.show(findViewById<View>(R.id.rootView)!!,
                    getString(common.R.string.permissionDialogTitle),
                    getString(common.R.string.permissionDialogMessage),
                    getString(common.R.string.permissionDialogSettings),
                    getString(common.R.string.permissionDialogCancel))
        }
    }

    //Activity lifecycle functions ******************************************************************
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Theme
        setTheme(stateHandler.getSettingsModel(UiConfigTheme::class.java).theme)
        setContentView(R.layout.activityCameraPreview)

        //The camera controller.
        camera = CameraController.getInstance(this)

        initViews()
        // Runs when the hide timer fires. Ignored while the preview is inactive, for example after
        // `onPause`.
        hideHandler.setListener {
            if (previewActive) fadeControls(false, false)
        }

        intensitySlider = findViewById(R.id.intensitySlider)
        intensitySlider?.apply {
            // Range 0..1 in 255 steps, so one step is 1/255 ≈ 0.0039 of intensity.
            setRange(0f, 1f)
            steps = 255
            val intensity = filterSettings.filter.getDefaultIntensity()
            value = intensity
            setSnapValue(intensity)
            neutralStartPoint = filterSettings.filter.getNeutralPoint()
            setOnSeekBarChangeListener(this@CameraPreviewActivity)
        }


        // The filter list is filled only when the FILTER tool is available. Otherwise it is
        // hidden.
        if (EditorMode.PESDK.supports(ToolType.FILTER)) {
            OptionAdapter().apply {
                val dataList = requireStateHandler()
                        .getSettingsModel(UiConfigFilter::class.java)
                        .getFilterList()
                setData(dataList, true)
                setOptionAdapterListener(this@CameraPreviewActivity)
                selectItem(
                        dataList.findById(filterSettings.filter.id)
                )
            }.let {
                filterList?.adapter = it
            }
        } else {
            filterList?.visibility = View.GONE
        }
        // A failed validation is only printed. The activity keeps running with the settings as
        // they are.
        try {
            (stateHandler.getStateModel(CameraSettings::class.java)).validate()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun initViews() {
        // Get and init views **********************

        val shutterButton = findViewById<View>(R.id.shutterButton) as ShutterButton
        val galleryButton = findViewById<View>(R.id.galleryButton) as GalleryButton
        val switchButton = findViewById<View>(R.id.switchCameraButton) as ImageSourceView

        cameraView = findViewById<View>(R.id.cameraView) as CameraView
        flashLabelHolder = findViewById(R.id.flashLabelHolder)
        galleryPreview = findViewById<View>(R.id.galleryPreview) as ImageSourceView
        flashLabel = findViewById<View>(R.id.flashLabel) as TextView

        // The hidden toggle is looked up with a safe cast, so a missing or differently typed view
        // leaves it null. When present, it is made invisible.
        hiddenToggle = (findViewById<View>(R.id.hiddenToggle) as? ToggleButton)?.apply { visibility = View.INVISIBLE }
        filterList = findViewById<View>(R.id.filterList) as HorizontalListView
        filterPanel = findViewById<View>(R.id.filterPanel) as ExpandableView
        val expandToggle = findViewById<View>(R.id.expandToggle) as ExpandToggleButton

        // Set clicks *********************************
        shutterButton.setOnClickListener { onTakePicture(it) }
        switchButton.setOnClickListener { onSwitchCamera(it) }
        flashLabelHolder?.setOnClickListener { onToggleFlashLight(it) }
        galleryButton.setOnClickListener { openGallery(it as GalleryButton) }
        expandToggle.setOnCheckedChangeListener { button, checked ->
            onExpandToggled(button as ExpandToggleButton, checked)
            // The slider is shown only when the panel is expanded and the current filter has an
            // intensity config. Collapsing always fades it out.
            fadeControls(filterSettings.filter.hasIntensityConfig() && checked, false)
        }

        // Setup ImageBuffer View *********************
        switchButton.setImageSource(ImageSource.create(R.drawable.switchCameraIcon))
        galleryPreview?.setImageSource(ImageSource.create(R.drawable.galleryPreviewPlaceholder))
    }


    /**
     * Request code 1 comes from `openGallery` and 2 from the editor launched in `loadImage`. For
     * code 1 a result without data is ignored entirely, and a non-OK result with data counts as a
     * canceled import.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && data != null) {
            if (resultCode != Activity.RESULT_OK) {
                cameraState.importCanceled()
                return
            }

            val imageSource = ImageSource.create(data.data ?: return)
            // Unsupported images are rejected here with a toast and a canceled import, instead of
            // being passed to `loadImage`.
            if (imageSource.isSupportedImage) {
                loadImage(data.data)
            } else {
                Toast.makeText(AppContextProvider.getAppContext(), core.R.string.unsupportedImage, Toast.LENGTH_LONG).show()
                cameraState.importCanceled()
            }
        } else if (requestCode == 2) {
            // The editor's result code and intent are forwarded unchanged as this activity's
            // result.
            setResult(resultCode, data)
            finish()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        setResult(Activity.RESULT_CANCELED)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Ensure that camera view is redrawn
        cameraView?.invalidate()
    }

    /**
     * Called when the activity is no longer visible.
     */
    override fun onStop() {
        super.onStop()
    }


    /**
     * Called when you are no longer visible to the user. You will next
     * receive either [.onStart], [.onDestroy], or
     * nothing, depending on later user activity.
     */
    override fun onPause() {
        // Clearing `previewActive` first stops a pending hide timer from fading the slider while
        // paused.
        previewActive = false
        cameraView?.apply {
            pause()
            this@CameraPreviewActivity.camera.setReadyListener(null)
        }
        // Restores the thread priority stored in `threadPriority` before the activity pauses.
        Thread.currentThread().priority = threadPriority
        super.onPause()
    }

    /**
     * Called after [.onStop] when the current activity is being
     * displayed.
     */
    override fun onStart() {
        super.onStart()
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PickerPermissions.handleResult(requestCode, permissions, grantResults)
    }


    /**
     * Called after [.onCreate] &mdash; or after [.onRestart]
     * when the activity had been stopped, but is now again being displayed to the
     * user.
     */
    override fun onResume() {
        super.onResume()
        // A fresh preview view is created on every resume. The camera start is posted so it runs
        // after layout.
        preview = CameraPreviewView(this)
        cameraView?.apply {
            post(CameraStartRunnable(this, this@CameraPreviewActivity))
        }
    }

    override fun onItemClick(optionItem: AdapterItem?) {
        applyFilterItem(optionItem as IdentifiedItem?)

    }


    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Fullscreen layout with a hidden status bar.
            cameraView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN)
        }
    }

    //Click Handler **********************************************************************************
    /**
     * Called if the ExpandToggle button is clicked to collapse or show the filter list.
     */
    open fun onExpandToggled(button: ExpandToggleButton?, checked: Boolean) {
        if (checked) {
            filterPanel?.expand()
            cameraState.filterPanelOpened()
        } else {
            cameraState.filterPanelClosed()
            filterPanel?.collapse()
        }
    }

    /**
     * Called by the camera swap button.
     *
     * This does not change the camera directly. It sets the new camera facing in the [CameraState] and
     * then calls *startCamera()*.
     */
    open fun onSwitchCamera(switchButton: View?) {
        // Any facing other than FRONT or BACK switches to FRONT.
        cameraState.setCameraFacing(
                when (cameraState.getCameraFacing()) {
                    CameraFacing.FRONT -> CameraFacing.BACK
                    CameraFacing.BACK -> CameraFacing.FRONT
                    else -> CameraFacing.FRONT
                }
        )

        when (cameraState.getCameraFacing()) {
            CameraFacing.BACK -> startCamera(CameraSelector.DEFAULT_BACK_CAMERA)
            else -> startCamera(CameraSelector.DEFAULT_FRONT_CAMERA)
        }
    }

    /**
     * Called on click of the shutter button.
     * Updates the state by [CameraState.takePictureStarted] and
     * lets the *CameraController* take a picture by a call to *CameraController.takePicture()*.
     */
    open fun onTakePicture(shutterButton: View?) {
        // The state is told a capture started before the controller is asked. Success arrives in
        // `onPictureTaken`, failure in `onError`.
        cameraState.takePictureStarted()
        camera.attach(this, this)
    }

    /**
     * Called on the label button to toggle to the next flash mode (OFF -> ON -> AUTO -> OFF).
     */
    open fun onToggleFlashLight(flashButton: View?) {
        (
                when (camera.flashMode) {
                    // Cycles AUTO -> OFF -> ON -> AUTO, and any other mode goes to ON. The state
                    // stores what the camera reports back, or OFF when it reports null.
                    FlashMode.AUTO -> applyFlashMode(FlashMode.OFF)
                    FlashMode.OFF -> applyFlashMode(FlashMode.ON)
                    FlashMode.ON -> applyFlashMode(FlashMode.AUTO)
                    else -> applyFlashMode(FlashMode.ON)
                }
                        ?: FlashMode.OFF
        ).let {
            cameraState.setFlashMode(it)
        }
    }

    /**
     * Builds the export result for the taken image and finishes the activity with it.
     *
     * @param original   uri that is set as the result uri
     * @param compressed uri that is set as the source uri
     */
    open fun saveResult(original: Uri?, compressed: Uri?) {

        // The settings dump is built on the worker thread. Setting the result and finishing happen
        // on the UI thread, after export is reported finished.
        val task = object : ThreadUtils.Task("OnResultSaving") {
            override fun run() {
                val result = EditorResult.Builder(EditorResult.ResultStatus.EXPORT_DONE).apply {
                    product = EditorMode.PESDK
                    settingsList = this@CameraPreviewActivity.stateHandler.createSettingsListDump()
                    resultUri = original
                    sourceUri = compressed
                }
                runOnUiThread {
                    (stateHandler.getStateModel(ProgressState::class.java)).finishExport()

                    setResult(Activity.RESULT_OK, result.intent)
                    this@CameraPreviewActivity.finish()
                }
            }
        }

        task.start()
    }

    /**
     * Applies the specific item to the [FilterSettings].
     *
     *
     * It also saves the intensity to the [FilterSettings] if the intensity of the new filter differs.
     *
     * Also sets the new intensity values of the slider from the item.
     *
     * @param item the FilterItem to apply
     */
    open fun applyFilterItem(item: IdentifiedItem?) {
        (item?.resolveOption(stateHandler.getSettingsModel(AssetConfig::class.java).getAssetMapFor(FilterAsset::class.java)) as FilterAsset?)?.let { config ->
            val oldIntensitySettings = filterSettings.filter
            val targetIntensityValue = config.getDefaultIntensity()
            intensitySlider?.setSnapValue(targetIntensityValue)
            // Same default intensity: only the neutral point moves and the current intensity is
            // kept. Otherwise the intensity is reset to the new default and the slider animates
            // there.
            if (targetIntensityValue == oldIntensitySettings.getDefaultIntensity()) {
                intensitySlider?.neutralStartPoint = config.getNeutralPoint()
            } else {
                intensitySlider?.setSnapValue(targetIntensityValue)
                filterSettings.intensity = targetIntensityValue
                animateSlider(targetIntensityValue, config.getNeutralPoint())
            }

            filterSettings.filter = config
            (filterList?.adapter as OptionAdapter?)?.setSelectedItem(item)

            // The slider is shown only for filters with an intensity config. The hide is
            // rescheduled to 3000 ms either way.
            fadeControls(config.hasIntensityConfig(), false)
            hideHandler.schedule(3000)
        }
    }


    //******** Touch events ********************************************************************************
    /**
     * Called if the gallery button gets clicked.
     */
    open fun openGallery(galleryPictureButton: GalleryButton?) {
        Intent(Intent.ACTION_PICK).apply {
            setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*"))
        }.let {
            try {
                // `galleryOpened` is recorded only when a picker activity was actually launched.
                // Otherwise a toast reports that no gallery app exists.
                startActivityForResult(it, 1)
                cameraState.galleryOpened()
            } catch (ex: ActivityNotFoundException) {
                // No app is found that provide the action.
                Toast.makeText(AppContextProvider.getAppContext(), R.string.noGalleryApp, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Sets the new image as source and either opens the editor or returns it as the result.
     *
     * @param originalImagePath full resolution imageSource of the new capture
     */
    fun loadImage(originalImagePath: Uri?) {

        val stateHandler = stateHandler
        // The source is set before the settings dump is taken, so the editor or the saved result
        // includes the new image.
        stateHandler[LoadSettings::class].source = originalImagePath

        val cameraSettings = stateHandler[CameraSettings::class]

        if (cameraSettings.doOpenEditorAfterCapture) {
            val settingsList = stateHandler.createSettingsListDump()
            val intentBuilder = EditorBuilder(this)
            intentBuilder.setSettingsList(settingsList)
            intentBuilder.startActivityForResult(this, 2)
        } else
            saveResult(originalImagePath, originalImagePath)
    }

}
