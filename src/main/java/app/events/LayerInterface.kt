package app.events

import events.SettingsListener

/** A layer that listens to the events of its own settings (settings.addCallback(layer)). */
interface LayerInterface : SettingsListener
