/*
 * Sets the btn_queue checkbox to the opposite of the state captured at construction; throws if the
 * view is missing.
 */
package unnamed

import androidx.appcompat.widget.AppCompatCheckBox
import com.mivitra.coastcabdriver.R

class ToggleCheckboxAction(
    private val fragment: HomeFragment,
    private val isChecked: Boolean
) : () -> Unit {

    override fun invoke() {
        val cb = fragment.view?.findViewById<AppCompatCheckBox>(R.id.btn_queue)!!
        cb.isChecked = !isChecked
    }
}
