/*
 * Wraps an Intent as a typed view of an editor result, where each property reads or writes one
 * intent extra through IntentExtras under an ExtraKey name. Construction rejects intents that lack
 * the IS_IMGLY_RESULT flag, so Builder sets that flag first, then wraps its intent and stores the
 * status. The settings list is read once and cached, while the URIs, product and status are read
 * from the intent on each access.
 */
package editor.model

import android.content.Intent
import android.net.Uri
import app.license.EditorMode
import app.events.SettingsList
import utils.IntentExtras

class EditorResult(intent: Intent) {

    var intent: Intent = intent
        private set

    class InvalidResultException : RuntimeException("This intent is not an EditorSDKResult.")

    enum class ExtraKey(key: String? = null) {
        RESULT_STATUS,
        SETTINGS_LIST,
        SOURCE_URI,
        RESULT_URI,
        PRODUCT;

        /**
         * The extra name is the constructor argument if one is given, otherwise the constant's
         * name; no constant here passes one, so names such as RESULT_URI are used as they stand.
         */
        var key: String = key ?: name
    }


    private val productKey = ExtraKey.PRODUCT
    private val sourceUriKey = ExtraKey.SOURCE_URI
    private val resultUriKey = ExtraKey.RESULT_URI
    private val resultStatusKey = ExtraKey.RESULT_STATUS

    val settingsListKey = ExtraKey.SETTINGS_LIST

    var settingsList: SettingsList
        get() = settingsListLazy.value
        private set(value) {
            IntentExtras[intent, settingsListKey.key, SettingsList::class] = value
        }

    val settingsListLazy = lazy { this@EditorResult.readSettingsList() }

    /**
     * Evaluated only on first access, so it reflects the URIs present at that moment; two null
     * URIs count as unchanged.
     */
    val hasResultChanged by lazy { resultUri != sourceUri }

    init {
        if (!intent.getBooleanExtra("IS_IMGLY_RESULT", false)) {
            throw InvalidResultException()
        }
    }

    private fun readSettingsList(): SettingsList =
        IntentExtras[intent, settingsListKey.key, SettingsList::class] as SettingsList

    var resultUri: Uri?
        get() = IntentExtras[intent, resultUriKey.key, Uri::class]
        set(value) {
            IntentExtras[intent, resultUriKey.key, Uri::class] = value
        }

    var product: EditorMode
        get() = IntentExtras[intent, productKey.key, EditorMode::class] as EditorMode
        set(value) {
            IntentExtras[intent, productKey.key, EditorMode::class] = value
        }

    var sourceUri: Uri?
        get() = IntentExtras[intent, sourceUriKey.key, Uri::class]
        set(value) {
            IntentExtras[intent, sourceUriKey.key, Uri::class] = value
        }

    var status: ResultStatus
        get() = IntentExtras[intent, resultStatusKey.key, ResultStatus::class] as ResultStatus
        set(value) {
            IntentExtras[intent, resultStatusKey.key, ResultStatus::class] = value
        }


    /**
     * Plain string names for callers that need the extra keys directly; they equal ExtraKey.key
     * because no constant overrides its name.
     */
    object ExtraKeys {
        val settingsListKey = ExtraKey.SETTINGS_LIST.name
        val sourceUriKey = ExtraKey.SOURCE_URI.name
        val resultUriKey = ExtraKey.RESULT_URI.name
    }

    /**
     * The status that is stored in the result intent.
     */
    enum class ResultStatus {
        CANCELED,

        CANCELED_BY_SYSTEM,

        DONE_WITHOUT_EXPORT,

        EXPORT_STARTED,

        EXPORT_DONE
    }

    class Builder(val status: ResultStatus, intent: Intent = Intent()) {
        var intent: Intent = intent
            private set
        val result: EditorResult

        init {
            // The flag must be in place before EditorResult is constructed, because its init would
            // otherwise throw.
            intent.putExtra("IS_IMGLY_RESULT", true)

            this.result = EditorResult(intent)
            // Writes the status into the shared intent at once, so every built result carries one.
            result.status = status
        }

        var product: EditorMode
            get() = result.product
            set(value) {
                result.product = value
            }

        /**
         * The getter asserts non-null, so reading before a URI was set throws; assigning null is
         * ignored and keeps the earlier value.
         */
        var resultUri: Uri?
            get() = result.resultUri!!
            set(value) {
                if (value != null) {
                    result.resultUri = value
                }
            }

        var settingsList: SettingsList
            get() = result.settingsList
            set(value) {
                result.settingsList = value
            }

        /**
         * Works like resultUri: null assignments are skipped and reading an unset value throws.
         */
        var sourceUri: Uri?
            get() = result.sourceUri!!
            set(value) {
                if (value != null) {
                    result.sourceUri = value
                }
            }

    }

    companion object

}
