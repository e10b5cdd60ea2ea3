package picker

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

/** Registers [listener] in [listeners] and returns it. */
fun <T : TextListener> addListener(listener: T, listeners: MutableSet<TextListener>): T = listener.addTo(listeners)

/** A seeded random number source. */
open class LongRandom : TextListener {
    private val random = Random(0)
    private var seed = 0L

    override fun setSeed(seed: Long) {
        this.seed = seed
        random.setSeed(seed)
    }

    /** An entry of [items] that stays the same until the next reseed. */
    fun <T> getOfProvider(items: List<T>): T = items[Random(seed).nextInt(items.size)]

    /** A number in 0 until [bound]. */
    fun nextInt(bound: Int): Int = random.nextInt(bound)

    /** A number in [range], both ends included. */
    fun nextInRange(range: IntRange): Int = range.first + random.nextInt(range.last - range.first + 1)
}

/** Picks a number from the range that [range] gives at pick time. */
class IntPicker(private val range: () -> IntRange) : LongRandom() {
    fun pick(): Int = nextInRange(range())
    fun next(): Int = pick()
}

/** Picks one of the entries that [items] gives at pick time. */
open class ListPicker<T>(private val items: () -> List<T>) : LongRandom() {
    fun pick(): T {
        val list = items()
        return list[nextInt(list.size)]
    }

    fun next(): T = pick()

    /** The entry of this seed: the same on each read until the next reseed. */
    val current: T get() = getOfProvider(items())
}

/** A seeded coin: [next] flips it, [current] is the side of this seed. */
class RandomBoolean : ListPicker<Boolean>({ listOf(false, true) })

/** Picks a font (or another entry of an array, e.g. a shape type or an alignment). */
class FontPicker<T>(items: () -> Array<T>) : ListPicker<T>({ items().asList() })

/** Picks a banderole (or another row preset). */
class BanderolePicker<T>(items: () -> List<T>) : ListPicker<T>(items)
