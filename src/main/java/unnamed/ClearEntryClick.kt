/*
 * Click handler that clears the entry field's current text in place.
 */
package unnamed

import android.view.View
import android.widget.EditText

class ClearEntryClick(val edtAmount: EditText) :  Function1<View, Unit> {
    override operator fun invoke(it: View) {
        edtAmount.getText().clear()
    }
}
