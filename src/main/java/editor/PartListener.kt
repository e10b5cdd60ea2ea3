package editor

/** Told when a [Part] changes its span. */
interface PartListener {
    fun notifyPartChanged(part: Part)
}
