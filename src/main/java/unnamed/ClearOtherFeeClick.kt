/*
 * Click handler that empties the other-fee field by giving it null text.
 */
package unnamed

import android.view.View
import android.widget.EditText

class ClearOtherFeeClick(val edtOtherFee: EditText) :  Function1<View, Unit> {
    override operator fun invoke(it: View) {
        edtOtherFee.setText(null)
    }
}
