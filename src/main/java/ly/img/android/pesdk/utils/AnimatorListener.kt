package ly.img.android.pesdk.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Runs the given actions when an animation starts and when it ends.
 */
class AnimatorListener(private val onStart: (() -> Unit)?, private val onEnd: (() -> Unit)?) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        onStart?.invoke()
    }

    override fun onAnimationEnd(animation: Animator) {
        onEnd?.invoke()
    }
}
