/*
 * Declares how a layer host receives the editor's StateHandler.
 */
package editor.layer

import app.events.StateHandler

interface LayerHost {
    fun attachStateHandler(stateHandler: StateHandler)
}
