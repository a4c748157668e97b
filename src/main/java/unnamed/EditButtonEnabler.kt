/*
 * Text callback that enables the edit button only for non-empty input other than ".", and, while
 * the limit is active, not above limitValue.
 */
package unnamed

import android.view.View

class EditButtonEnabler(
    val btnEdit: View,
    val limitActive: Boolean,
    val limitValue: Double
) :  Function1<String, Unit> {
    override operator fun invoke(it: String) {
        btnEdit.setEnabled(it.length > 0 && it != "." && (!limitActive || it.toDouble() <= limitValue))
    }
}
