package common

/** A yes / no answer that may not be known yet. */
enum class TriState { UNKNOWN, YES, NO }
