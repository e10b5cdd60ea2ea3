package wordlist

/**
 * The words of a text design line, in reading order.
 */
class WordList() : ArrayList<String>() {

    constructor(words: Collection<String>) : this() {
        addAll(words)
    }

    /** A list of [size] entries, each made by [init] from its index. */
    constructor(size: Int, init: (Int) -> String) : this() {
        for (i in 0 until size) add(init(i))
    }

    /** Adds the space-separated words of [text]; runs of spaces give no empty words. */
    fun addWords(text: String) {
        text.split(' ').filterTo(this) { it.isNotEmpty() }
    }

    /** The number of characters of all words, without the spaces between them. */
    fun charCount(): Int = sumOf { it.length }

    /** The kind of line by its word count: 0 for one word, 1 for two and so on; -1 for none. */
    fun type(): Int = size - 1

    /** The words joined by single spaces. */
    fun joined(): String = joinToString(" ")

    /** A script font runs its letters together, so each word keeps a space on both sides. */
    fun forScriptFont(): WordList = WordList(map { " $it " })
}
