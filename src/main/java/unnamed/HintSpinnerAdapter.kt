package unnamed

import android.content.Context
import android.widget.ArrayAdapter

/**
 * A list of texts for a spinner (spinner true) or for a text field's drop-down (spinner false).
 */
class HintSpinnerAdapter(context: Context, spinner: Boolean = false) : ArrayAdapter<String>(
    context,
    if (spinner) android.R.layout.simple_spinner_item else android.R.layout.simple_dropdown_item_1line
) {
    init {
        if (spinner) setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
}
