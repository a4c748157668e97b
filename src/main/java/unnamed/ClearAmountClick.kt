/*
 * Click handler that empties the amount field's editable text in place.
 */
package unnamed

import android.view.View
import android.widget.EditText

class ClearAmountClick(val edtAmount: EditText) :  Function1<View, Unit> {
    override operator fun invoke(it: View) {
        edtAmount.getText().clear()
    }
}
