package ly.img.android.pesdk.utils

/**
 * A reference to one lazily created object [c], with [a_5] to release it: [b] is the holder's
 * state, whose flag [State.b] tells that the held object is still wanted, and [a] releases it.
 */
class g_2<T>(@JvmField val a_5: (T) -> Unit = {}) {
  @JvmField var c: T? = null
  @JvmField val b = State(this)

  class State<T>(@JvmField val a: g_2<T>) {
    @JvmField var b = false
  }

  fun a() {
    c?.let(a_5)
    c = null
  }
}
