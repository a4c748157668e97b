package unnamed

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration

/**
 * Divider between list rows; the fragment may pass its activity before it is known to be
 * attached, hence the nullable context.
 */
class ItemDivider(context: Context?, orientation: Int) :
    DividerItemDecoration(requireNotNull(context), orientation)
