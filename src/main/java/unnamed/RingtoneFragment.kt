/*
 * Shows ten ringtone choices as radio buttons built in code and checks the one the view model has
 * stored. Tapping a button only previews that sound through RingtonePrefs. The save menu item
 * stores the checked id in the view model, hands it back to the calling activity as the "ringtone"
 * extra with RESULT_OK, and finishes. Playback is stopped on back press and on any menu selection,
 * so a preview does not keep playing after the screen is left.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import com.mivitra.coastcabdriver.R
import kotlinx.android.synthetic.main.ringtone_frag2.*
import javax.inject.Inject

class RingtoneFragment @Inject constructor() : BaseFragment<RingtoneViewModel>() {
    override fun getLayoutId() = R.layout.ringtone_frag2

    override fun onBackPressed(): Boolean {
        RingtonePrefs.stop()
        return super.onBackPressed()
    }

    /**
     * This list is cleared at the start of each onViewCreated, so recreating the view does not add
     * the options twice.
     */
    private val ringtones = arrayListOf<RingtoneOption>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)

        // ringtone options, ids 1 to 10
        ringtones.clear()
        ringtones.add(RingtoneOption(1, getString(R.string.sound_default))) // default
        ringtones.add(RingtoneOption(2, getString(R.string.sound_x, "2")))
        ringtones.add(RingtoneOption(3, getString(R.string.sound_x, "3")))
        ringtones.add(RingtoneOption(4, getString(R.string.sound_x, "4")))
        ringtones.add(RingtoneOption(5, getString(R.string.sound_x, "5")))
        ringtones.add(RingtoneOption(6, getString(R.string.sound_x, "6")))
        ringtones.add(RingtoneOption(7, getString(R.string.sound_x, "7")))
        ringtones.add(RingtoneOption(8, getString(R.string.sound_x, "8")))
        ringtones.add(RingtoneOption(9, getString(R.string.sound_x, "9")))
        ringtones.add(RingtoneOption(10, getString(R.string.sound_x, "10")))

        ringtones.forEach { option ->
            val child = RadioButton(context).apply {
                // The button id equals the ringtone id (1 to 10). Because of this,
                // checkedRadioButtonId later gives the ringtone id directly, with no lookup.
                id = option.id
                text = option.text
                setTextColor(ViewUtils.getColor(requireContext(), R.color.white))
                gravity = Gravity.START

                // With right-to-left direction, the tick drawable and the start-aligned text sit
                // on the right-hand side.
                layoutDirection = View.LAYOUT_DIRECTION_RTL

                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setButtonDrawable(R.drawable.radio_tick_selector) // Set the custom selector for the tick icon

                setBackgroundColor(ViewUtils.getColor(requireContext(), R.color.bgButtonMore))

                // A click only plays a preview; nothing is saved until the save menu item is
                // chosen.
                ViewUtils.setOnClick(this) {
                    saveRingtone(option.id)
                }
            }
            // Buttons are added in list order, so the child at index n has ringtone id n+1.
            rdgSounds.addView(child)
        }

        // getRingtone must return a value from 1 to 10. For example, a stored 3 selects child
        // index 2, the "3" option. Any other value makes getChildAt return null, and the cast then
        // fails.
        val selectedIndex = viewModel!!.getRingtone()
        val rb = (rdgSounds.getChildAt(selectedIndex - 1) as RadioButton)
        rb.isChecked = true

    }

    private fun saveRingtone(ringtoneId: Int) {
        RingtonePrefs.play(requireContext(), ringtoneId)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_save, menu)
        val saveItem = menu.findItem(R.id.actionSave)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // This runs before the itemId check, so the preview stops for every menu item, not only
        // save.
        RingtonePrefs.stop()

        return when (item.itemId) {
            // The checked id is the ringtone id itself because of how the buttons were given their
            // ids. The same value is saved and returned to the caller.
            R.id.actionSave -> {
                // Handle save action
                viewModel!!.setRingtone(rdgSounds.checkedRadioButtonId)
                // return selected ringtone
                val intent = Intent().apply {
                    putExtra("ringtone", rdgSounds.checkedRadioButtonId)
                }
                activity?.setResult(Activity.RESULT_OK, intent)
                activity?.finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
