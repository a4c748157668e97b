/*
 * Function value that accepts a View and does nothing with it.
 */
package unnamed

import android.view.View

object NoOpViewAction : (View) -> Unit {
    override fun invoke(view: View) {}
}
