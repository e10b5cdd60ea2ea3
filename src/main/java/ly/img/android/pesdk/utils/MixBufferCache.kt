package ly.img.android.pesdk.utils

/**
 * Keeps one scratch buffer for mixing. [check] tells whether the held buffer still fits; a buffer
 * that no longer fits goes back through its [Owner] before another takes its place.
 */
class MixBufferCache<T : Any> {
    inner class Owner {
        var value: T? = null

        fun onRelease(buffer: T) {
            if (value === buffer) value = null
        }
    }

    inner class Check {
        var isValid = false
        val owner = Owner()
    }

    val check = Check()

    val value: T?
        get() = check.owner.value

    fun release() {
        check.owner.value = null
        check.isValid = false
    }
}
