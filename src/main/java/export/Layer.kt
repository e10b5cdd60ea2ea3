package export

import types.OutputFormat

/**
 * An export target handed to the video save settings: the output format it is written in.
 */
class Layer(val format: OutputFormat)
