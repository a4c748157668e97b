/*
 * Lets the user add a new emergency contact, or edit or delete an injected one, with a country
 * picker panel and an option to fill the fields from the device contacts. The view model drives
 * which panel is shown through screenState (1 is the country list, 2 is the contact form),
 * supplies the country list and chosen country, and reports save and delete results, on which the
 * activity finishes with RESULT_OK. applyCountry is the one place that sets the chosen country's
 * code, flag, watcher prefix and phone input filter. The save menu item is visible only while both
 * name and phone hold non-blank text, and opening the country list hides it.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.ContactsContract
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.mivitra.coastcabdriver.R
import kotlinx.android.synthetic.main.emergency_add_frag.*
import java.util.Locale
import javax.inject.Inject

class EmergencyAddFragment @Inject constructor() : BaseFragment<ContactViewModel>() {

    /**
     * Set in onCreateOptionsMenu; until then updateSaveMenuVisibility and the country clicks
     * change nothing.
     */
    private var saveMenuItem: MenuItem? = null
    /**
     * Null until applyCountry or a list click sets it; its ISO and code string go into the saved
     * PhoneFormat.
     */
    private var selectedCountry: Country? = null
    /**
     * Set once when an injected contact is present; it chooses updateContact over saveNewContact
     * and changes how both country observers react.
     */
    private var isEditMode = false
    private var countryAdapter: CountryListAdapter? = null
    private var phoneWatcher: PhoneFormatWatcher? = null

    /**
     * Set by a list item click and cleared by the next selectedCountry emission, so in edit mode
     * only that emission is applied.
     */
    private var countryPending = false

    /**
     * Non-null means the screen edits this contact instead of creating one.
     */
    @JvmField
    @Inject
    var contact: EmergencyContact? = null

    override fun getLayoutRes() = R.layout.emergency_add_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // The callback only re-checks save visibility; the watcher's countryCodeStr is set later
        // by applyCountry.
        phoneWatcher = PhoneFormatWatcher { updateSaveMenuVisibility() }
        edtContactName.onTextChanged { updateSaveMenuVisibility() }
        edtPhoneNumber.onTextChanged { updateSaveMenuVisibility() }
        edtPhoneNumber.addTextChangedListener(phoneWatcher)

        countryAdapter = CountryListAdapter(requireActivity())
        lvCountry.adapter = countryAdapter

        // Each emission replaces the whole adapter content, for example after filterCountries
        // narrows the list.
        viewModel!!.countries.observe(viewLifecycleOwner, Observer {
            countryAdapter!!.clear()
            countryAdapter!!.addAll(it)
            countryAdapter!!.notifyDataSetChanged()
        })

        // In edit mode this only applies a country the user picked from the list (countryPending
        // is set on item click), so a default emitted here cannot overwrite the contact's own
        // country delivered through contactCountry.
        viewModel!!.selectedCountry.observe(viewLifecycleOwner, Observer {
            if (it != null && !isEditMode) {
                applyCountry(it)
            } else if (it != null && countryPending) {
                applyCountry(it)
                countryPending = false
            }
        })

        viewModel!!.screenState.observe(viewLifecycleOwner, Observer {
            // Values other than 1 and 2 change nothing.
            when (it!!) {
                1 -> {
                    setToolbarTitle(getString(R.string.register_select_a_country_region))
                    hideAddContactLayout()
                    (countryView as ConstraintLayout).expand()
                    focus(search_src_text)
                    setLoading(true)
                    countryView.show()
                    cslAddContact.hide()
                }
                2 -> {
                    setToolbarTitle(getString(R.string.emergency_contacts))
                    hideAddContactLayout()
                    setLoading(true)
                    // When leaving the country list the form is collapsed into view; otherwise, as
                    // on first display, it is animated in.
                    if (countryView.isVisible) {
                        (cslAddContact as ConstraintLayout).collapse()
                    } else {
                        context?.let { context ->
                            context.animateIn(cslAddContact as ConstraintLayout)
                        }
                    }
                    countryView.hide()
                    cslAddContact.show()
                }
            }
        })

        // Any emission, whatever its value, ends the activity with RESULT_OK.
        viewModel!!.deleted.observe(viewLifecycleOwner, Observer {
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
        })

        viewModel!!.message.observe(viewLifecycleOwner, Observer {
            // The value is a string resource id; null emissions are ignored.
            it ?: return@Observer

            requireActivity().showMessage(getString(it))
        })

        setupSearch()
        setupCountryClicks()

        // Edit mode fills the form and shows the delete option; the country is loaded by its code
        // uppercased, so "in" is looked up as "IN".
        contact?.also { contact ->
            line.show()
            tvDeleteContact.show()
            isEditMode = true
            edtPhoneNumber.setText(contact.phone?.number.toString())
            edtContactName.setText(contact.name)
            swAlert.isChecked = contact.autoAlert
            viewModel!!.loadCountry(requireContext(), contact.phone?.country?.uppercase(Locale.getDefault()).toString())
        } ?: run {
            line.hide()
            tvDeleteContact.hide()
        }

        // Applies the country loaded for an existing contact. In add mode the selectedCountry observer handles
        // it instead.
        viewModel!!.contactCountry.observe(viewLifecycleOwner, Observer {
            if (isEditMode && it != null) {
                applyCountry(it)
            }
        })

        // A null result shows the server-unavailable message and keeps the form open; any other
        // value ends the activity.
        viewModel!!.saveResult.observe(viewLifecycleOwner, Observer {
            if (it == null) {
                requireActivity().showMessage(getString(R.string.error_server_unavailable))
            } else {
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
            }
        })

        swAlert.setOnCheckedChangeListener { _, _ ->
            updateSaveMenuVisibility()
        }
    }

    private fun openContactPicker() {
        val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
        // Setting the type limits the picker to phone-number entries.
        intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
        startActivityForResult(intent, REQ_CONTACT_PICK)
    }

    private fun checkPermissionAndPick() {
        // When denied, the picker opens only after onRequestPermissionsResult reports a grant.
        if (AppUtils.isPermissionDenied(requireContext(), Manifest.permission.READ_CONTACTS)) {
            requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), REQ_READ_PERMISSION)
        } else {
            openContactPicker()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_CONTACT_PICK && resultCode == Activity.RESULT_OK) {
            val uri = data?.data ?: return
            // Only the first row of the picked URI is read, with all columns requested.
            val cursor = requireContext().contentResolver!!.query(uri, null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                edtContactName.setText(
                    cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                )
                val hasPhone = cursor.getString(
                    cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)
                )
                // HAS_PHONE_NUMBER is read as a string and parsed; "0" leaves the phone field as
                // it was.
                if (hasPhone.toInt() > 0) {
                    edtPhoneNumber.setText(
                        cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                    )
                }
            }
            // Closed whether or not moveToFirst found a row.
            cursor?.close()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, since a single permission is requested; a denial does
        // nothing.
        if (requestCode == REQ_READ_PERMISSION && grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            openContactPicker()
        }
    }

    private fun updateSaveMenuVisibility() {
        // Trimming makes whitespace-only text count as empty, so a name of "  " keeps save hidden.
        saveMenuItem?.isVisible =
            edtPhoneNumber.text!!.trim().isNotEmpty() && edtContactName.text!!.trim().isNotEmpty()
    }

    private fun applyCountry(country: Country) {
        // The code text, flag, watcher prefix and filter all follow the same country, so later
        // saves and formatting agree with what is shown.
        selectedCountry = country
        tvCountryCode?.text = country.mCountryCodeStr
        imvFlag?.setImageResource(country.getResId(requireContext()))
        phoneWatcher!!.countryCodeStr = country.mCountryCodeStr
        // For a US country, dest "555 123-4567" strips to "5551234567", ten characters, so typing
        // "8" (end == 1) is dropped; other countries pass input through unchanged.
        val phoneFilter = InputFilter { source, start, end, dest, dstart, _ ->
            var modified = source
            // For US numbers a single typed character is dropped once ten digits are present
            if (country.mCountryISO.equals("US", ignoreCase = true)) {
                var destStr = dest.toString()
                destStr = destStr.replace(" ", "").replace("-", "")
                val len = destStr.trim { it <= ' ' }.length
                if (len > 9 && end == 1) modified = ""
            }
            // When inserting past the start, any non-digit in the input makes the filter return
            // the original input, which also undoes the US drop above.
            for (i in start until end) {
                val c = source[i]
                if (dstart > 0 && !Character.isDigit(c)) return@InputFilter source
            }
            modified
        }
        // Replaces every filter set earlier, including one from a previously applied country.
        edtPhoneNumber?.filters = arrayOf(phoneFilter)
        // Setting the current text again runs it through the new filter and watcher, then the
        // cursor is moved to the end.
        val saved = edtPhoneNumber.text.toString()
        if (saved.isNotEmpty()) {
            edtPhoneNumber.setText(saved)
            edtPhoneNumber.setSelection(edtPhoneNumber.text!!.length)
        }
        // mNum is used as the list position to scroll to.
        lvCountry?.setSelection(country.mNum)
    }

    /** Closes the keyboard of the contact form before the panels switch. */
    private fun hideAddContactLayout() {
        hideKeyboard()
    }

    /**
     * Makes both panels catch touches (or not), so taps on the panel in front never reach the one
     * behind it while they switch.
     */
    private fun setLoading(clickable: Boolean) {
        cslAddContact.isClickable = clickable
        countryView.isClickable = clickable
    }

    private fun setupSearch() {
        search_src_text.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = Unit
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(search: CharSequence?, start: Int, before: Int, count: Int) {
                // The clear button shows only while there is search text; every change refilters
                // through the view model.
                search_close_btn.visibility = if (search.isNullOrEmpty()) View.GONE else View.VISIBLE
                viewModel!!.filterCountries(search.toString())
            }
        })

        search_close_btn.setOnClick {
            search_src_text.setText(null)
        }

        // The item is read from the list at the clicked position, so a filtered list still yields
        // the right country; countryPending lets the edit-mode observer accept it, and clearing
        // the search refilters with an empty string.
        lvCountry.setOnItemClickListener { _, _, position, _ ->
            countryPending = true
            selectedCountry = lvCountry.getItemAtPosition(position) as Country
            lvCountry.setSelection(selectedCountry!!.mNum)
            viewModel!!.setCountry(selectedCountry!!)
            search_src_text.setText(null)
            updateSaveMenuVisibility()
        }
    }

    private fun setupCountryClicks() {
        imvFlag.setOnClick {
            // Save stays hidden until the next visibility check, such as the one after a list
            // click.
            saveMenuItem?.isVisible = false
            viewModel!!.openCountryList()
        }
        tvCountryCode.setOnClick {
            saveMenuItem?.isVisible = false
            viewModel!!.openCountryList()
        }
        tvAddFromContact.setOnClick {
            checkPermissionAndPick()
        }
        tvDeleteContact.setOnClick {
            // Deletion runs only after confirmation; the deleted observer then ends the activity.
            requireActivity().showConfirmDialog(R.string.msg_delete_contact) {
                contact?.also { contact ->
                    viewModel!!.deleteContact(contact._id)
                }
            }
        }
    }

    /**
     * Returns true when back only closed the country list, false to let the caller handle it.
     */
    override fun handleBackPressed(): Boolean {
        val isVisible = countryView.isVisible
        if (isVisible) {
            (cslAddContact as ConstraintLayout).collapse()
            countryView.hide()
            cslAddContact.show()
            setToolbarTitle(getString(R.string.emergency_contacts))
        }
        return isVisible
    }

    private fun saveNewContact() {
        // The third field joins code and number with no separator, so code "44" and number "7700"
        // give "447700".
        val phone = PhoneFormat(
            selectedCountry?.mCountryISO,
            edtPhoneNumber.text.toString(),
            "${selectedCountry?.mCountryCodeStr}${edtPhoneNumber.text}",
            tvCountryCode.text.toString()
        )
        viewModel!!.createContact(phone, edtContactName.text.toString(), swAlert.isChecked)
    }

    private fun updateContact() {
        val phone = PhoneFormat(
            selectedCountry?.mCountryISO,
            edtPhoneNumber.text.toString(),
            "${selectedCountry?.mCountryCodeStr}${edtPhoneNumber.text}",
            tvCountryCode.text.toString()
        )
        // The injected contact is changed in place before being handed to the view model.
        contact?.also { c ->
            c.name = edtContactName.text.toString()
            c.phone = phone
            c.autoAlert = swAlert.isChecked
        }
        viewModel!!.saveEditedContact(contact!!)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_save, menu)
        saveMenuItem = menu.findItem(R.id.actionSave)
        // Starts hidden; text and switch changes show it once both fields are filled.
        saveMenuItem?.isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionSave) {
            if (isEditMode) {
                updateContact()
            } else {
                saveNewContact()
            }
        }
        // The superclass result is returned for every item, including save.
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * These codes pair with the checks in onActivityResult and onRequestPermissionsResult.
         */
        private const val REQ_CONTACT_PICK = 1112
        private const val REQ_READ_PERMISSION = 1111
    }
}
