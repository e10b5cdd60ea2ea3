/*
 * Names the text panel actions and their string forms. forValue maps a string back by exact,
 * case-sensitive match and throws IOException for anything else, such as "Font".
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class TextAction(val value: String)  {
	ALIGNMENT("alignment"), // Align
	BACKGROUNDCOLOR("backgroundcolor"), // BackgroundColor
	COLOR("color"), // Color
	FONT("font"), // Font
	DURATION("duration"); // Show time

	fun toValue(): String {
		return value
	}
	companion object {
        @JvmStatic
        @Throws(IOException::class)
		fun forValue(value: String): TextAction {
			values().firstOrNull { it.toValue() == value }?.let {
				return it
			}
			throw IOException("Cannot deserialize TextAction")
		}
	}
}
