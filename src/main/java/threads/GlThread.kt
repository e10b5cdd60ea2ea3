package threads

/** A thread that holds a GL context, so GL calls made on it run directly instead of being queued. */
abstract class GlThread(name: String) : Thread(name)
