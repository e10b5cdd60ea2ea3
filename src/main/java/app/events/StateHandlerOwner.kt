package app.events

/** An activity or view that holds the StateHandler of its editor. */
interface StateHandlerOwner {
    val stateHandler: StateHandler?
}
