package ly.img.android.sdk.config

/* Sections of the host configuration that have no options here: each applies as an EmptyConfig. */
typealias Focus = EmptyConfig
typealias FrameClass = EmptyConfig
typealias FilterClass = EmptyConfig
typealias CompositionClass = EmptyConfig
