/*
 * Checks ResettableLazy. It builds its value on first read and rebuilds it when the first lambda
 * says the held value is stale. Each value it drops is passed to the second lambda. Here a Source
 * is stale once its name differs from wanted, releasing a Source sets its flag, and made counts
 * the builds.
 */
package ly.img.android.pesdk.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ResettableLazyTest {
    private class Source(val name: String) {
        var released = false
    }

    @Test
    fun staleValueIsReleasedAndMadeAnew() {
        var wanted = "a"
        var made = 0
        val holder = ResettableLazy<Source?>({ it?.name != wanted }, { it?.released = true }) {
            made++
            Source(wanted)
        }
        // Before any read of value, valueOrNull gives null, so reading it does not trigger a
        // build.
        assertNull(holder.valueOrNull)
        val first = holder.value!!
        assertEquals(first, holder.value)
        assertEquals(1, made)

        wanted = "b"
        // Changing wanted makes the held Source stale, so this read releases the first one and
        // builds a second.
        assertEquals("b", holder.value!!.name)
        assertEquals(true, first.released)

        val second = holder.value!!
        holder.reset()
        assertEquals(true, second.released)
        assertNull(holder.valueOrNull)
        holder.value
        // Three builds in all: the first read, the rebuild for "b", and this read after reset.
        assertEquals(3, made)
    }
}
