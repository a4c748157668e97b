/*
 * Builds one radio button per entry of SHIFT_HOURS inside rgShift when the view is created. Each
 * button is tagged with its length in minutes, and the one matching the view model's stored
 * minutes is checked. The save menu action reads the checked button's tag back, hands it to the
 * view model and closes the activity with RESULT_OK. The tag is the only link between building and
 * saving, so both steps must agree that it holds minutes.
 */
package unnamed

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.mivitra.coastcabdriver.R
import javax.inject.Inject

/**
 * Lets the driver pick the shift length, after which the app books the driver off; save stores it.
 */
class ShiftFragment @Inject constructor() : BaseFragment<ShiftViewModel>() {

    override fun getLayoutId(): Int = R.layout.shift_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setTitle(getString(R.string.shift_length))
        val group = view.findViewById<RadioGroup>(R.id.rgShift)
        // With no view model this falls back to 0, so the 0-hour button is the one checked.
        val current = viewModel?.getShiftMinutes() ?: 0
        SHIFT_HOURS.forEach { hours ->
            val button = RadioButton(requireContext())
            // The button id is the shift length in minutes; 0 is "no limit".
            button.id = View.generateViewId()
            // Save casts this tag back to Int and stores it, so it must stay in minutes: 4 hours
            // gives 240.
            button.tag = hours * 60
            button.text = if (hours == 0) getString(R.string.shift_no_limit) else getString(R.string.shift_x_hours, hours)
            group.addView(button)
            // Only an exact match checks a button, so a stored value missing from the list, such
            // as 300, leaves none checked.
            if (hours * 60 == current) button.isChecked = true
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_save, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.actionSave) return super.onOptionsItemSelected(item)
        val group = requireView().findViewById<RadioGroup>(R.id.rgShift)
        // When nothing is checked, nothing is stored and the screen stays open.
        val checked = group.findViewById<RadioButton>(group.checkedRadioButtonId) ?: return true
        viewModel?.setShiftMinutes(checked.tag as Int)
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
        return true
    }

    companion object {
        /**
         * These are the hours offered, in display order; 0 becomes the no-limit choice.
         */
        private val SHIFT_HOURS = listOf(0, 4, 6, 8, 10, 12)
    }
}
