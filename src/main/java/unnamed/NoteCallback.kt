package unnamed

import android.view.View
import com.ralvalix.driver.ui.note.NoteActivity

/** Opens the menu's note about the item value ([note]) on the note screen. */
class NoteCallback(
    private val fragment: DeliveryFragment,
    private val note: String
) : (View) -> Unit {
    override fun invoke(view: View) {
        val activity = fragment.activity ?: return
        fragment.startActivity(NoteActivity.Navigator.createIntent(activity, Instruction(null, null, note)))
    }
}
