package app.events

import editor.layer.LayerHost

interface StateHandlerAware: LayerHost {
    var stateHandler: StateHandler

    /**
     * Implementers supply only the stateHandler property, and attaching is routed to its setter.
     */
    override fun attachStateHandler(stateHandler: StateHandler) {
        this.stateHandler = stateHandler
    }
}
