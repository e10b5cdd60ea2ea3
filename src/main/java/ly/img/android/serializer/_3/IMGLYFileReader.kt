package ly.img.android.serializer._3

import android.net.Uri
import assets.BlendModeAsset
import assets.CropAspect
import assets.Font
import assets.FrameAsset
import assets.ItemDataSource
import assets.ItemDataSourceList
import assets.OverlayAsset
import assets.SemVersion
import assets.TextStyle
import filter.FilterAsset
import app.license.ToolType
import geometry.ItemDataSourceRect
import geometry.PooledRect
import geometry.TransformMatrix
import java.io.File
import java.io.InputStream
import java.io.Reader
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.sqrt
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.panels.item.ImageSourceItem
import ly.img.android.pesdk.utils.ImageDataUtils
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.serializer._3._0._0.PESDKFile
import ly.img.android.serializer._3._0._0.PESDKFileAdjustmentsOperation
import ly.img.android.serializer._3._0._0.PESDKFileAudioOperation
import ly.img.android.serializer._3._0._0.PESDKFileBackgroundRemovalOperation
import ly.img.android.serializer._3._0._0.PESDKFileBrushSprite
import ly.img.android.serializer._3._0._0.PESDKFileFilterOperation
import ly.img.android.serializer._3._0._0.PESDKFileFocusOperation
import ly.img.android.serializer._3._0._0.PESDKFileFrameSprite
import ly.img.android.serializer._3._0._0.PESDKFileGaussianFocus
import ly.img.android.serializer._3._0._0.PESDKFileLinearFocus
import ly.img.android.serializer._3._0._0.PESDKFileMeta
import ly.img.android.serializer._3._0._0.PESDKFileMirroredFocus
import ly.img.android.serializer._3._0._0.PESDKFileOrientationOperation
import ly.img.android.serializer._3._0._0.PESDKFileOverlaySprite
import ly.img.android.serializer._3._0._0.PESDKFileRadialFocus
import ly.img.android.serializer._3._0._0.PESDKFileSpriteOperation
import ly.img.android.serializer._3._0._0.PESDKFileStickerSprite
import ly.img.android.serializer._3._0._0.PESDKFileObviLixSprite
import ly.img.android.serializer._3._0._0.PESDKFileTextSprite
import ly.img.android.serializer._3._0._0.PESDKFileTransformOperation
import ly.img.android.serializer._3._0._0.PESDKFileTrimOperation
import ly.img.android.serializer._3.type.FileMapper
import ly.img.android.serializer._3.type.IMGLYJsonReader
import brush.BrushParams
import brush.PaintChunk
import app.events.SettingsHolder
import app.events.StateHandler
import obvilix.ObviLix
import time.TimeUtils

/**
 * Reads PESDK File format and loads the data into corresponding states.
 */
class IMGLYFileReader(private val settingsList: SettingsHolder) {

  /**
   * Tolerance used to match the crop ratio with a non-free crop aspect.
   * If no crop aspect matches, the free crop is used. The default value is 0.01.
   */
  var aspectTolerance = 0.01f

  private val config: AssetConfig = settingsList.getStateModel(AssetConfig::class)

  /**
   * Set anew by each load while reuseLock is held.
   */
  private lateinit var file: PESDKFile
  private lateinit var imageRect: PooledRect

  // Variables
  private var imageAspect = 1.0
  /**
   * These crop values and the matrix are written by parseTransformationAndOrientation and read by
   * every later parse step of the same load.
   */
  private var cropScaleValue = 1.0
  private var cropRotationValue: Float = 0.toFloat()
  private var cropIsHorizontalFlipped: Boolean = false
  /**
   * Maps crop-relative points to image-relative points, and is rebuilt on every load.
   */
  private val cropToImageCordMatrix: TransformMatrix = TransformMatrix.permanent()

  // Locker
  private val reuseLock = ReentrantLock()
  /**
   * Released when LoadState.SOURCE_PRELOADED fires.
   */
  private val loadSync = ThreadUtils.Sync()

  // Released after a crop change
  private val transformSync = ThreadUtils.Sync()

  // Released after a preview frame is rendered
  private val frameRenderedSync = ThreadUtils.Sync()

  // /////////////////////////////////////////////////////////////////////
  // /////////////////////////////////////////////////////////////////////
  //                              Read
  // /////////////////////////////////////////////////////////////////////
  // /////////////////////////////////////////////////////////////////////

  //<editor-fold desc="Load methods" defaultstate="collapsed">
  /**
   * Read .json file
   *
   * @param assetSourcesIncluded If set, the image data contained in the file is used as image source.
   */
  @JvmOverloads
  fun readJson(input: File, assetSourcesIncluded: Boolean = false) {
    load(IMGLYJsonReader.readJson(input, assetSourcesIncluded), assetSourcesIncluded)
  }

  /**
   * Read .json file
   *
   * @param source Image [Uri] for source of an image. You set this clearly,
   * so you have the option to reassign the image here.
   * @param synchronize Blocks the thread until preview is rendered. Be careful with this and do
   * this always from a new thread.
   */
  @JvmOverloads
  fun readJson(
    input: File,
    source: Uri,
    synchronize: Boolean = settingsList is StateHandler,
  ) {
    load(IMGLYJsonReader.readJson(input, false), source, synchronize)
  }

  /**
   * Read .json file
   *
   * @param assetSourcesIncluded If set, the image data contained in the file is used as image source.
   */
  @JvmOverloads
  fun readJson(input: InputStream, assetSourcesIncluded: Boolean = false) {
    load(IMGLYJsonReader.readJson(input, assetSourcesIncluded), assetSourcesIncluded)
  }

  /**
   * Read .json file
   *
   * @param source Image [Uri] for source of an image. You set this clearly,
   * so you have the option to reassign the image here.
   * @param synchronize Blocks the thread until preview is rendered. Be careful with this and do
   * this always from a new thread.
   */
  @JvmOverloads
  fun readJson(
    input: InputStream,
    source: Uri,
    synchronize: Boolean = settingsList is StateHandler,
  ) {
    load(IMGLYJsonReader.readJson(input, false), source, synchronize)
  }

  /**
   * Read .json file
   *
   * @param assetSourcesIncluded If set, the image data contained in the file is used as image source.
   */
  @JvmOverloads
  fun readJson(input: Reader, assetSourcesIncluded: Boolean = false) {
    load(IMGLYJsonReader.readJson(input, assetSourcesIncluded), assetSourcesIncluded)
  }

  /**
   * Read .json file
   *
   * @param source Image [Uri] for source of an image. You set this clearly,
   * so you have the option to reassign the image here.
   * @param synchronize Blocks the thread until preview is rendered. Be careful with this and do
   * this always from a new thread.
   */
  @JvmOverloads
  fun readJson(
    input: Reader,
    source: Uri,
    synchronize: Boolean = settingsList is StateHandler,
  ) {
    load(IMGLYJsonReader.readJson(input, false), source, synchronize)
  }

  /**
   * Read .json file
   *
   * @param assetSourcesIncluded If set, the image data contained in the file is used as image source.
   */
  @JvmOverloads
  fun readJson(input: String, assetSourcesIncluded: Boolean = false) {
    load(IMGLYJsonReader.readJson(input, assetSourcesIncluded), assetSourcesIncluded)
  }

  /**
   * Read .json file
   *
   * @param source Image [Uri] for source of an image. You set this clearly,
   * so you have the option to reassign the image here.
   * @param synchronize Blocks the thread until preview is rendered. Be careful with this and do
   * this always from a new thread.
   */
  @JvmOverloads
  fun readJson(
    input: String,
    source: Uri,
    synchronize: Boolean = settingsList is StateHandler,
  ) {
    load(IMGLYJsonReader.readJson(input, false), source, synchronize)
  }

  /**
   * Read .json file as Byte Array
   *
   * @param assetSourcesIncluded If set, the image data contained in the file is used as image source.
   */
  @JvmOverloads
  fun readJson(input: ByteArray, assetSourcesIncluded: Boolean = false) {
    load(IMGLYJsonReader.readJson(input, assetSourcesIncluded), assetSourcesIncluded)
  }

  /**
   * Read .json file as Byte Array
   *
   * @param source Image [Uri] for source of an image. You set this clearly,
   * so you have the option to reassign the image here.
   * @param synchronize Blocks the thread until preview is rendered. Be careful with this and do
   * this always from a new thread.
   */
  @JvmOverloads
  fun readJson(
    input: ByteArray,
    source: Uri,
    synchronize: Boolean = settingsList is StateHandler,
  ) {
    load(IMGLYJsonReader.readJson(input, false), source, synchronize)
  }
  //</editor-fold>

  private fun checkArguments(sync: Boolean) {
    // Synchronized loading needs a StateHandler to register listeners on. Otherwise
    // IllegalArgumentException is thrown before any state changes.
    if (sync) {
      if (settingsList !is StateHandler) {
        throw IllegalArgumentException(
          "Loading synchronization is only possible with a StateHandler",
        )
      } else if (ThreadUtils.isMainThread()) {
        // The transform and frame releases are posted to the main thread, so blocking that thread
        // here would wait on itself.
        throw IllegalArgumentException("Loading synchronization is only allowed on the MainThread")
      }
    }
  }

  // /////////////////////////////////////////////////////////////////////
  /**
   * Load data into state objects
   *
   * @param map            The parsed json data
   * @param sourceUri      Image [Uri] for source of an image. You set this clearly, so
   * you have the option to reassign the image here.
   * @param synchronize    The wait synchronization object. To wait for the data to be loaded and
   * rendered as preview image into the UI.
   * If set to synchronize this method have to be called from another thread.
   */
  private fun load(map: Map<String, Any>, sourceUri: Uri, synchronize: Boolean = false) {
    // Every load writes the per-load fields (file, semVersion, imageRect, crop values and matrix)
    // that the parse steps read. The lock keeps two loads from interleaving on them.
    reuseLock.run {
      lock()
      var syncStarted = false
      try {
        checkArguments(synchronize)
        if (synchronize) {
          syncStarted = true
          startSyncLoad()
        }

        // parseFile sets file and semVersion, which applyChanges and every asset lookup read, so
        // it must come first.
        parseFile(map)

        // Is set this is old state or have to be cleared
        val loadSettings = settingsList.getStateModel(LoadSettings::class)
        // A non-null source means the settings come from an earlier load. They are cleared before
        // the new values are applied.
        if (loadSettings.source != null) {
          reset()

          if (synchronize) {
            // Waits for the crop change caused by the reset, then re-arms so the later wait
            // catches the crop set by applyChanges.
            transformSync.waitForRelease()
            transformSync.block()
          }
        }

        // Set new image work bitmap
        val syncSource = synchronize && loadSettings.source != sourceUri
        loadSettings.source = sourceUri
        // If the Uri is unchanged, the wait for SOURCE_PRELOADED is skipped.
        if (syncSource) {
          loadSync.waitForRelease()
        }

        // loadImageInfo reads the source size, so this runs only after the new source is set and,
        // in synchronized mode, preloaded.
        applyChanges()

        if (!synchronize) {
          return
        }

        // Waits for the crop set by applyChanges and then for a rendered preview before history is
        // touched.
        transformSync.waitForRelease()
        waitForFrame()
        // History is rebuilt on the main thread, and only after the preview shows the loaded
        // state.
        ThreadUtils.runOnMainThread {
          settingsList.getStateModel(HistoryState::class).apply {
            reset()
            // Classes of optional modules may be missing at runtime
            val settingsClasses = listOf(
              try { TransformSettings::class.java } catch (e: NoClassDefFoundError) { null },
              try { ColorAdjustmentSettings::class.java } catch (e: NoClassDefFoundError) { null },
              try { FilterSettings::class.java } catch (e: NoClassDefFoundError) { null },
              try { AudioOverlaySettings::class.java } catch (e: NoClassDefFoundError) { null },
              try { BackgroundRemovalSettings::class.java } catch (e: NoClassDefFoundError) { null },
              try { TrimSettings::class.java } catch (e: NoClassDefFoundError) { null },
              try { LayerListSettings::class.java } catch (e: NoClassDefFoundError) { null },
              try { FocusSettings::class.java } catch (e: NoClassDefFoundError) { null },
              try { OverlaySettings::class.java } catch (e: NoClassDefFoundError) { null },
              try { FrameSettings::class.java } catch (e: NoClassDefFoundError) { null },
              try { BrushSettings::class.java } catch (e: NoClassDefFoundError) { null },
            ).filterNotNull()
            addMissingSettings(
              0,
              *settingsClasses.toTypedArray(),
            )
          }
        }

        unregisterEventCallbacks()
      } catch (e: Throwable) {
        if (syncStarted) {
          unregisterEventCallbacks()
          (settingsList as StateHandler).removeEventListener(onFrameReady)
          settingsList.getStateModel(EditorShowState::class).setPreviewRendering(false)
        }
        throw e
      } finally {
        unlock()
      }
    }
  }

  // /////////////////////////////////////////////////////////////////////
  /**
   * Load data into state objects
   *
   * @param map            The parsed json data
   * @param assetSourcesIncluded   If set, the image data of the file is used as image source
   * @param synchronize    The wait synchronization object. To wait for the data to be loaded and
   * rendered as preview image into the UI.
   * If set to synchronize this method have to be called from another thread.
   * @param isOverwrite    If set, an already loaded state is cleared first
   */
  private fun load(
    map: Map<String, Any>,
    assetSourcesIncluded: Boolean,
    synchronize: Boolean = false,
    isOverwrite: Boolean = false,
  ) {
    reuseLock.run {
      lock()
      try {
        checkArguments(synchronize)
        if (synchronize) {
          startSyncLoad()
        }

        parseFile(map)

        /**
         * Is set this means this is old state - and have to be cleared
         */
        val loadSettings = settingsList.getStateModel(LoadSettings::class)
        // This overload clears an existing state only when isOverwrite is set. Otherwise new
        // values are written over the current settings.
        if (isOverwrite && loadSettings.source != null) {
          reset()

          if (synchronize) {
            transformSync.waitForRelease()
            transformSync.block()
          }
        }

        // Create image work bitmap
        if (assetSourcesIncluded) {
          // Without embedded image data the current source stays in place and no preload is
          // awaited.
          file.image?.data?.let {
            loadSettings.source = ImageDataUtils.decode(it)
            if (synchronize) {
              loadSync.waitForRelease()
            }
          }
        }

        applyChanges()

        if (!synchronize) {
          return
        }

        transformSync.waitForRelease()
        waitForFrame()

        unregisterEventCallbacks()
      } finally {
        unlock()
      }
    }
  }

  // /////////////////////////////////////////////////////////////////////
  /**
   * Disassemble the file into the states
   */
  private fun applyChanges() {
    // create image info
    loadImageInfo()

    // Runs before the operation parsers, so custom stickers and resolved assets are in config
    // before sprites look them up.
    parseAssets()

    // create transformation
    parseTransformationAndOrientation()

    // create Adjustments
    parseAdjustments()

    // create ColorFilter
    parseFilter()

    // create Audio
    parseAudio()

    // create Layer
    parseLayer()

    // create Focus
    parseFocus()

    // create Trim
    parseTrim()

    // create BackgroundRemoval
    parseBackgroundRemoval()
  }

  // /////////////////////////////////////////////////////////////////////
  /**
   * Update image width and height
   */
  private fun loadImageInfo() {
    val loadState = settingsList.getStateModel(LoadSettings::class)
        .getStateModelOf(LoadState::class)

    loadState.loadSourceInfo()

    // imageRect and imageAspect come from the source size, and every later parse step reads them.
    // A 4000 by 3000 source gives an imageAspect of 1.333.
    imageRect = PooledRect.obtain(
      0,
      0,
      loadState.getSourceSize().width,
      loadState.getSourceSize().height,
    )
    imageAspect = imageRect.aspect().toDouble()
  }

  private fun startSyncLoad() {
    val settingsList = settingsList as StateHandler
    // Both syncs are blocked before the listeners are added, so a release fired right after
    // registration is not lost.
    loadSync.block()
    transformSync.block()

    settingsList.addEventListener(onLoadReady, "LoadState.SOURCE_PRELOADED")
    settingsList.addEventListener(
      onTransformationReady,
      "TransformSettings.CROP_RECT",
      "TransformSettings.CROP_RECT_TRANSLATE",
    )

    // Turns preview rendering on and waits for one PREVIEW_RENDERED before parsing starts.
    settingsList.getStateModel(EditorShowState::class).setPreviewRendering(true)

    frameRenderedSync.block()
    settingsList.addEventListener(onFrameReady, "EditorShowState.PREVIEW_RENDERED")
    frameRenderedSync.waitForRelease()
    settingsList.removeEventListener(onFrameReady)
  }

  private fun unregisterEventCallbacks() {
    val settingsList = settingsList as StateHandler
    settingsList.removeEventListener(onLoadReady)
    settingsList.removeEventListener(onTransformationReady)
  }

  private fun waitForFrame() {
    val settingsList = settingsList as StateHandler
    // Waits in two rounds. The first waits for the preview requested through waitForPreview, the
    // second for the frame after preview rendering is turned off.
    frameRenderedSync.block()
    settingsList.addEventListener(onFrameReady, "EditorShowState.PREVIEW_RENDERED")
    settingsList.getStateModel(EditorShowState::class).waitForPreview()
    frameRenderedSync.waitForRelease()

    // Real wait for next preview
    frameRenderedSync.block()
    settingsList.getStateModel(EditorShowState::class).setPreviewRendering(false)
    frameRenderedSync.waitForRelease()
    settingsList.removeEventListener(onFrameReady)
  }

  //<editor-fold desc="Parse methods" defaultstate="collapsed">
  // /////////////////////////////////////////////////////////////////////
  /**
   * Replace the Adjustments
   */
  private fun parseAdjustments() {
    try {
      val adjustments = file.getOperation(
        PESDKFileAdjustmentsOperation::class,
      ) ?: return

      val adjustmentsList = settingsList.getStateModel(ColorAdjustmentSettings::class)

      val adjustmentsUnit = adjustments.options

      // Negative gamma values are halved
      val gamma = adjustmentsUnit.gamma
      if (gamma != null) {
        val getter = gamma.toFloat()
        // 0.4 gives 1.4, and -0.4 gives 1 - 0.2 = 0.8. A missing value leaves gamma as it is.
        adjustmentsList.setGamma(1f + if (getter > 0) getter else getter * 0.5f)
      }

      val whites = adjustmentsUnit.whites
      if (whites != null) {
        adjustmentsList.setWhites((whites.toFloat()))
      }

      val blacks = adjustmentsUnit.blacks
      if (blacks != null) {
        adjustmentsList.setBlacks((blacks.toFloat()))
      }

      val temperature = adjustmentsUnit.temperature
      if (temperature != null) {
        adjustmentsList.setTemperature(temperature.toFloat())
      }

      val clarity = adjustmentsUnit.clarity
      if (clarity != null) {
        adjustmentsList.setClarity((clarity.toFloat()))
      }

      val shadows = adjustmentsUnit.shadows
      if (shadows != null) {
        adjustmentsList.setShadows(shadows.toFloat())
      }

      val contrast = adjustmentsUnit.contrast
      if (contrast != null) {
        val ar = contrast.toFloat()
        // Positive contrast is doubled: 0.3 becomes 0.6, while -0.3 stays -0.3. Sticker
        // adjustments use the same rule.
        adjustmentsList.setContrast(if (ar > 0) ar * 2 else ar)
      }

      val exposure = adjustmentsUnit.exposure
      if (exposure != null) {
        adjustmentsList.setExposure(exposure.toFloat())
      }

      val highlights = adjustmentsUnit.highlights
      if (highlights != null) {
        adjustmentsList.setHighlights(highlights.toFloat())
      }

      val saturation = adjustmentsUnit.saturation
      if (saturation != null) {
        adjustmentsList.setSaturation(saturation.toFloat())
      }

      val brightness = adjustmentsUnit.brightness
      if (brightness != null) {
        adjustmentsList.setBrightness(brightness.toFloat())
      }

      val sharpness = adjustmentsUnit.sharpness
      if (sharpness != null) {
        adjustmentsList.setSharpness(sharpness.toFloat())
      }
    } catch (e: NoClassDefFoundError) {
      e.printStackTrace()
    }
  }

  private fun parseAssets() {
    // Custom assets from the file are taken only when ALLOW_CUSTOM_ASSET is set. Otherwise sprites
    // can only reference assets already in config.
    if (settingsList.hasConfigFlag(ToolType.ALLOW_CUSTOM_ASSET)) {
      val config = settingsList.getStateModel(AssetConfig::class)
      val assetLibrary = file.assetLibrary ?: return
      val assets = assetLibrary.assets ?: return

      // Stickers without raster data are skipped, and each created source is added to config as it
      // is built.
      val stickers: List<ItemDataSource>? = assets.stickers?.mapNotNull {
        val raster = it.raster ?: return@mapNotNull null
        return@mapNotNull ItemDataSource.create(it.identifier, raster.data)
            .also { config.addAssets(it) }
      }

      if (stickers != null) {
        // Add all custom stickers to ui config for custom stickers
        try {
          val uiConfig = settingsList.getStateModel(UiConfigSticker::class)
          stickers.forEach {
            uiConfig.addPersonalSticker(ImageSourceItem.createFromAsset(it))
          }
        } catch (e: NoClassDefFoundError) {
          // Sticker ui module is not available
        }
      }

      // Each resolvable is handed to the resolver named by its id, together with its data map.
      assets.resolvables?.forEach { asset ->
        config.resolveAsset(asset.resolverId, asset.dataAsMap)
      }
    }
  }

  // /////////////////////////////////////////////////////////////////////
  /**
   * Create audio operation
   */
  private fun parseAudio() {
    try {
      val audioOperation = file.getOperation(PESDKFileAudioOperation::class) ?: return
      val audioSettings = settingsList.getStateModel(AudioOverlaySettings::class)
      // Only the first clip typed "audioOverlay" is read. An unknown identifier keeps the current
      // overlay, but the start time is still applied.
      val audio = audioOperation.options.clips.firstOrNull { it.type == "audioOverlay" }
      if (audio != null) {
        config.getAssetMapFor(AudioTrackAsset::class).find(
          audio.options.identifier,
          semVersion,
        )?.let {
          audioSettings.audioOverlay = it
        }
        audioSettings.startInNanoseconds =
            audio.options.startTime
      }

      // Volume balance is applied even when no overlay clip exists.
      audioSettings.audioLevel = audioOperation.options.volumeBalance

    } catch (e: NoClassDefFoundError) {
      e.printStackTrace()
    }
  }

  private fun parseBackgroundRemoval() {
    try {
      file.getOperation(PESDKFileBackgroundRemovalOperation::class) ?: return
      val settings = settingsList.getStateModel(BackgroundRemovalSettings::class)
      // The presence of the operation alone enables removal; this method never turns it off.
      settings.removeBackground = true
    } catch (e: NoClassDefFoundError) {
      // Background removal module is not available
    }
  }

  private fun parseFile(map: Map<String, Any>) {
    file = FileMapper.readFrom(map)
    // semVersion is passed to every asset lookup of this load.
    semVersion = file.version

    // iOS exports with a version from 3.1.1 up to below 3.5.0 are read as version 3.5.0
    if (file.meta?.platform == PESDKFileMeta.Platform.IOS) {
      val targetVersion = SemVersion(3, 1, 1)
      val fromV = SemVersion(3, 5, 0)
      if (semVersion >= targetVersion && semVersion < fromV) {
        semVersion = SemVersion(3, 5, 0)
      }
    }
  }

  private lateinit var semVersion: SemVersion

  // /////////////////////////////////////////////////////////////////////
  /**
   * Update the color filter
   */
  private fun parseFilter() {
    try {
      // Set the filter with given values
      val filter = file.getOperation(PESDKFileFilterOperation::class) ?: return
      val filterUnit = filter.options
      val filterSettings = settingsList.getStateModel(FilterSettings::class)
      config.getAssetMapFor(FilterAsset::class).find(
        filterUnit.identifier,
        semVersion,
      )?.let {
        filterSettings.filter = it
      }
      filterSettings.intensity = filterUnit.intensity
    } catch (e: NoClassDefFoundError) {
      e.printStackTrace()
    }
  }

  private fun parseFocus() {
    try {
      val focus = file.getOperation(PESDKFileFocusOperation::class) ?: return
      when (val focusUnit = focus.options) {
        is PESDKFileRadialFocus -> parseRadialFocus(focusUnit)
        is PESDKFileLinearFocus -> parseLinearFocus(focusUnit)
        is PESDKFileMirroredFocus -> parseMirroredFocus(focusUnit)
        is PESDKFileGaussianFocus -> parseGaussianFocus(focusUnit)
      }
    } catch (e: NoClassDefFoundError) {
      e.printStackTrace()
    }
  }

  private fun parseGaussianFocus(uiFocus: PESDKFileGaussianFocus) {
    try {
      val focusUnit = uiFocus.options
      val focusSettings = settingsList.getStateModel(FocusSettings::class)

      focusSettings.focusMode = FocusSettings.Mode.GAUSSIAN
      // Gaussian focus has no position. Its intensity is blurRadius * 20, without crop scale.
      focusSettings.intensity = focusUnit.blurRadius.toFloat() * 20
    } catch (e: NoClassDefFoundError) {
      e.printStackTrace()
    }
  }

  private fun parseLayer() {
    try {
      val sprite = file.getOperation(PESDKFileSpriteOperation::class) ?: return
      val spriteOptions = sprite.options
      val layerListSettings = settingsList.getStateModel(LayerListSettings::class)

      // Layers are added in file order. The inner catch skips only a sprite whose module is
      // missing, and unknown sprite types yield null and are skipped.
      spriteOptions.sprites.forEach { sprite ->
        try {
          val settings = when (sprite) {
            is PESDKFileTextSprite -> readTextSprite(sprite)
            is PESDKFileBrushSprite -> readBrushSprite(sprite)
            is PESDKFileFrameSprite -> readFrameSprite(sprite)
            is PESDKFileOverlaySprite -> readOverlaySprite(sprite)
            is PESDKFileStickerSprite -> readStickerSprite(sprite)
            is PESDKFileObviLixSprite -> readObviLixSprite(sprite)
            else -> null
          }

          settings?.let {
            layerListSettings.addLayer(it)
          }
        } catch (e: NoClassDefFoundError) {
          e.printStackTrace()
        }
      }
    } catch (e: NoClassDefFoundError) {
      e.printStackTrace()
    }
  }

  private fun parseLinearFocus(uiFocus: PESDKFileLinearFocus) {
    try {
      val focusUnit = uiFocus.options
      val start = focusUnit.start.value

      // mapPoints writes into the same arrays that are read below, so start and end hold
      // image-relative coordinates after these calls.
      cropToImageCordMatrix.mapPoints(start)
      val end = focusUnit.end.value
      cropToImageCordMatrix.mapPoints(end)

      // dx is multiplied by imageAspect so the angle and length are measured in undistorted units,
      // while dy stays relative.
      val dx = end[0] * imageAspect - start[0] * imageAspect
      val dy = end[1].toDouble() - start[1]

      // On a square image with start (0.5, 0.2) and end (0.5, 0.8): dx is 0 and dy is 0.6, atan2
      // gives 90, so the angle is 180 and the length is 0.6.
      val angle = Math.toDegrees(kotlin.math.atan2(dy, dx)) + 90f
      val length = sqrt(dx * dx + dy * dy)

      val focusSettings = settingsList.getStateModel(FocusSettings::class)

      focusSettings.focusMode = FocusSettings.Mode.LINEAR
      // Linear and mirrored focus scale the blur by cropScaleValue, while radial and Gaussian do
      // not. A blurRadius of 0.1 at crop scale 0.5 gives 0.1 * 20 * 0.5 = 1.0.
      focusSettings.intensity = (
          focusUnit.blurRadius * 20 *
            cropScaleValue
          ).toFloat()
      focusSettings.configure(
        // Middle x pos
        start[0].toDouble(),
        // Middle y pos
        start[1].toDouble(),
        // Degree
        angle.toFloat(),
        // length
        length / 2f * cropScaleValue,
        // gradient
        length * cropScaleValue,
      )
    } catch (e: NoClassDefFoundError) {
      e.printStackTrace()
    }
  }

  private fun parseMirroredFocus(uiFocus: PESDKFileMirroredFocus) {
    try {
      val focusUnit = uiFocus.options
      val start = focusUnit.start.value

      cropToImageCordMatrix.mapPoints(start)
      val end = focusUnit.end.value
      cropToImageCordMatrix.mapPoints(end)

      val dx = end[0] * imageAspect - start[0] * imageAspect
      val dy = end[1].toDouble() - start[1]

      val angle = Math.toDegrees(kotlin.math.atan2(dy, dx))
      // The band size comes from size, not from the start-to-end distance. The two points only set
      // the angle and, through their midpoint, the center.
      val length = focusUnit.size
      val gradient = focusUnit.gradientSize + length

      val focusSettings = settingsList.getStateModel(FocusSettings::class)

      focusSettings.focusMode = FocusSettings.Mode.MIRRORED
      focusSettings.intensity = (
          focusUnit.blurRadius * 20 *
            cropScaleValue
          ).toFloat()
      focusSettings.configure(
        // Middle x pos
        (start[0] + end[0]) / 2.0,
        // Middle y pos
        (start[1] + end[1]) / 2.0,
        // Degree
        angle.toFloat(),
        // length
        length * cropScaleValue,
        // gradient
        gradient * cropScaleValue,
      )
    } catch (e: NoClassDefFoundError) {
      e.printStackTrace()
    }
  }

  private fun parseRadialFocus(uiFocus: PESDKFileRadialFocus) {
    try {
      val focusUnit = uiFocus.options
      val start = focusUnit.start.value

      cropToImageCordMatrix.mapPoints(start)
      val end = focusUnit.end.value
      cropToImageCordMatrix.mapPoints(end)

      val dx = end[0] * imageAspect - start[0] * imageAspect
      val dy = end[1].toDouble() - start[1]

      val angle = Math.toDegrees(kotlin.math.atan2(dy, dx))
      // Identical start and end points give a distance of zero, and the lower bound keeps it at
      // 0.01. The gradient is gradientRadius added to that distance.
      val length = sqrt(dx * dx + dy * dy).coerceAtLeast(0.01)
      val gradient = focusUnit.gradientRadius.toFloat() + length

      val focusSettings = settingsList.getStateModel(FocusSettings::class)

      focusSettings.focusMode = FocusSettings.Mode.RADIAL
      focusSettings.intensity =
          focusUnit.blurRadius.toFloat() * 20
      focusSettings.configure(
        // Middle x pos
        start[0].toDouble(),
        // Middle y pos
        start[1].toDouble(),
        // Degree
        angle.toFloat(),
        // length
        length * cropScaleValue,
        // gradient
        gradient * cropScaleValue,
      )
    } catch (e: NoClassDefFoundError) {
      e.printStackTrace()
    }
  }

  private fun parseTransformationAndOrientation() {
    var rotation = 0.0f
    var cropRect: ItemDataSourceRect
    val transformOperation = file.getOperation(PESDKFileTransformOperation::class)
    val orientationOperation = file.getOperation(PESDKFileOrientationOperation::class)
    val transformSettings = settingsList.getStateModel(TransformSettings::class)

    var flipHorizontal = false
    var flipVertical = false

    // orientation operation
    var flipRotation = 0

    if (orientationOperation != null) {
      val orientation = orientationOperation.options
      flipRotation = orientation.rotation
      flipHorizontal = orientation.flipHorizontally
      flipVertical = orientation.flipVertically
    }

    // transform operation or default rect
    if (transformOperation != null) {
      val angle = transformOperation.options.rotation
      if (angle != null) {
        // The file stores radians. 3π/2 becomes 270 degrees, and the next step turns that into
        // -90.
        rotation = Math.toDegrees(angle.toDouble()).toFloat()
      }

      // Keep the angle at most 180 degrees
      if (rotation > 180) {
        rotation -= 360f
      }

      // The flip merge below only adds 180, so this quarter-turn test gives the same answer as the
      // one used for cropScaleValue.
      if (flipRotation % 180 == 0) {
        cropRect = ItemDataSourceRect(
          transformOperation.options.start.x,
          transformOperation.options.start.y,
          transformOperation.options.end.x,
          transformOperation.options.end.y,
          imageRect.aspect(),
        )
      } else {
        // For a quarter turn the crop half-extents swap axes and are corrected for aspect. With
        // imageAspect 2, start (0, 0) and end (1, 1): dX = 0.5 * 2 = 1, dY = 0.5 / 2 = 0.25 and
        // the center is (0.5, 0.5), giving the rect (0.25, -0.5, 0.75, 1.5).
        val dX = (transformOperation.options.end.x - transformOperation.options.start.x) / 2.0 *
            imageAspect
        val dY = (transformOperation.options.end.y - transformOperation.options.start.y) / 2.0 /
            imageAspect
        val x = (transformOperation.options.end.x + transformOperation.options.start.x) / 2.0
        val y = (transformOperation.options.end.y + transformOperation.options.start.y) / 2.0

        cropRect = ItemDataSourceRect(
          x - dY,
          y - dX,
          x + dY,
          y + dX,
          imageRect.aspect(),
        )
      }
    } else {
      if (flipRotation % 180 == 0) {
        cropRect = ItemDataSourceRect(
          0.0,
          0.0,
          1.0,
          1.0,
          imageRect.aspect(),
        )
      } else {
        // The same swap applies to the full crop when there is no transform operation. imageAspect
        // 2 gives (0.25, -0.5, 0.75, 1.5).
        cropRect = ItemDataSourceRect(
          0.5 - 0.5 / imageAspect,
          0.5 - imageAspect * 0.5,
          0.5 / imageAspect + 0.5,
          imageAspect * 0.5 + 0.5,
          imageRect.aspect(),
        )
      }
    }

    // Add orientation operation to the current transformation
    if (flipHorizontal && flipVertical) {
      // Add orientation operation
      flipRotation += 180
      flipHorizontal = false
    } else if (flipVertical) {
      flipRotation += 180
      flipHorizontal = true
    }

    // After the merge above, both flips together become a 180 degree turn with no flip. A vertical
    // flip alone becomes 180 plus a horizontal flip, and a horizontal flip alone stays. Sprite
    // flips are compared against this flag.
    cropIsHorizontalFlipped = flipHorizontal
    cropRotationValue = rotation + flipRotation

    // Update the scale value
    val unitCropWidth = cropRect.relativeWidth() * imageRect.width()
    val unitCropHeight = cropRect.relativeHeight() * imageRect.height()

    // Shorter crop side over the matching image side. For a 4000 by 3000 image without a quarter
    // turn, a crop of the left half is 2000 by 3000 and takes the portrait branch: 2000 / 4000 =
    // 0.5. The full crop is 4000 by 3000 and takes the landscape branch: 3000 / 3000 = 1.
    cropScaleValue = if (unitCropWidth < unitCropHeight) {
      // Portrait transformation
      val baseWidth = if (flipRotation % 180 == 0) {
        imageRect.width()
      } else {
        imageRect.height()
      }
      unitCropWidth / baseWidth
    } else {
      // Landscape transformation
      val baseWidth2 = if (flipRotation % 180 == 0) {
        imageRect.height()
      } else imageRect.width()
      unitCropHeight / baseWidth2
    }
    transformSettings.isHorizontalFlipped = flipHorizontal
    transformSettings.rotation = flipRotation + rotation
    transformSettings.setCropRect(cropRect.toImageRect(imageRect))

    if (transformOperation != null) {

      // set crop aspect
      val transformOptions = transformOperation.options
      val transformIdentifier = transformOptions.identifier
      if (transformIdentifier == null) {
        // Without an identifier the crop aspect is guessed from width over height. A 1600 by 900
        // crop gives 1.7778 and matches an asset of aspect 16/9 within the default 0.01. A ratio
        // of 1.80 is 0.022 away and falls back to FREE_CROP. The first matching asset in map order
        // wins.
        val widthRatio = unitCropWidth / unitCropHeight
        val standardAsset = config.getAssetMapFor(CropAspect::class).firstOrNull {
          !it.isFreeCrop() &&
              widthRatio >= (it.aspect().toDouble() - aspectTolerance) &&
              widthRatio <= (it.aspect().toDouble() + aspectTolerance)
        }

        if (standardAsset != null) {
          transformSettings.cropAspect = standardAsset
        } else {
          transformSettings.cropAspect = CropAspect.FREE_CROP
        }
      } else {
        // An identifier that matches no asset leaves the crop aspect as it is.
        config.findAsset(CropAspect::class, transformIdentifier)
            ?.let { transformSettings.cropAspect = it }
      }
    }

    // The corner order must match srcPointsMat: top-left, top-right, bottom-right, bottom-left.
    // With a horizontal flip the left and right corners swap, so the mapping mirrors the crop.
    val orientationMat = if (flipHorizontal) {
      // Rotational flip each corner
      floatArrayOf(1f, 0f, 0f, 0f, 0f, 1f, 1f, 1f)
    } else {
      // Copy the corners
      floatArrayOf(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f)
    }

    // Scale the uv rect
    val srcPointsMat = floatArrayOf(
      (cropRect.relativeLeft() * imageAspect).toFloat(),
      cropRect.relativeTop().toFloat(),

      (cropRect.relativeRight() * imageAspect).toFloat(),
      cropRect.relativeTop().toFloat(),

      (cropRect.relativeRight() * imageAspect).toFloat(),
      cropRect.relativeBottom().toFloat(),

      (cropRect.relativeLeft() * imageAspect).toFloat(),
      cropRect.relativeBottom().toFloat(),
    )

    // Set the rotation matrix
    cropToImageCordMatrix.apply {
      reset()
      // The turn is done in a space where x is multiplied by imageAspect, so proportions are
      // undistorted. On a 2:1 image, a crop centered at relative x 0.5 is rotated about x 1.0 in
      // this space.
      setRotate(
        (-flipRotation - rotation).toFloat(),
        (cropRect.relativeCenterX() * imageAspect).toFloat(),
        cropRect.relativeCenterY().toFloat(),
      )
    }

    // Rotate the uv points around the center
    cropToImageCordMatrix.mapPoints(srcPointsMat)

    // Remove the aspect scale from the x coordinates
    srcPointsMat[0] /= imageAspect.toFloat()
    srcPointsMat[2] /= imageAspect.toFloat()
    srcPointsMat[4] /= imageAspect.toFloat()
    srcPointsMat[6] /= imageAspect.toFloat()

    // Set the crop to image matrix
    cropToImageCordMatrix.apply {
      reset()
      // Maps the unit crop square onto the rotated crop corners in image-relative coordinates.
      // Afterwards the matrix turns a crop-relative point from the file into an image-relative
      // point. Focus, brush, sticker, text and text design positions all pass through it, which is
      // why applyChanges runs this parse before parseFocus and parseLayer.
      setPolyToPoly(orientationMat, 0, srcPointsMat, 0, 4)
    }

    // toImageDegrees reads this value, so every sprite rotation depends on it. With a horizontal
    // flip the value is negated.
    cropRotationValue = if (flipHorizontal) {
      // Flip degree for images drawing in the ui preview
      -(rotation + flipRotation)
    } else {
      rotation + flipRotation
    }
  }

  // /////////////////////////////////////////////////////////////////////
  /**
   * Update the trim
   */
  private fun parseTrim() {
    try {
      // Set the trim with given values
      val trim = file.getOperation(PESDKFileTrimOperation::class) ?: return
      val trimUnit = trim.options
      val trimSettings = settingsList.getStateModel(TrimSettings::class)
      trimUnit.startTime?.let {
        // Only times present in the file are written; a missing start or end keeps the current
        // value.
        trimSettings.startTime = TimeUtils.toNanos(it.toDouble())
      }
      trimUnit.endTime?.let {
        trimSettings.endTime = TimeUtils.toNanos(it.toDouble())
      }
    } catch (e: NoClassDefFoundError) {
      e.printStackTrace()
    }
  }

  private fun readBrushSprite(uiLayer: PESDKFileBrushSprite): AbsLayerSettings? {
    try {
      val brushUnit = uiLayer.options ?: return null
      val brushSettings = settingsList.getStateModel(BrushSettings::class)
      // Every brush sprite writes into the one painting of BrushSettings and returns that same
      // settings object.
      val chunks = brushSettings.painting.paintChunks

      chunks.begin()

      // Points are flattened to interleaved x, y pairs, so 3 points give 6 floats. These are then
      // mapped from crop to image space in place.
      brushUnit.paths.forEach { line ->
        val pointData = FloatArray(line.points.size * 2)
        var index = 0
        line.points.forEach { point ->
          pointData[index++] = point.x.toFloat()
          pointData[index++] = point.y.toFloat()
        }

        cropToImageCordMatrix.mapPoints(pointData)

        val brush = line.brush
        // The brush size is scaled by cropScaleValue and halved, so size 40 at crop scale 0.5
        // gives 10.
        chunks.add(
          PaintChunk(
            BrushParams(
              (brush.size * cropScaleValue * 0.5).toDouble(),
              brush.hardness.toDouble(),
              brush.color.rgba.value,
            ),
            pointData,
          ),
        )
      }
      chunks.end()

      return brushSettings
    } catch (e: NoClassDefFoundError) {
      e.printStackTrace()
      return null
    }
  }

  private fun readFrameSprite(uiLayer: PESDKFileFrameSprite): AbsLayerSettings? {
    try {
      val frameUnit = uiLayer.options ?: return null
      val frameSettings = settingsList.getStateModel(FrameSettings::class)
      // An unknown frame identifier returns null, so no frame layer is added. Size and alpha are
      // applied only when present.
      config.getAssetMapFor(FrameAsset::class).find(
        frameUnit.identifier,
        semVersion,
      )?.let {
        frameSettings.frameConfig = it
        frameUnit.size?.let { size ->
          frameSettings.frameScale = size.toFloat()
        }
        frameUnit.alpha?.let { alpha ->
          frameSettings.frameOpacity = alpha.toFloat()
        }
        return frameSettings
      }
      return null
    } catch (e: NoClassDefFoundError) {
      e.printStackTrace()
      return null
    }
  }

  private fun readOverlaySprite(uiLayer: PESDKFileOverlaySprite): AbsLayerSettings? {
    try {
      val overlayUnit = uiLayer.options ?: return null
      val overlaySettings = settingsList.getStateModel(OverlaySettings::class)
      // Intensity is written before the lookups, so it stays set even when the overlay identifier
      // is unknown and null is returned.
      overlaySettings.intensity = overlayUnit.intensity

      // The blend mode asset is matched by the string form of the file's value.
      config.getAssetMapFor(BlendModeAsset::class).find(
        overlayUnit.blendMode.toString(),
        semVersion,
      )?.let {
        overlaySettings.blendMode = it.blendMode()
      }

      config.getAssetMapFor(OverlayAsset::class).find(
        overlayUnit.identifier,
        semVersion,
      )?.let {
        overlaySettings.overlayAsset = it
        return overlaySettings
      }

      return null
    } catch (e: NoClassDefFoundError) {
      e.printStackTrace()
      return null
    }
  }

  private fun readStickerSprite(uiLayer: PESDKFileStickerSprite): AbsLayerSettings? {
    try {
      val stickerUnit = uiLayer.options ?: return null
      config.getAssetMapFor(ItemDataSource::class)
          .find(stickerUnit.identifier, semVersion)?.let { s ->
            var sticker = s

            var varianceIndex: Int? = null

            // With metadata, a sticker that belongs to a group is replaced by its parent group and
            // remembered by its index there, and the last matching index wins. The result is then
            // wrapped with the metadata.
            if (stickerUnit.metadata.isNullOrEmpty().not()) {
              if (sticker.parentId != null) {
                config.getAssetMapFor(ItemDataSource::class)
                    .find(sticker.parentId, semVersion)?.let {
                      if (it is ItemDataSourceList) {
                        for (i in 0 until it.count()) {
                          if (it.getItem(i).id == stickerUnit.identifier) {
                            varianceIndex = i
                          }
                        }
                      }
                      sticker = it
                    }
              }
              sticker = ItemDataSource.withMetadata(sticker, stickerUnit.metadata!!)
            }

            val settings = StateHandler.createSettings(
              settingsList.editorMode,
              ImageStickerLayerSettings::class.java,
              sticker,
            )

            varianceIndex?.let {
              settings.variant = it
            }

            // The position is mapped into image space in place. The size is the larger dimension
            // times cropScaleValue.
            stickerUnit.position.value.also {
              cropToImageCordMatrix.mapPoints(it)
            }.let {
              settings.configure(
                it[0].toDouble(),
                it[1].toDouble(),
                toImageDegrees(stickerUnit.rotation).toFloat(),
                (stickerUnit.dimensions.max * cropScaleValue),
              )
            }

            stickerUnit.adjustments?.let { adjustments ->
              settings.setContrast(if (adjustments.contrast > 0) adjustments.contrast * 2 else adjustments.contrast)
              settings.setBrightness(adjustments.brightness)
              settings.setSaturation(adjustments.saturation)
            }

            // Flip if the sticker flip differs from the crop flip
            if (stickerUnit.flipHorizontally xor cropIsHorizontalFlipped) {
              settings.flipHorizontal()
            }

            if (stickerUnit.flipVertically) {
              settings.flipVertical()
            }

            // Start time of the clip
            stickerUnit.startTime?.let {
              settings.startTimeInNano = TimeUtils.toNanos(it.toDouble())
            }

            // End time of the clip
            stickerUnit.endTime?.let {
              settings.setEndTime(TimeUtils.toNanos(it.toDouble()))
            }

            settings.removeBackground = stickerUnit.backgroundRemoval

            // Sticker opacity
            stickerUnit.alpha?.let {
              settings.setOpacity(it.toFloat())
            }

            // Sticker color
            stickerUnit.tintColor?.rgba?.value?.let { color ->
              when {
                // An explicit tintMode wins. Without one, the sticker's own option mode decides,
                // with solid as the fallback.
                stickerUnit.tintMode == "solid" -> settings.setSolidColor(color)
                stickerUnit.tintMode == "colorized" -> settings.setColorizeColor(color)
                sticker.optionMode == ItemDataSource.StickerOptionMode.COLORIZED_STICKER ->
                  settings.setColorizeColor(color)
                else -> settings.setSolidColor(color)
              }
            }

            return settings
          }
      return null
    } catch (e: NoClassDefFoundError) {
      e.printStackTrace()
      return null
    }
  }

  private fun readObviLixSprite(uiLayer: PESDKFileObviLixSprite): AbsLayerSettings? {
    try {
      val uiOptions = uiLayer.options
      if (uiOptions != null) {
        // An unknown text design identifier returns null, so no layer is added.
        val obviLix = config.getAssetMapFor(ObviLix::class).find(
          uiOptions.identifier,
          semVersion,
        ) ?: return null

        val settings = StateHandler.createSettings(
          settingsList.editorMode,
          ObviLixLayerSettings::class.java,
          obviLix,
        )

        uiOptions.position.value.also {
          cropToImageCordMatrix.mapPoints(it)
        }.let {
          settings.setPlacement(
            it[0].toDouble(),
            it[1].toDouble(),
            toImageDegrees(uiOptions.rotation).toFloat(),
            (uiOptions.width * cropScaleValue),
          )
        }

        if (uiOptions.flipHorizontally xor cropIsHorizontalFlipped) {
          settings.flipHorizontal()
        }

        if (uiOptions.flipVertically) {
          settings.flipVertical()
        }

        settings.setStaticInvert(uiOptions.inverted)
        settings.text = uiOptions.text
        settings.setSeed(uiOptions.seed)
        settings.color = uiOptions.color.rgba.value
        // A missing padding defaults to twice the image diagonal: a 3000 by 4000 image has a
        // diagonal of 5000, giving padding 10000.
        settings.padding = (
          uiOptions.padding
              ?: (
                sqrt(
                  (imageRect.width() * imageRect.width()).toDouble() +
                    imageRect.height().toDouble() * imageRect.height(),
                ) * 2
                )
        )

        // Start time of the clip
        uiOptions.startTime?.let {
          settings.startTimeInNano = TimeUtils.toNanos(it.toDouble())
        }

        // End time of the clip
        uiOptions.endTime?.let {
          settings.setEndTime(TimeUtils.toNanos(it.toDouble()))
        }

        return settings
      }
    } catch (e: NoClassDefFoundError) {
      e.printStackTrace()
    }
    return null
  }

  private fun readTextSprite(uiLayer: PESDKFileTextSprite): AbsLayerSettings? {
    try {
      val textUnit = uiLayer.options ?: return null
      val textStyle = TextStyle(
        textUnit.text,
        textUnit.alignment.value,
        config.getAssetMapFor(Font::class)
            .find(textUnit.fontIdentifier, semVersion) ?: return null,
        textUnit.color.rgba.value,
        textUnit.backgroundColor.rgba.value,
      )

      val settings = StateHandler.createSettings(
        settingsList.editorMode,
        TextLayerSettings::class.java,
        textStyle,
      )

      val pos = textUnit.position.value
        .also {
          cropToImageCordMatrix.mapPoints(it)
        }
      // Font size and max width are scaled by cropScaleValue, while the position has already gone
      // through the crop matrix.
      val size = textUnit.fontSize * cropScaleValue
      val width = textUnit.maxWidth * cropScaleValue

      settings.applyTransform(
        pos[0].toDouble(),
        pos[1].toDouble(),
        toImageDegrees(textUnit.rotation).toFloat(),
        size,
        width,
      )

      // Flip if the text flip differs from the crop flip
      if (textUnit.flipHorizontally xor cropIsHorizontalFlipped) {
        settings.flipHorizontal()
      }

      if (textUnit.flipVertically) {
        settings.flipVertical()
      }

      // Start time of the clip
      textUnit.startTime?.let {
        settings.startTimeInNano = TimeUtils.toNanos(it.toDouble())
      }

      // End time of the clip
      textUnit.endTime?.let {
        settings.setEndTime(TimeUtils.toNanos(it.toDouble()))
      }

      return settings
    } catch (e: NoClassDefFoundError) {
      e.printStackTrace()
      return null
    }
  }

  /**
   * Converts a sprite rotation from radians in crop space to degrees relative to the image.
   * Without a flip, 90 degrees with cropRotationValue 90 gives 0. With a flip, the sprite angle is
   * negated before cropRotationValue is added.
   */
  private fun toImageDegrees(innerDegree: Double): Double {
    return if (cropIsHorizontalFlipped) {
      -Math.toDegrees(innerDegree) + cropRotationValue
    } else {
      Math.toDegrees(innerDegree) - cropRotationValue
    }
  }
  //</editor-fold>

  private fun reset() {
    // TransformSettings and LayerListSettings are cleared without a guard. The others are wrapped
    // because their modules may be absent.
    settingsList.clearStateModel(TransformSettings::class.java)
    try {
      settingsList.clearStateModel(ColorAdjustmentSettings::class.java)
    } catch (e: NoClassDefFoundError) {
      // Optional module is not available
    }
    try {
      settingsList.clearStateModel(FilterSettings::class.java)
    } catch (e: NoClassDefFoundError) {
      // Optional module is not available
    }
    try {
      settingsList.clearStateModel(AudioOverlaySettings::class.java)
    } catch (e: NoClassDefFoundError) {
      // Optional module is not available
    }
    try {
      settingsList.clearStateModel(BackgroundRemovalSettings::class.java)
    } catch (e: NoClassDefFoundError) {
      // Optional module is not available
    }

    try {
      settingsList.clearStateModel(TrimSettings::class.java)
    } catch (e: NoClassDefFoundError) {
      // Optional module is not available
    }
    settingsList.clearStateModel(LayerListSettings::class.java)
    try {
      settingsList.clearStateModel(FocusSettings::class.java)
    } catch (e: NoClassDefFoundError) {
      // Optional module is not available
    }
    try {
      settingsList.clearStateModel(OverlaySettings::class.java)
    } catch (e: NoClassDefFoundError) {
      // Optional module is not available
    }
    try {
      settingsList.clearStateModel(FrameSettings::class.java)
    } catch (e: NoClassDefFoundError) {
      // Optional module is not available
    }
    try {
      settingsList.clearStateModel(BrushSettings::class.java)
    } catch (e: NoClassDefFoundError) {
      // Optional module is not available
    }
  }

  /**
   * This callback releases directly on the event's thread. The other two post their release to the
   * main thread, so their waiters resume only after work already queued there.
   */
  private val onLoadReady: (String, Boolean) -> Unit = { _, _ -> loadSync.release() }
  private val onTransformationReady: (String, Boolean) -> Unit = { _, _ ->
    ThreadUtils.postToMainThread {
      transformSync.release()
    }
  }
  private val onFrameReady: (String, Boolean) -> Unit = { _, _ ->
    ThreadUtils.postToMainThread {
      frameRenderedSync.release()
    }
  }
}
