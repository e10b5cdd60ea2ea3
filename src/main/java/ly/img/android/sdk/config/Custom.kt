package ly.img.android.sdk.config

/** The host's own part of a configuration, which the editor does not read. */
class Custom
