package unnamed

import android.view.View
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

/**
 * Slides a view vertically (the bottom bar hides by its own height while the list scrolls down).
 */
object ViewTranslator {

    fun translateY(view: View, translationY: Float) {
        view.animate().translationY(translationY).setInterpolator(LinearOutSlowInInterpolator()).setDuration(300).start()
    }
}
