/*
 * Click handler that fully expands the captured bottom sheet, whichever view was clicked.
 */
package unnamed

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

class ExpandSheetLambda3(private val behavior: BottomSheetBehavior<View>) : (View) -> Unit {
    override fun invoke(view: View) {
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
