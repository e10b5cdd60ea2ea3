package picker

import assets.Font
import java.util.Random

/** A random source that a text design reseeds, so one seed gives the same layout again. */
interface TextListener {
    fun setSeed(seed: Long)
}

/** Registers this source in [listeners] and returns it. */
fun <T : TextListener> T.addTo(listeners: MutableSet<TextListener>): T {
    listeners.add(this)
    return this
}

/** A seeded random number source. */
open class LongRandom : TextListener {
    private val random = Random(0)

    override fun setSeed(seed: Long) {
        random.setSeed(seed)
    }

    /** A number in 0 until [bound]. */
    fun nextInt(bound: Int): Int = random.nextInt(bound)

    /** A number in [range], both ends included. */
    fun nextInRange(range: IntRange): Int = range.first + random.nextInt(range.last - range.first + 1)
}

/** Picks a number from the range that [range] gives at pick time. */
class IntPicker(private val range: () -> IntRange) : LongRandom() {
    fun pick(): Int = nextInRange(range())
}

/** Picks one of the entries that [items] gives at pick time. */
open class ListPicker<T>(private val items: () -> List<T>) : LongRandom() {
    fun pick(): T {
        val list = items()
        return list[nextInt(list.size)]
    }
}

/** Picks a font. */
class FontPicker(fonts: () -> Array<Font>) : ListPicker<Font>({ fonts().asList() })

/** Picks a banderole (or another row preset). */
class BanderolePicker<T>(items: () -> List<T>) : ListPicker<T>(items)
