package app.events

import editor.layer.LayerHost

interface StateHandlerAware: LayerHost {
    fun setStateHandler(stateHandler: StateHandler)

    /**
     * Implementers supply only setStateHandler, and attaching is routed to it.
     */
    override fun attachStateHandler(stateHandler: StateHandler) {
        setStateHandler(stateHandler)
    }
}
