package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.utils.WeakCallSet

/**
 * Provider State is a state implementation to handle listeners of provider asset lists.
 */
open class ProviderState : ImglyState() {

    /**
     * Call this to add a custom listener
     */
    fun addListener(listener: Listener) {
        // Listeners are kept in callSet, which can be read from outside through the public field.
        callSet.addCallback(listener)
    }

    /**
     * Call this to remove a custom listener
     */
    fun removeListener(listener: Listener) {
        callSet.remove(listener)
    }

    /**
     * Call set to store listeners.
     */
    @JvmField
    val callSet = ListenerSet()

    /**
     * Marker type with no methods. Implementations decide what to receive.
     */
    interface Listener

    class ListenerSet : WeakCallSet<Listener>()

    companion object
}
