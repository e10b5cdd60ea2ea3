package events

import app.events.StateHandler

/** An object that is bound to the StateHandler of the editor it works for. */
interface BindableStateHandler {
    var stateHandler: StateHandler

    fun bindStateHandler(stateHandler: StateHandler) {
        this.stateHandler = stateHandler
    }
}
