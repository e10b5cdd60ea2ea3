package app.license

/**
 * The render operations by class name, in the order they run. ClassUtils.recursiveClassArrayLoad
 * loads the ones that are present in this build: [source] is the export chain (ends in the save
 * operation), [operationStack] the preview chain of the stage (ends in the screen operation).
 */
object ClassLoaderSource {
    private const val ROX = "ly.img.android.pesdk.backend.operator.rox."

    private val editing = arrayOf(
        ROX + "RoxLoadOperation",
        ROX + "RoxVideoCompositionOperation",
        ROX + "RoxFilterOperation",
        ROX + "RoxAdjustOperation",
        ROX + "RoxSharpnessOperation",
        ROX + "RoxClarityOperation",
        ROX + "RoxFocusOperation",
        ROX + "RoxLayerCombineOperation",
        ROX + "RoxCropMaskOperation",
        ROX + "RoxWatermarkOperation"
    )

    @JvmStatic
    val source: Array<String> = editing + (ROX + "RoxSaveOperation")

    @JvmStatic
    val operationStack: Array<String> = editing + (ROX + "RoxScreenOperation")
}
