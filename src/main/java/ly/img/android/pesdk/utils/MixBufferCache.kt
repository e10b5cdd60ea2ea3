package ly.img.android.pesdk.utils

/**
 * Keeps one scratch buffer for mixing. [check] tells whether the held buffer still fits; a buffer
 * that no longer fits goes back through its [Owner] before another takes its place. [releaseAction]
 * frees an object that is let go (the camera's textures, surfaces and chains).
 */
class MixBufferCache<T : Any>(private val releaseAction: (T) -> Unit = {}) {
    inner class Owner {
        var value: T? = null

        fun onRelease(buffer: T) {
            releaseAction(buffer)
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
        check.owner.value?.let(releaseAction)
        check.owner.value = null
        check.isValid = false
    }
}
