package unnamed

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Adding, editing and removing one emergency contact, with the country picker of its phone number.
 */
class ContactViewModel @Inject constructor() : AppViewModel() {
    private val allCountries = ArrayList<Country>()
    private var countriesRequested = false

    /** The countries matching the picker's search. */
    val countries = LiveData2<List<Country>>()
    /** The country picked in the list (or the default one in add mode). */
    val selectedCountry = LiveData2<Country?>()
    /** The country of the contact being edited. */
    val contactCountry = LiveData2<Country?>()
    /** 1 while the country list is shown, 2 back on the contact form. */
    val screenState = LiveData2<Int>()
    /** Saving a contact: the server's answer, or null when it failed. */
    val saveResult = LiveData2<Any?>()
    /** The contact was removed. */
    val deleted = LiveData2<Any>()
    /** A message (string resource) to show. */
    val message = LiveData2<Int?>()

    /**
     * The host screen hands over its context once the model exists: the picker's countries then
     * load off the main thread, and the device's country becomes the default.
     */
    override fun onContextAttached(context: Context) {
        super.onContextAttached(context)
        // Once per model: a recreated screen keeps the country already picked.
        if (countriesRequested) return
        countriesRequested = true
        val appContext = context.applicationContext
        CoroutineScope(Dispatchers.IO).launch {
            val list = ensureCountries(appContext)
            selectedCountry.postValue(defaultCountry(appContext, list))
        }
    }

    /**
     * Loads the picker's countries and selects the one of the given ISO code (the contact's own in
     * edit mode); without a match the device's country is selected.
     */
    fun loadCountry(context: Context, iso: String) {
        CoroutineScope(Dispatchers.IO).launch {
            val list = ensureCountries(context)
            val country = list.firstOrNull { it.mCountryISO.equals(iso, true) }
            if (country != null) {
                contactCountry.postValue(country)
            } else {
                selectedCountry.postValue(defaultCountry(context, list))
            }
        }
    }

    fun filterCountries(query: String) {
        val upper = query.uppercase(Locale.US)
        countries.value = synchronized(allCountries) { ArrayList(allCountries) }.filter {
            (it.mName ?: "").uppercase(Locale.US).contains(upper) || (it.mCountryCodeStr ?: "").contains(upper)
        }
    }

    fun setCountry(country: Country) {
        selectedCountry.value = country
        screenState.value = 2
    }

    fun openCountryList() {
        countries.value = synchronized(allCountries) { ArrayList(allCountries) }
        screenState.value = 1
    }

    fun createContact(phone: PhoneFormat, name: String, autoAlert: Boolean) {
        val params = HashMap<String, Any>()
        params["name"] = name
        params["phone"] = phone
        params["autoAlert"] = autoAlert
        save { repository.addContact(params) }
    }

    fun saveEditedContact(contact: EmergencyContact) {
        val params = HashMap<String, Any>()
        params["contactId"] = contact._id ?: ""
        params["name"] = contact.name ?: ""
        contact.phone?.let { params["phone"] = it }
        params["autoAlert"] = contact.autoAlert
        save { repository.updateContact(params) }
    }

    fun deleteContact(id: String?) {
        if (id.isNullOrEmpty()) return
        val params = HashMap<String, Any>()
        params["contactId"] = id
        showLoading()
        ViewUtils.launch(viewModelScope, { repository.removeContact(params) }, {
            hideLoading()
            deleted.value = it
        }, onError = {
            hideLoading()
            message.value = com.mivitra.coastcabdriver.R.string.error_server_unavailable
            clearError()
        })
    }

    private fun save(call: suspend () -> Any) {
        showLoading()
        ViewUtils.launch(viewModelScope, call, {
            hideLoading()
            saveResult.value = it
        }, onError = {
            hideLoading()
            saveResult.value = null
            clearError()
        })
    }

    private fun ensureCountries(context: Context): List<Country> {
        synchronized(allCountries) {
            if (allCountries.isEmpty()) {
                allCountries.addAll(Country.getAll(context, PhoneNumberUtil.getInstance()))
                countries.postValue(ArrayList(allCountries))
            }
            return ArrayList(allCountries)
        }
    }

    private fun defaultCountry(context: Context, list: List<Country>): Country? {
        val iso = context.resources.configuration.locale?.country
        return list.firstOrNull { it.mCountryISO.equals(iso, true) } ?: list.firstOrNull()
    }
}
