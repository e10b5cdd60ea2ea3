package wordlist

/**
 * The words of a text design line, in reading order.
 */
class WordList() : ArrayList<String>() {

    constructor(words: Collection<String>) : this() {
        addAll(words)
    }

    /** Adds the space-separated words of [text]; runs of spaces give no empty words. */
    fun addWords(text: String) {
        text.split(' ').filterTo(this) { it.isNotEmpty() }
    }

    /** The number of characters of all words, without the spaces between them. */
    fun charCount(): Int = sumOf { it.length }

    /** The words joined by single spaces. */
    fun joined(): String = joinToString(" ")

    /** A script font runs its letters together, so each word keeps a space on both sides. */
    fun forScriptFont(): WordList = WordList(map { " $it " })
}
